/*
 * Runs the periodic beacon check and switches it on or off. restartPeriodicTaskHeartBeat schedules
 * a repeating wake-up alarm that broadcasts INTENT_ACTION to SelnolioAlarmReceiver, which hands
 * the intent back here under a wake lock. stopPeriodicTaskHeartBeat cancels that alarm by
 * rebuilding an equal PendingIntent. Each heartbeat scans for beacons and passes every name and
 * distance found to Beacon.sendEvent with a Retrofit callback. When a reply names a place not yet
 * stored for today in SelnolioDatabase, it shows a notification and uses
 * SelnolioBeaconDetector.count to hold off notifications for the next runs.
 */
package br.com.selnolio.beacon;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.models.Beacon;
import br.com.norrera.app.models.Place;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles battery intents and heartbeat intents from SelnolioAlarmReceiver, one at a time on a
 * worker thread.
 */
public class SelnolioAlarmService extends IntentService {
    private static final String INTENT_ACTION = "br.com.selnolio.beacon.PERIODIC_TASK_HEART_BEAT";
    /**
     * 2 * 60 * 1000 ms is two minutes between heartbeats.
     */
    private static final Integer interval = 2 * 60 * 1000;
    private static final String TAG = "SelnolioAlarmService";

    public SelnolioAlarmService() {
        super("SelnolioAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "RECEIVE: " + intent.getAction());
        // Any action other than these three does nothing except release the wake lock below.
        if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            stopPeriodicTaskHeartBeat(this);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
            restartPeriodicTaskHeartBeat(this);
        } else if (intent.getAction().equals(INTENT_ACTION)) {
            doPeriodicTask(this);
        }
        // Releases the wake lock that startWakefulService took in the receiver; it runs after the
        // handling so the device stays awake through the scan.
        SelnolioAlarmReceiver.completeWakefulIntent(intent);
    }

    private void doPeriodicTask(final Context context) {
        final SelnolioDatabase db = new SelnolioDatabase(context);
        SelnolioBeaconDetector beaconDetector = new SelnolioBeaconDetector();
        // detect blocks this worker thread for the scan window plus any wait for Bluetooth to
        // switch on, and the sleep below adds 2000 ms before data and distance are read.
        beaconDetector.detect(context);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
        // data and distance are filled in step, so index i pairs a device name with its estimated
        // distance.
        for (int i = 0; i < beaconDetector.data.length; i++) {
            final String beacon = beaconDetector.data[i];
            double distance = beaconDetector.distance[i];
            Log.d(TAG, "DATA RECEIVED: " + beacon);
            Log.d(TAG, "DISTANCE RECEIVED: " + distance);
            // The distance is sent as a string of hundredths, truncated: 1.01076 becomes "101",
            // and -1.0 for an unknown signal becomes "-100". The argument order must match the
            // casts in SelnolioBackgroundTask.
            new SelnolioBackgroundTask().execute(context, beacon, "" + (int)(distance * 100), new Callback<Place>() {
                @Override
                public void success(Place place, Response response) {
                    // This run's detect has already raised count. After a notification it is set
                    // to -5, and since each detect adds one, the next five runs leave it at zero
                    // or below and the sixth brings it to 1.
                    if (SelnolioBeaconDetector.count > 0) {
                        // setBeacon returns true only when this place id has no row for the
                        // current date, so a place notifies at most once per day.
                        boolean toSend = db.setBeacon("" + place.remoteId);
                        if (toSend) {
                            SelnolioBeaconDetector.count = -5;
                            Beacon.showNotification(context, place);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (DBuyApplication.DEBUG) {
                        Log.e("Dbuy", retrofitError.getMessage(), retrofitError);
                    }
                }
            });

        }
    }


    public static void restartPeriodicTaskHeartBeat(Context context) {
        Log.d(TAG, "restarting");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, SelnolioAlarmReceiver.class);
        alarmIntent.setAction(INTENT_ACTION);
        // With request code 0 and flags 0 this PendingIntent equals the one built in
        // stopPeriodicTaskHeartBeat, because both wrap the same component and action. A restart
        // therefore replaces the existing alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // The first run fires immediately, at the current elapsed time, and then once every
        // interval, waking the device if it is asleep.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                interval, pi
        );
    }

    public static void stopPeriodicTaskHeartBeat(Context context) {
        Log.d(TAG, "stoping");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, SelnolioAlarmReceiver.class);
        alarmIntent.setAction(INTENT_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarmManager.cancel(pi);
    }
}
