/*
 * Stand-in for the beacon scanner SDK's manager. The scanner is a device and is not rebuilt: this
 * keeps what it is told, asks Android's Bluetooth adapter whether Bluetooth is on, and while it
 * scans hands its listener the beacons that its caller, playing the radio, gives it.
 */
package com.midarel.beacon.kit;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MidarelBeaconManager {
    private static MidarelBeaconManager instance;

    private BeaconManagerListener listener;
    private final List<String> broadcastKeys = new ArrayList<String>();
    /** Foreground scan, foreground between scans, background scan, background between scans. */
    private final long[] scanPeriods = new long[4];
    private boolean scanning;

    public static synchronized MidarelBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MidarelBeaconManager();
        }
        return instance;
    }

    public void setBeaconManagerListener(BeaconManagerListener listener) {
        this.listener = listener;
    }

    public void setForegroundScanPeriod(long millis) {
        scanPeriods[0] = millis;
    }

    public void setForegroundBetweenScanPeriod(long millis) {
        scanPeriods[1] = millis;
    }

    public void setBackgroundScanPeriod(long millis) {
        scanPeriods[2] = millis;
    }

    public void setBackgroundBetweenScanPeriod(long millis) {
        scanPeriods[3] = millis;
    }

    public long[] getScanPeriods() {
        return scanPeriods.clone();
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void addBroadcastKey(String broadcastKey) {
        broadcastKeys.add(broadcastKey);
    }

    public List<String> getBroadcastKeys() {
        return broadcastKeys;
    }

    public void startService() {
        scanning = true;
    }

    public void stopService() {
        scanning = false;
    }

    /** The radio found a beacon. */
    public void found(Beacon beacon) {
        if (scanning && listener != null) {
            listener.onNewBeacon(beacon);
        }
    }

    /** The radio heard known beacons again. */
    public void updated(ArrayList<Beacon> beacons) {
        if (scanning && listener != null) {
            listener.onUpdateBeacon(beacons);
        }
    }

    /** The radio lost a beacon. */
    public void gone(Beacon beacon) {
        if (scanning && listener != null) {
            listener.onGoneBeacon(beacon);
        }
    }
}
