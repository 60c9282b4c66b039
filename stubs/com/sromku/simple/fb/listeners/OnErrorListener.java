// Stand-in for SimpleFacebook 2.x's listeners.OnErrorListener.
package com.sromku.simple.fb.listeners;

public interface OnErrorListener {
    void onException(Throwable throwable);

    void onFail(String reason);
}
