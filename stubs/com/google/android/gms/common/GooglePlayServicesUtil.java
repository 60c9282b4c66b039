// Stand-in for the Google Play services class com.google.android.gms.common.GooglePlayServicesUtil (2014 API).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** The stand-ins are part of the app, so the services are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
