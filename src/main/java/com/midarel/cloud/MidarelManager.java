/*
 * Links a Bluetooth beacon scanner to a local record store and a periodic cloud upload through one
 * process-wide instance. Scan callbacks arrive at scanListener, which passes them on to an
 * optional app listener. While the cloud service is enabled, scanListener also posts the beacons
 * to handler, whose handleMessage inserts or refreshes BeaconRecord rows through BeaconDBDao.
 * startService prunes old rows and starts UploadTask, which reposts itself on handler every
 * cloudUploadPeriod and hands records with an upload time more than a day old to NetUtils. Because
 * every database write and upload run is a handler message, they run one after another on the
 * handler's thread.
 */
package com.midarel.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconManagerListener;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MidarelManager {
    private final static String TAG = MidarelManager.class.getSimpleName();

    /**
     * Held statically and replaced on every getInstance call. initWakeup and startService read
     * this field, not a parameter, so they see the context passed most recently.
     */
    private static Context context;
    private static MidarelManager instance;

    private MidarelBeaconManager beaconManager;
    private BeaconManagerListener beaconListener;
    private NetUtils netUtils;
    private BeaconDBDao beaconDao;

    /**
     * False by default. Until it is set, scans are neither stored nor uploaded, and startService
     * skips the purge, location updates and upload scheduling.
     */
    private boolean cloudEnabled;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase database;

    /**
     * There is a single instance, so stopService can remove exactly the runs that startService and
     * the task itself posted.
     */
    private UploadTask uploadTask = new UploadTask();

    /**
     * Delay in milliseconds between upload runs, 30,000 by default. It is read each time
     * UploadTask reposts itself, so a new value applies from the next run.
     */
    private long cloudUploadPeriod = 1000 * 30;
    /**
     * When false, records get null latitude and longitude and startService does not start
     * LocationService.
     */
    private boolean cloudGpsEnable = true;

    LocationService locationService;

    public static final String SDK_VERSION = "4.1.0";

    public boolean isCloudServiceGPSEnable() {
        return cloudGpsEnable;
    }

    public void setCloudServiceGPSEnable(boolean gpsEnable) {
        this.cloudGpsEnable = gpsEnable;

    }

    /**
     * The stored context is replaced on every call, even with null, before the check. The instance
     * is built only once, from the first non-null context, and later contexts do not reach its
     * NetUtils, scanner or database.
     */
    public static MidarelManager getInstance(Context mContext) {
        Logger.debug(TAG, "get MidarelManager instance");
        context = mContext;
        if (null == context)
            return null;
        if (null == instance) {
            instance = new MidarelManager(mContext);
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so handler, scanListener and uploadTask already
     * exist when scanListener is registered with the scanner.
     */
    private MidarelManager(Context mContext) {
        netUtils = new NetUtils(mContext, "YOUR_APP_ID", "YOUR_APP_SECRET");
        beaconManager = MidarelBeaconManager.getInstance(mContext);
        beaconManager.setBeaconManagerListener(scanListener);
        initDB(mContext);
        initWakeup();
    }

    private void initWakeup() {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off. It is only
        // created here; acquireWakeLock and releaseWakeLock hold and free it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bright");
    }

    private void initDB(Context mContext) {
        // The DAO comes from a session over the writable beacon-db database opened here, so every
        // query in this class goes to that file.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "beacon-db", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        beaconDao = daoSession.getBeaconDBDao();
    }

    /**
     * Only refreshes records that already exist: a serial number with no row is skipped, because
     * rows are created only by insertOrUpdateBeaconDB for new-beacon events. Each beacon has its
     * own try block, so an exception is logged and the remaining beacons are still processed.
     */
    private void updateBeaconDB(ArrayList<Beacon> beacons) {
        for (Beacon bc : beacons) {
            try {
                if (bc.getSerialNumber() != null) {
                    BeaconRecord beaconRecord = beaconDao.queryBuilder().where(BeaconDBDao.Properties.Sn.eq(bc.getSerialNumber())).unique();
                    if (beaconRecord != null) {
                        setBeaconDB(beaconRecord, bc);
                        beaconDao.update(beaconRecord);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Beacons without a serial number are ignored. foundTime is set only when the row is inserted,
     * so it keeps the first sighting, which the one-day purge in startService compares against.
     */
    private void insertOrUpdateBeaconDB(Beacon beacon) {
        if (beacon.getSerialNumber() != null) {
            BeaconRecord beaconRecord = beaconDao.queryBuilder().where(BeaconDBDao.Properties.Sn.eq(beacon.getSerialNumber())).unique();
            if (beaconRecord == null) {
                beaconRecord = new BeaconRecord();
                beaconRecord.setSn(beacon.getSerialNumber());
                beaconRecord.setFoundTime(System.currentTimeMillis());
                setBeaconDB(beaconRecord, beacon);
                beaconDao.insertInTx(beaconRecord);
            } else {
                setBeaconDB(beaconRecord, beacon);
                beaconDao.updateInTx(beaconRecord);
            }
        }
    }

    /**
     * Copies the scanned values onto the record but does not save it, so each caller follows it
     * with an update or insert.
     */
    private void setBeaconDB(BeaconRecord beaconRecord, Beacon beacon) {
        beaconRecord.setPower(beacon.getBatteryLevel());//power
        beaconRecord.setLight(beacon.getLight());//light
        beaconRecord.setTemperature(beacon.getTemperature());//temperature
        beaconRecord.setAccelerometer(beacon.getAccelerometerCount());//accelerometer

        String fwInfo = beacon.getFirmwareVersion();
        String hwInfo = beacon.getHardwareModelName();

        beaconRecord.setFirmwareVersion(fwInfo);

        // Work mode, transmit power, advertising interval and the password and encryption flags
        // are recorded only for firmware 3.0. Any other version sets them to null, overwriting
        // values stored from an earlier sighting.
        if (fwInfo.equals("3.0")) {
            beaconRecord.setWorkMode(getWorkMode(beacon));
            beaconRecord.setTransmitPower(TransmitPower.getTransmitPowerValue(beacon.getTransmitPower(), hwInfo));
            beaconRecord.setAdvertisingInterval(AdvertisingInterval.getAdvertisingIntervalValue(beacon.getAdvertisingInterval()));
            beaconRecord.setHasPassword(beacon.isPasswordEnabled());
            beaconRecord.setIsEncrypt(beacon.isSecretEnabled());
        } else {
            beaconRecord.setWorkMode(null);
            beaconRecord.setTransmitPower(null);
            beaconRecord.setAdvertisingInterval(null);
            beaconRecord.setHasPassword(null);
            beaconRecord.setIsEncrypt(null);
        }
        // Antenna type is set only for hardware C0, to 1 when the transmit power counts as micro
        // and 0 otherwise; for other hardware the field is left as it was.
        if (hwInfo.equals("C0")) {
            if (TransmitPower.isMicroTX(beacon.getTransmitPower(), hwInfo)) {
                beaconRecord.setAntennaType(1);
            } else {
                beaconRecord.setAntennaType(0);
            }
        }

        if (beacon.getProximityUUID() != null) {
            // Joins the UUID, major and minor with '|', writing the numbers as four-digit
            // uppercase hex. For example, major 10 and minor 255 give <uuid>|000A|00FF. A null
            // UUID leaves the earlier UMM in place.
            String UMM = beacon.getProximityUUID() + "|" + String.format("%04X", beacon.getMajor()) + "|" + String.format("%04X", beacon.getMinor());
            beaconRecord.setUMM(UMM);
        }

        if (cloudGpsEnable && locationService != null) {
            // locationService is created in startService when the cloud and GPS are enabled. Until
            // then there is none, and no position is recorded.
            Location location = locationService.getLocation();
            // Without a fix, latitude and longitude are cleared rather than left at an earlier
            // position.
            if (location != null) {
                beaconRecord.setLat(location.getLatitude());
                beaconRecord.setLon(location.getLongitude());
            } else {
                beaconRecord.setLat(null);
                beaconRecord.setLon(null);
            }
        } else {
            beaconRecord.setLat(null);
            beaconRecord.setLon(null);
        }
    }

    /**
     * The checks run in this order: iBeacon disabled gives 2 whatever the sensors report;
     * otherwise open sensors give 4 with the secret enabled or 3 without it; otherwise the result
     * is 1. For example, iBeacon on, a light reading present and the secret off gives 3.
     */
    private int getWorkMode(Beacon beacon) {
        boolean isSensorOpen = isBeaconSensorOpen(beacon);
        int workMode;
        if (!beacon.isIBeaconEnabled()) {
            workMode = 2;
        } else if (isSensorOpen) {
            if (beacon.isSecretEnabled())
                workMode = 4;
            else
                workMode = 3;
        } else {
            workMode = 1;
        }
        return workMode;
    }

    private boolean isBeaconSensorOpen(Beacon beacon) {
        // Returns true when movement is enabled or a light or temperature reading is present.
        return beacon.getMovingState() != Beacon.MovingState.DISABLED ||
                beacon.getLight() != null || beacon.getTemperature() != null;
    }

    /**
     * The LocationService is created once and reused, and start is called again on each
     * startService run that has GPS enabled.
     */
    private void initLocation(Context mContext) {
        if (locationService == null) {
            locationService = new LocationService(mContext);
        }
        locationService.start();
    }

    /**
     * Returns false only if the wake lock was never created. acquire with no timeout keeps the CPU
     * awake until a matching release.
     */
    public boolean acquireWakeLock() {
        if (null != wakeLock) {
            wakeLock.acquire();
            return true;
        }
        return false;
    }

    /**
     * Wake locks are reference-counted by default, so each acquire needs its own release, and
     * releasing a lock that is not held throws a RuntimeException.
     */
    public boolean releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            return true;
        }
        return false;
    }


    /**
     * This and the three setters below pass the value straight to the scanner without checking it.
     */
    public void setForegroundScanPeriod(long newForegroundScanPeriodMillis) {
        beaconManager.setForegroundScanPeriod(newForegroundScanPeriodMillis);
    }


    public void setForegroundBetweenScanPeriod(long newForegroundBetweenScanPeriodMillis) {
        beaconManager.setForegroundBetweenScanPeriod(newForegroundBetweenScanPeriodMillis);

    }


    public void setBackgroundScanPeriod(long newBackgroundScanPeriodMillis) {
        beaconManager.setBackgroundScanPeriod(newBackgroundScanPeriodMillis);
    }


    public void setBackgroundBetweenScanPeriod(long newBackgroundBetweenScanPeriodMillis) {
        beaconManager.setBackgroundBetweenScanPeriod(newBackgroundBetweenScanPeriodMillis);
    }


    public boolean isBluetoothEnabled() {
        return beaconManager.isBluetoothEnabled();
    }


    /**
     * Accepts a 40-character key as given, or a 90-character one that is decrypted and checked
     * against its expiry. A null key, any other length, a failed decryption or an expiry in the
     * past returns false and adds nothing.
     */
    public boolean addBroadcastKey(String broadcastKey) {
        boolean result = false;
        if (null != broadcastKey) {
            int length = broadcastKey.length();
            if (40 == length) {
                beaconManager.addBroadcastKey(broadcastKey);
                result = true;
            } else if (90 == length) {
                // encrypted form: the first 40 chars of the plain text are the key, the rest is a hex expiry in seconds
                String authenCode = AesUtils.decrypt_AES_256(broadcastKey.substring(2, broadcastKey.length()), "YOUR_BROADCAST_KEY_PASSWORD");
                if (null != authenCode) {
                    // Text after the 40-character key is read as hex seconds; for example, a
                    // suffix of 3C is 60 seconds. Non-hex text, or a value above 7FFFFFFF, makes
                    // parseInt throw NumberFormatException out of this method.
                    long time = Long.valueOf(Integer.parseInt(authenCode.substring(40, authenCode.length()), 16));
                    // Seconds are multiplied by 1000 to compare with currentTimeMillis, so the key
                    // is accepted up to and including the expiry instant.
                    if (System.currentTimeMillis() <= time * 1000) {
                        beaconManager.addBroadcastKey(authenCode.substring(0, 40));
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The purge runs before the first upload is queued, so records first found more than 24 hours
     * (86,400,000 ms) ago are deleted, not uploaded. handler.post only queues the first UploadTask
     * run, which then schedules its own successors. The scanner starts whether or not the cloud
     * service is enabled.
     */
    public void startService() throws Exception {
        Logger.debug(TAG, "start service");
        if (cloudEnabled) {
            if (cloudGpsEnable) {
                initLocation(context);
            }
            // Deletes the rows in SQL without detaching matching entities the DAO already holds in
            // memory.
            beaconDao.queryBuilder().where(BeaconDBDao.Properties.FoundTime.lt(System.currentTimeMillis() - 1000 * 60 * 60 * 24)).buildDelete().executeDeleteWithoutDetachingEntities();
            handler.post(uploadTask);
            Logger.debug(TAG, "after delete size" + beaconDao.loadAll().size());
        }

        beaconManager.startService();
    }

    public void stopService() {
        // Removed even when the cloud service was disabled after the start.
        handler.removeCallbacks(uploadTask);
        if (locationService != null) {
            locationService.stop();
        }
        beaconManager.stopService();
    }

    public void setBeaconManagerListener(BeaconManagerListener beaconListener) {
        this.beaconListener = beaconListener;
    }

    /**
     * Gone beacons are passed on unchanged and are never stored. New and updated beacons reach the
     * app listener as clones, while the originals are posted to handler for storage.
     */
    private BeaconManagerListener scanListener = new BeaconManagerListener() {
        @Override
        public void onNewBeacon(Beacon beacon) {
            if (beaconListener != null) {
                try {
                    Beacon b = beacon.clone();
                    beaconListener.onNewBeacon(b);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

            }

            if (cloudEnabled) {
                // what 0 marks a single new beacon and 1 a list of updated ones; handleMessage
                // switches on these same codes.
                Message msg = handler.obtainMessage(0, beacon);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onGoneBeacon(Beacon beacon) {
            if (beaconListener != null) {
                beaconListener.onGoneBeacon(beacon);
            }
        }

        @Override
        public void onUpdateBeacon(ArrayList<Beacon> beacons) {
            if (beaconListener != null) {
                // ArrayList.clone is shallow, so the listener gets its own list that still holds
                // the same Beacon objects posted to handler.
                ArrayList<Beacon> b = (ArrayList) beacons.clone();
                beaconListener.onUpdateBeacon(b);
            }
            if (cloudEnabled) {
                Message msg = handler.obtainMessage(1, beacons);
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Takes effect at the next scan callback, but upload scheduling and location start are decided
     * in startService. Enabling it after the service has started therefore stores beacons but does
     * not upload them until startService runs again.
     */
    public void setCloudServiceEnable(boolean enable) {
        Logger.debug(TAG, "setCloudServiceEnable:" + enable);
        this.cloudEnabled = enable;
    }

    public long getCloudUploadPeriod() {
        return cloudUploadPeriod;
    }

    public void setCloudUploadPeriod(long period) {
        cloudUploadPeriod = period;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the MidarelManager, and that thread must have a Looper. Every database write
     * and upload run executes there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Beacon beacon = (Beacon) msg.obj;
                    insertOrUpdateBeaconDB(beacon);
                    break;
                case 1:
                    ArrayList<Beacon> beacons = (ArrayList<Beacon>) msg.obj;
                    updateBeaconDB(beacons);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Each run sends at most 200 records whose uploadTime is more than 24 hours old, then reposts
     * itself after cloudUploadPeriod until stopService removes it. When more than 200 records
     * qualify, the rest wait for later runs.
     */
    class UploadTask implements Runnable {
        @Override
        public void run() {
            Logger.debug(TAG, "start TimerUpload" + System.currentTimeMillis());
            List<BeaconRecord> beacons = beaconDao.queryBuilder().limit(200).where(BeaconDBDao.Properties.UploadTime.lt(System.currentTimeMillis() - 1000 * 60 * 60 * 24)).list();
            Logger.debug(TAG, "upload size" + beacons.size());
            if (beacons.size() != 0) {
                uploadBeacons((ArrayList<BeaconRecord>) beacons);
            }
            handler.postDelayed(this, cloudUploadPeriod);
        }
    }

    /**
     * Returns false only for null. True means the records were handed to NetUtils along with the
     * DAO, not that the upload succeeded.
     */
    boolean uploadBeacons(ArrayList<BeaconRecord> beacons) {


        if (null == beacons) {
            return false;
        }

        Logger.debug(TAG, "get " + beacons.size() + "beacons to upload");
        for (BeaconRecord bc : beacons) {
            Logger.debug(TAG, bc.getSn());
        }
        netUtils.uploadBeacons(beaconDao, beacons);

        return true;
    }

    private void setSupportStandardIBeacon(boolean enabled) {
        Logger.debug(TAG, "reflect set isSupportStandardIBeacon" + enabled);
        try {
            // The target method is looked up by name via reflection, so renaming it in
            // MidarelBeaconManager makes this silently do nothing apart from the logged failure.
            Method setSupportStandardIBeaconMethod = MidarelBeaconManager.class.getDeclaredMethod("setSupportStandardIBeacon", boolean.class);
            setSupportStandardIBeaconMethod.setAccessible(true);
            // InvocationTargetException wraps any exception thrown by the target method. All three
            // failures are printed and logged, never rethrown.
            setSupportStandardIBeaconMethod.invoke(beaconManager, enabled);
            Logger.debug(TAG, "reflect set isSupportStandardIBeacon success");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.debug(TAG, "reflect set isSupportStandardIBeacon failure");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.debug(TAG, "reflect set isSupportStandardIBeacon failure");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.debug(TAG, "reflect set isSupportStandardIBeacon failure");
        }
    }

    /**
     * Works the same way as setSupportStandardIBeacon, reaching the scanner's device management
     * setting by reflection.
     */
    private void setDeviceManagementEnable(boolean enabled) {
        Logger.debug(TAG, "reflect set isDeviceManagementEnable" + enabled);
        try {
            Method setDeviceManagementEnableMethod = MidarelBeaconManager.class.getDeclaredMethod("setDeviceManagementEnable", boolean.class);
            setDeviceManagementEnableMethod.setAccessible(true);
            setDeviceManagementEnableMethod.invoke(beaconManager, enabled);
            Logger.debug(TAG, "reflect set isDeviceManagementEnable success");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.debug(TAG, "reflect set isDeviceManagementEnable failure");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.debug(TAG, "reflect set isDeviceManagementEnable failure");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.debug(TAG, "reflect set isDeviceManagementEnable failure");
        }
    }
}
