/*
 * Stand-in for the beacon scanner SDK's advertising interval table: milliseconds by level.
 */
package com.midarel.beacon.kit.constants;

public class AdvertisingInterval {
    private static final double[] MILLIS = {100, 152.5, 211.25, 318.75, 417.5, 546.25, 760, 852.5, 1022.5, 1285};

    public static double getAdvertisingIntervalValue(int level) {
        return MILLIS[level];
    }
}
