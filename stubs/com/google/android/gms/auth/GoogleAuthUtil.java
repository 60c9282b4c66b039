// Stand-in for the Google Play services class com.google.android.gms.auth.GoogleAuthUtil (2014 API).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    /** There is no Google server to ask, so the token is derived from the account name. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        return "gplus-token-" + accountName;
    }
}
