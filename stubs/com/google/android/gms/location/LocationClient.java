// Stand-in for the Google Play services class com.google.android.gms.location.LocationClient (2014 API).
// It answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    /** Connecting to the device's LocationManager cannot fail, so the failure listener is never called. */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Ends in onConnected on the main thread; does nothing while connecting or connected. */
    @Override
    public void connect() {
        if (connecting || connected)
            return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs cancels the connection.
                if (!connecting)
                    return;
                connecting = false;
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /** The newest last known location of any provider, or null when none has one. */
    public Location getLastLocation() {
        // Unlike the real client's getLastLocation, which throws IllegalStateException before
        // onConnected, this one answers whether or not it is connected.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        return last;
    }
}
