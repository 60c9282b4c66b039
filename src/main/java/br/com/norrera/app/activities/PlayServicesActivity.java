/*
 * Gives screens a Google Play services client that is disconnected in onStop whenever it is
 * connected. Connection failures are turned into an Exception and passed to one overridable
 * handler, which by default only logs.
 */
package br.com.norrera.app.activities;

import android.util.Log;

import br.com.norrera.app.DBuyApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base for screens that use a Google Play services client. Subclasses connect the client when
 * they need it; it is disconnected when the screen stops. A failed connection is reported to
 * onConnectionFailed(Exception).
 */
public abstract class PlayServicesActivity extends BaseActivity implements GooglePlayServicesClient.OnConnectionFailedListener {

    protected abstract GooglePlayServicesClient getPlayServicesClient();

    public boolean isGooglePlayServicesAvailable() {
        // Any result code other than SUCCESS counts as unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Wrapping the error code in an Exception lets subclasses handle failures of any kind in
        // one method.
        onConnectionFailed(new Exception("Google Play services connection failed: " + result.getErrorCode()));
    }

    protected void onConnectionFailed(Exception e) {
        // Logs only in debug builds; subclasses override this to react.
        if (DBuyApplication.DEBUG) Log.e("PlayServices", e.getMessage(), e);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GooglePlayServicesClient client = getPlayServicesClient();
        // The null check covers subclasses that have not created a client.
        if (client != null && client.isConnected())
            client.disconnect();
    }
}
