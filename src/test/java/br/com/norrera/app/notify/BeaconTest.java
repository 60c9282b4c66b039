/*
 * Drives the beacon flow end to end under Robolectric. A place with beacon sol-1 is seeded on the
 * stub server, and the main screen starts the background service. A fired alarm then runs the
 * alarm service while a fake radio thread feeds scan results into the LE scan callback that
 * service registers. The @Before method seeds the server and enables Bluetooth LE before any test
 * opens the app. The first test checks that the notification appears once per day, using the app's
 * beaconevents database; the second checks that battery broadcasts arm and disarm the repeating
 * alarm.
 */
package br.com.norrera.app.notify;

import static br.com.norrera.app.notify.PushTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.selnolio.beacon.SelnolioAlarmService;
import br.com.selnolio.beacon.SelnolioBackgroundService;
import br.com.selnolio.beacon.SelnolioBeaconDetector;

public class BeaconTest extends AppTestBase {
    /**
     * The Robolectric application; every helper reaches system services, shadows and broadcasts
     * through it.
     */
    Application app = RuntimeEnvironment.getApplication();
    BluetoothAdapter bluetooth;

    @Before
    public void placeWithABeaconAndABluetoothDevice() {
        // Seeds one advertiser and place 7, Padaria Sol. addBeacon ties the name sol-1 to that
        // place, and the first test later expects this trade name in the notification text.
        server.load("{\"users\":[{\"email\":\"dono@x.com\",\"password\":\"123456\",\"name\":\"Dono\",\"advertiser\":true}],"
                + "\"places\":[{\"id\":7,\"trade_name\":\"Padaria Sol\",\"owner_email\":\"dono@x.com\",\"latitude\":-23.5,\"longitude\":-46.6}]}");
        server.addBeacon(7, "sol-1");
        // Marks the device as having Bluetooth LE before the adapter is fetched; that adapter's
        // shadow is the one the radio thread later drives.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // These are static fields, so they keep their values between tests in one JVM and are
        // reset before each test; the first test also zeroes count again before every later
        // heartbeat.
        SelnolioBeaconDetector.interval = 300;
        SelnolioBeaconDetector.count = 0;
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the alarm service on what the last broadcast gave it; the scan meets the named devices. */
    void runAlarmService(final String... devices) {
        // The fake radio runs on its own thread so it can answer the scan that handleIntent starts
        // on the test thread. It spins until the service has registered an LE scan callback, then
        // reports each named device once with RSSI -60.
        Thread radio = new Thread() {
            @Override
            public void run() {
                while (shadowOf(bluetooth).getLeScanCallbacks().isEmpty())
                    Thread.yield();
                for (int i = 0; i < devices.length; i++) {
                    // Each device gets an address ending in its index, e.g. the second name gets
                    // 00:11:22:33:44:51, so the scheme assumes at most ten names.
                    BluetoothDevice device = bluetooth.getRemoteDevice("00:11:22:33:44:5" + i);
                    shadowOf(device).setName(devices[i]);
                    shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(device, -60, new byte[]{2, 1, 6});
                }
            }
        };
        // With no devices the thread is never started, so the alarm service runs only for its
        // scheduling side effects, as the battery test needs.
        if (devices.length > 0)
            radio.start();
        // started() gives the last intent sent to SelnolioAlarmService, so the service handles
        // exactly what the last alarm or broadcast asked of it.
        Robolectric.buildIntentService(SelnolioAlarmService.class, started(SelnolioAlarmService.class)).create().handleIntent();
    }

    /** The main screen starts the background service, which arms the heartbeat unless the battery is low. */
    void openTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildIntentService(SelnolioBackgroundService.class, started(SelnolioBackgroundService.class)).create().handleIntent();
    }

    void heartbeat() {
        // Fires the next scheduled alarm, the heartbeat armed by the background service. settle
        // lets the queued work run before the alarm service handles its intent and meets sol-1 and
        // outro, a name with no beacon on the server.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
        runAlarmService("sol-1", "outro");
    }

    @Test
    public void aBeaconNearARegisteredPlaceGivesItsNotificationOncePerDay() throws Exception {
        openTheApp();
        heartbeat();
        // The notification appears only after asynchronous work finishes, hence the polling
        // instead of a direct assertion.
        waitUntil("notification", () -> notifications().size() == 1);
        assertEquals("Aproveite as ofertas de Padaria Sol", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent starts the screen it wraps; favorite_id must be 7, the seeded
        // place's id.
        notifications().get(0).contentIntent.send();
        Intent place = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(7, place.getLongExtra("favorite_id", 0));

        // Same day, same beacon: after resetting the detector, a second heartbeat must add
        // nothing. The two settle calls give any pending work time to run before the count is
        // checked.
        SelnolioBeaconDetector.count = 0;
        heartbeat();
        settle();
        settle();
        assertEquals(1, notifications().size());

        // Backdates every stored beacon event by one day in the app's own SQLite file, so the next
        // sighting falls on a new day; date('now', '-1 day') is SQLite date arithmetic.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("beaconevents").getPath(), null, 0);
        db.execSQL("UPDATE beaconevent SET date = date('now', '-1 day')");
        db.close();
        SelnolioBeaconDetector.count = 0;
        heartbeat();
        // Waits for at least two, then settles and checks for exactly two, so a late duplicate
        // would still fail the test.
        waitUntil("next day's notification", () -> notifications().size() >= 2);
        settle();
        assertEquals(2, notifications().size());
    }

    @Test
    public void lowBatteryStopsTheHeartbeatAndOkayBatteryRestartsIt() {
        // A sticky ACTION_BATTERY_CHANGED at level 5 of scale 100 (5%) is already in place when
        // the app opens, so no heartbeat alarm may be armed.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        openTheApp();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // After ACTION_BATTERY_OKAY is delivered and the alarm service runs with no devices,
        // exactly one alarm must repeat every 2 * 60 * 1000 = 120000 ms, two minutes.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        settle();
        runAlarmService();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(2 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);

        // ACTION_BATTERY_LOW must then take that alarm away, leaving none scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        settle();
        runAlarmService();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
