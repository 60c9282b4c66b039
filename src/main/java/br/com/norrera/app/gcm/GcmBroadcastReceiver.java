package br.com.norrera.app.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import br.com.norrera.app.DBuyApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // In debug builds, logs the extras as they arrived, before the component is set.
        logExtras(intent, getClass());
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Debug-only dump of the class name and every extra key and value. With DEBUG on, the intent
     * must carry extras, or getExtras() returns null and this throws.
     */
    public static void logExtras(Intent intent, Class clazz) {
        if (DBuyApplication.DEBUG) {
            Log.d("GCM", clazz.getName());

            Log.d("GCM", "intent: " + Arrays.toString(new ArrayList<String>(intent.getExtras().keySet()).toArray()));
            for (String key : intent.getExtras().keySet()) {
                Log.d("GCM", key + ": " + intent.getExtras().get(key));
            }
        }
    }
}
