/*
 * Reads the last battery status and, from it, either starts or stops the heartbeat alarm of
 * SelnolioAlarmService. The charge fraction is compared against the system's low-battery warning
 * level, or against 0.14 if that resource is missing.
 */
package br.com.selnolio.beacon;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.util.Log;

public class SelnolioBackgroundService extends IntentService {

    private static final String TAG = "SelnolioBackgroundService";

    public SelnolioBackgroundService() {
        super("SelnolioBackgroundService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        IntentFilter batteryStatusIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent batteryStatusIntent = registerReceiver(null, batteryStatusIntentFilter);

        if (batteryStatusIntent != null) {
            int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 50 on scale 100 gives 0.5.
            float batteryPercentage = level / (float) scale;
            float lowBatteryPercentageLevel = 0.14f;
            // Define at which point in the battery percentage do we consider the battery "low"
            try {
                // Try to obtain the low battery threshold from the configuration resources
                final int lowBatteryThreshold = Resources.getSystem().getInteger(
                        Resources.getSystem().getIdentifier("config_lowBatteryWarningLevel", "integer",
                                "android"));
                // The threshold uses the same scale, so a warning level of 15 on scale 100 gives
                // 0.15.
                lowBatteryPercentageLevel = lowBatteryThreshold / (float) scale;
            } catch (Resources.NotFoundException e) {
                Log.d(TAG, "Missing low battery threshold resource");
            }
            // At or above the threshold the alarm is rescheduled from now; below it the alarm is
            // cancelled.
            if (batteryPercentage >= lowBatteryPercentageLevel) {
                SelnolioAlarmService.restartPeriodicTaskHeartBeat(this);
            } else {
                SelnolioAlarmService.stopPeriodicTaskHeartBeat(this);
            }
        } else {
            // When no battery status is available, the heartbeat is started anyway.
            SelnolioAlarmService.restartPeriodicTaskHeartBeat(this);
        }
    }
}
