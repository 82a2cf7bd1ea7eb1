/*
 * Stand-in for the beacon scanner SDK's listener interface: what a scan reports.
 */
package com.midarel.beacon.kit;

import java.util.ArrayList;

public interface BeaconManagerListener {

    void onNewBeacon(Beacon beacon);

    void onUpdateBeacon(ArrayList<Beacon> beacons);

    void onGoneBeacon(Beacon beacon);
}
