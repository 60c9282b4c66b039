package br.com.norrera.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.FacebookHelper;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.maps.model.LatLng;

/**
 * Process-wide state: the application context, the tutorial flag (kept in preferences) and the
 * user's location (kept in memory only).
 */
public class DBuyApplication extends Application {

    public static boolean DEBUG = false;

    public static Context context;

    private static final String PREFERENCES = "APP";
    private static final String TUTORIAL_DISPLAYED = "TUTORIAL_DISPLAYED";

    /**
     * Used while the user's location is unknown: the centre of São Paulo.
     */
    private static final LatLng SAO_PAULO = new LatLng(-23.5505, -46.6333);

    private static LatLng userLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: models, enums and the API headers read it from here on.
        context = getApplicationContext();
        ActiveAndroid.initialize(this);
        FacebookHelper.setupFacebookSettings();
    }

    /**
     * No analytics service is bundled, so screen views are only logged in debug builds.
     */
    public static void sendToAnalytics(String screenName) {
        if (DEBUG) Log.d("Analytics", screenName);
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getTutorialDisplayed() {
        return getPreferences().getBoolean(TUTORIAL_DISPLAYED, false);
    }

    public static void setTutorialDisplayed(boolean displayed) {
        getPreferences().edit().putBoolean(TUTORIAL_DISPLAYED, displayed).commit();
    }

    /**
     * Null until a location is set.
     */
    public static LatLng getUserLocation() {
        return userLocation;
    }

    /**
     * Never null: the user's location, or São Paulo while it is unknown.
     */
    public static LatLng getDefaultLocation() {
        return userLocation != null ? userLocation : SAO_PAULO;
    }

    /**
     * Subscribers of LocationChangeEvent (the offers list and map) re-read the location.
     */
    public static void setUserLocation(LatLng location) {
        userLocation = location;
        EventsHelper.scheduleLocationChangeEvent();
    }
}
