// Stand-in for the Google Play services class com.google.android.gms.common.GooglePlayServicesClient (2014 API).
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Unlike the library's interface, this one has no methods to register or unregister the listeners.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
