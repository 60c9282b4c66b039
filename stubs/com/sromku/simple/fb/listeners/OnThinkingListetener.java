// Stand-in for SimpleFacebook 2.x's listeners.OnThinkingListetener (the library's spelling).
package com.sromku.simple.fb.listeners;

public interface OnThinkingListetener extends OnErrorListener {
    void onThinking();
}
