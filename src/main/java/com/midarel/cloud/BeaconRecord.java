/*
 * Holds one beacon's row: its serial number, when it was found, updated and uploaded, its battery
 * and sensor readings, its settings as worked out from the scanned beacon, and the position at
 * that time. Rows are made from found beacons and stored by BeaconDBDao. NetUtils sends every
 * field but the upload time as JSON, then writes the upload time back. Boxed fields stay null when
 * a value does not apply: a beacon on firmware 2.0 leaves work mode, transmit power, interval,
 * password flag, antenna type and UMM unset.
 */
package com.midarel.cloud;

/**
 * One beacon as stored in the "Beacon" table by BeaconDBDao, keyed by its serial number.
 */
public class BeaconRecord {

    /**
     * The primary key: a beacon found again updates this row instead of adding one.
     */
    private String sn;
    /**
     * Set when the beacon is first found and kept when it is found again.
     */
    private long foundTime;
    private long updateTime;
    /**
     * Zero while pending. NetUtils sets it after a successful post, and a record uploaded within
     * the last 24 h is not picked again.
     */
    private long uploadTime;
    /**
     * The scanned battery level as it is, so 80 stays 80.
     */
    private int power;
    private Double light;
    private Integer temperature;
    private Integer accelerometer;
    private String firmwareVersion;
    private Integer workMode;
    /**
     * Derived, not the scanned value: a beacon with transmitPower 1 is stored as -35.
     */
    private Integer transmitPower;
    private Integer antennaType;
    /**
     * Also derived: an advertisingInterval of 2 is stored as 211.25.
     */
    private Double advertisingInterval;
    private Boolean hasPassword;
    private Boolean isEncrypt;
    /**
     * Null until a position has been reported; lat and lon are set together from the same
     * Location.
     */
    private Double lat;
    private Double lon;
    /**
     * The proximity UUID, major and minor joined by "|", each number as four hex digits: major 10
     * and minor 255 give "UUID|000A|00FF".
     */
    private String UMM;

    /**
     * An empty record, to be filled through the setters.
     */
    public BeaconRecord() {
    }

    public BeaconRecord(String sn, long foundTime, long updateTime, long uploadTime, int power, Double light, Integer temperature, Integer accelerometer, String firmwareVersion, Integer workMode, Integer transmitPower, Integer antennaType, Double advertisingInterval, Boolean hasPassword, Boolean isEncrypt, Double lat, Double lon, String UMM) {
        this.sn = sn;
        this.foundTime = foundTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
        this.power = power;
        this.light = light;
        this.temperature = temperature;
        this.accelerometer = accelerometer;
        this.firmwareVersion = firmwareVersion;
        this.workMode = workMode;
        this.transmitPower = transmitPower;
        this.antennaType = antennaType;
        this.advertisingInterval = advertisingInterval;
        this.hasPassword = hasPassword;
        this.isEncrypt = isEncrypt;
        this.lat = lat;
        this.lon = lon;
        this.UMM = UMM;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getFoundTime() {
        return foundTime;
    }

    public void setFoundTime(long foundTime) {
        this.foundTime = foundTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public Double getLight() {
        return light;
    }

    public void setLight(Double light) {
        this.light = light;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getAccelerometer() {
        return accelerometer;
    }

    public void setAccelerometer(Integer accelerometer) {
        this.accelerometer = accelerometer;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Integer getWorkMode() {
        return workMode;
    }

    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }

    public Integer getTransmitPower() {
        return transmitPower;
    }

    public void setTransmitPower(Integer transmitPower) {
        this.transmitPower = transmitPower;
    }

    public Integer getAntennaType() {
        return antennaType;
    }

    public void setAntennaType(Integer antennaType) {
        this.antennaType = antennaType;
    }

    public Double getAdvertisingInterval() {
        return advertisingInterval;
    }

    public void setAdvertisingInterval(Double advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public Boolean getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(Boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public Boolean getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(Boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public String getUMM() {
        return UMM;
    }

    public void setUMM(String UMM) {
        this.UMM = UMM;
    }
}
