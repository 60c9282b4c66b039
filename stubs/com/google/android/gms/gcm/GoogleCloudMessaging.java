// Stand-in for the Google Play services class com.google.android.gms.gcm.GoogleCloudMessaging (2014 API).
// There is no push server: the registration id is derived from the package and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }

    /** No registration is kept anywhere, so there is nothing to undo. */
    public void unregister() throws IOException {
    }
}
