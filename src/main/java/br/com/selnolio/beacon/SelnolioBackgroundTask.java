/*
 * Sends one beacon sighting, a name and an integer distance, through Beacon.sendEvent on an
 * AsyncTask background thread, passing along the caller's Retrofit callback.
 */
package br.com.selnolio.beacon;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.com.norrera.app.models.Beacon;
import br.com.norrera.app.models.Place;

import retrofit.Callback;

public class SelnolioBackgroundTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = "SelnolioBackgroundTask";

    public int id = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected Boolean doInBackground(Object... params) {
        // Parameters are positional: Context, beacon name String, distance as a decimal String,
        // and Callback<Place>. Any other order or type breaks a cast or the parse.
        final Context context = (Context) params[0];
        final String beacon = (String) params[1];
        final  int distance = Integer.parseInt((String) params[2]);

        final Callback<Place> callback = (Callback<Place>) params[3];


        Log.e(TAG, "Sending: " + beacon + ", distance: " + distance);
        Beacon.sendEvent(context, beacon, distance, callback);
        return false;
    }
}
