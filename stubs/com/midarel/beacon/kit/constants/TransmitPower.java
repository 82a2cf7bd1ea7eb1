/*
 * Stand-in for the beacon scanner SDK's transmit power table: dBm by power level and hardware
 * model. "C0" hardware has a micro-transmission antenna for its lowest levels.
 */
package com.midarel.beacon.kit.constants;

public class TransmitPower {
    private static final String MICRO_TX_MODEL = "C0";
    private static final int[] STANDARD_DBM = {-30, -20, -16, -12, -8, -4, 0, 4};
    private static final int[] MICRO_DBM = {-40, -35};

    public static boolean isMicroTX(int level, String hardwareModel) {
        return MICRO_TX_MODEL.equals(hardwareModel) && level < MICRO_DBM.length;
    }

    public static int getTransmitPowerValue(int level, String hardwareModel) {
        if (isMicroTX(level, hardwareModel)) {
            return MICRO_DBM[level];
        }
        return STANDARD_DBM[MICRO_TX_MODEL.equals(hardwareModel) ? level - MICRO_DBM.length : level];
    }
}
