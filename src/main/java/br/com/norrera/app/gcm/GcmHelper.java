/*
 * Keeps this device's push token registered with the app's backend for the signed-in user. The
 * token, the app version code and the user's email are cached in the private preferences file gcm;
 * register contacts GCM and the backend only when any of those no longer match. unregister removes
 * the token from the backend, then from GCM, and clears the cache when GCM succeeds. Backend calls
 * retry through the same callback object, and results reach the caller through the
 * Callback<String> passed in.
 */
package br.com.norrera.app.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.User;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmHelper {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "Dbuy - GCM";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String FILENAME = "gcm";
    private static final String PROPERTY_USER_REGISTRED = "user_registred";

    /**
     * Retries after the first failed backend call, so at most six calls are made per request.
     */
    private static final int RETRY_MAX = 5;
    Context context;
    User user;

    public GcmHelper(Context context) {
        this.context = context;
        // The user is read once here; with no current user, register does nothing and unregister
        // goes straight to the GCM step.
        this.user = User.getCurrentUser();
    }

    public void register(final Callback<String> callback) {
        if (user != null) {
            final SharedPreferences prefs = getGCMPreferences();
            // Defaults of -1 and empty strings mean nothing is cached yet; the empty id alone
            // forces registration on a first run.
            final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, -1);
            final String registrationId = prefs.getString(PROPERTY_REG_ID, "");
            final String userRegistered = prefs.getString(PROPERTY_USER_REGISTRED, "");

            // Example: after an app update raises versionCode from 7 to 8, the stored 7 no longer
            // matches and the token is fetched again; a different signed-in email does the same.
            if (registeredVersion != getAppVersion() || registrationId.isEmpty() || (!userRegistered.equals(user.email))) {
                // GCM's register call blocks on the network, so it runs on a plain thread; a
                // failure callback from it arrives on that thread.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                            registerInApi(token, callback);
                        } catch (IOException e) {
                            if (callback != null) {
                                // No RetrofitError exists for a GCM failure, so null is passed.
                                callback.failure(null);
                            }
                        }
                    }
                };
                t.start();
            } else {
                if (callback != null) {
                    // A cache hit returns the stored token with no response.
                    callback.success(registrationId, null);
                }
            }
        }
    }

    public void unregister(Callback<String> callback) {
        if (user != null) {
            final String registrationId = getGCMPreferences().getString(PROPERTY_REG_ID, "");
            if (!registrationId.isEmpty()) {
                unregisterInApi(registrationId, callback);
                return;
            }
        }

        // Reached when there is no user or no stored token.
        onApiUnregisterComplete(callback);
    }

    private SharedPreferences getGCMPreferences() {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInApi(final String token, final Callback<String> callback) {
        ApiClient.getDBuyServices().registerPushToken(token,
                new Callback<Response>() {
                    int retry = 0;

                    @Override
                    public void success(Response o, Response response) {
                        // The cache is written only after the backend accepts the token, so a
                        // failed upload leaves the next register call trying again.
                        getGCMPreferences()
                                .edit()
                                .putString(PROPERTY_REG_ID, token)
                                .putInt(PROPERTY_APP_VERSION, getAppVersion())
                                .putString(PROPERTY_USER_REGISTRED, user.email)
                                .commit();

                        if (callback != null) {
                            callback.success(token, response);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // retry values 0 to 4 each allow a resend, so five retries follow the
                        // first call; at 5 the caller gets the last error.
                        if (retry++ < RETRY_MAX) {
                            ApiClient.getDBuyServices().registerPushToken(token, this);
                        } else {
                            if (callback != null) {
                                callback.failure(error);
                            }
                        }
                    }
                });
    }

    private void unregisterInApi(final String token, final Callback<String> callback) {
        ApiClient.getDBuyServices().unregisterPushToken(token,
                new Callback<Response>() {
                    int retry = 0;

                    @Override
                    public void success(Response o, Response response) {
                        // The backend no longer holds the token, so GCM is unregistered next.
                        onApiUnregisterComplete(callback);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (retry++ < RETRY_MAX) {
                            ApiClient.getDBuyServices().unregisterPushToken(token, this);
                        } else {
                            callback.failure(error);
                        }
                    }
                });
    }

    private void onApiUnregisterComplete(final Callback<String> callback) {
        // tell gms that the token was deleted
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Blocking network call, hence the AsyncTask background step.
                    GoogleCloudMessaging.getInstance(context).unregister();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // The cache is cleared only when GCM confirms, so a failed unregister keeps the
                // stored token for another attempt.
                if (success) {
                    getGCMPreferences()
                            .edit()
                            .remove(PROPERTY_REG_ID)
                            .remove(PROPERTY_APP_VERSION)
                            .remove(PROPERTY_USER_REGISTRED)
                            .commit();

                    callback.success(null, null);
                } else {
                    callback.failure(null);
                }
            }
        }.execute();
    }
}
