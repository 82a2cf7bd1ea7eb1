/*
 * Stand-in for the beacon scanner SDK's Beacon (the scanner is a device, not rebuilt here): what a
 * scan reports of one beacon. Whoever plays the radio fills in the public fields.
 */
package com.midarel.beacon.kit;

public class Beacon implements Cloneable {

    public enum MovingState {
        DISABLED, ENABLED
    }

    public String serialNumber;
    public String proximityUUID;
    public int major;
    public int minor;
    public int batteryLevel;
    public Double light;
    public Integer temperature;
    public int accelerometerCount;
    public String firmwareVersion;
    public String hardwareModelName;
    public int transmitPower;
    public int advertisingInterval;
    public boolean passwordEnabled;
    public boolean secretEnabled;
    public boolean iBeaconEnabled;
    public MovingState movingState = MovingState.DISABLED;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public Double getLight() {
        return light;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public int getAccelerometerCount() {
        return accelerometerCount;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareModelName() {
        return hardwareModelName;
    }

    /** The transmit power level; TransmitPower turns it into dBm. */
    public int getTransmitPower() {
        return transmitPower;
    }

    /** The advertising interval level; AdvertisingInterval turns it into milliseconds. */
    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public boolean isPasswordEnabled() {
        return passwordEnabled;
    }

    public boolean isSecretEnabled() {
        return secretEnabled;
    }

    public boolean isIBeaconEnabled() {
        return iBeaconEnabled;
    }

    public MovingState getMovingState() {
        return movingState;
    }

    @Override
    public Beacon clone() throws CloneNotSupportedException {
        return (Beacon) super.clone();
    }
}
