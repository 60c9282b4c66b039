// Stand-in for SimpleFacebook 2.x's listeners.OnInviteListener.
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener extends OnErrorListener {
    void onComplete(List<String> invitedFriends, String requestId);

    void onCancel();
}
