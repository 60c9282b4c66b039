/*
 * Runs one blocking Bluetooth LE scan per detect call and collects unique device names, with
 * distance estimates, into the parallel arrays data and distance. If Bluetooth is off, detect
 * switches it on, waits for it, and switches it off again when the scan ends. The scan ends at the
 * fifth new device or after interval milliseconds, whichever comes first, and both paths go
 * through devicesFound. count and devicesFound are static and shared by every instance; the scan
 * state is kept per instance.
 */
package br.com.selnolio.beacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;

public class SelnolioBeaconDetector {

    private static int devicesFound = 0;

    /**
     * Incremented once per detect call. SelnolioAlarmService sets it negative to skip notifications.
     */
    public static long count = 0;
    /**
     * Milliseconds: both the scan window and the longest wait for the adapter to switch on.
     */
    public static int interval = 4000;

    private String TAG = "SelnolioBeaconDetector";

    /**
     * devicesFound can clear this from the scan callback thread while detect reads it after
     * sleeping; volatile makes that write visible to detect.
     */
    private volatile boolean running = false;
    /**
     * True only when this detect switched Bluetooth on, so an adapter that was already on is left
     * on.
     */
    private boolean mustDisable;
    public String[] data = {};
    public double[] distance = {};

    protected BluetoothManager bluetoothManager;
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothAdapter.LeScanCallback mLeScanCallback;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void detect(Context context)
    {
        count++;
        Log.e(TAG, "BG Task run: " + count);
        // Each call starts from empty arrays. They stay empty if the scan cannot start: no LE
        // feature, no adapter, or this instance already running.
        data = new String[]{};
        distance = new double[]{};
        devicesFound = 0;
        mustDisable = false;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && bluetoothAdapter != null && !running) {
            if (!bluetoothAdapter.isEnabled()) {
                Log.e(TAG, "Activating bluetooh.");
                bluetoothAdapter.enable();
                mustDisable = true;
                // enable only starts switching Bluetooth on, so the scan waits, for at most one
                // interval, until the adapter is on.
                for (int waited = 0; !bluetoothAdapter.isEnabled() && waited < interval; waited += 100)
                    SystemClock.sleep(100);
            }

            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public synchronized void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                    String name = device.getName();
                    // A name already collected is skipped, so repeated advertisements from one
                    // device do not count toward the five.
                    if (!Arrays.asList(data).contains(name)) {
                        data = push(data, name);
                        distance = push(distance, calculateAccuracy(-58, rssi));
                        devicesFound(false);
                    }
                }
            };
            running = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
            try {
                // Espera el tiempo suficiente para detectar dispositivos
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // Do nothing.
            }
            // If a fifth device already ended the scan, running is false and the timeout stop is
            // skipped.
            if (running) {
                devicesFound = 0;
                devicesFound(true);
            }

        }
    }

    /**
     * Copies into an array one element longer; the arrays are replaced rather than grown in place.
     */
    private static String[] push(String[] array, String push) {
        String[] longer = new String[array.length + 1];
        for (int i = 0; i < array.length; i++) {
            longer[i] = array[i];
        }
        longer[array.length] = push;
        return longer;
    }

    private static double[] push(double[] array, double push) {
        double[] longer = new double[array.length + 1];
        for (int i = 0; i < array.length; i++) {
            longer[i] = array[i];
        }
        longer[array.length] = push;
        return longer;
    }

    protected static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        // With txPower -58: rssi -29 gives ratio 0.5, and 0.5^10 ≈ 0.00098. rssi -58 gives 1.0, so
        // 0.89976 + 0.111 = 1.01076. rssi -116 gives 2.0, so about 188.4. A weaker signal gives a
        // larger result.
        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            return (0.89976)*Math.pow(ratio,7.7095) + 0.111;
        }
    }

    /**
     * Synchronized on the detector, so the callback thread and detect's thread cannot both pass
     * the running check and stop the scan.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected synchronized void devicesFound(boolean timeout) {
        // The fifth new device ends the scan early. A scan already ended is not ended again.
        if (running && (++devicesFound > 4 || timeout)) {
            // Evita nuevas detecciones pasadas 5 detecciones.
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            Log.e(TAG, "Scan ending: " + Arrays.toString(data));
            devicesFound = 0;
            running = false;

            // Bluetooth is switched off only here, so if detect switched it on, it goes off again
            // whichever way the scan ends.
            if (mustDisable) {
                Log.e(TAG, "Deactivating bluetooh.");
                bluetoothAdapter.disable();
            }
        }
    }
}
