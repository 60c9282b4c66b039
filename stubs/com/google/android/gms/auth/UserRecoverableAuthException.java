// Stand-in for the Google Play services class com.google.android.gms.auth.UserRecoverableAuthException (2014 API).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen on which the user can grant consent. */
    public Intent getIntent() {
        return intent;
    }
}
