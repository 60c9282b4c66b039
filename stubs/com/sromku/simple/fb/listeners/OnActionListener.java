// Stand-in for SimpleFacebook 2.x's listeners.OnActionListener: the answer of a Graph request.
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> implements OnThinkingListetener {
    public void onComplete(T response) {
    }

    @Override
    public void onThinking() {
    }

    @Override
    public void onException(Throwable throwable) {
    }

    @Override
    public void onFail(String reason) {
    }
}
