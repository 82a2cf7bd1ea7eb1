/*
 * Tests MidarelManager on a Robolectric device, with MidarelBeaconManager playing scan events and
 * a local CloudServer taking uploads. Each test gets a new manager by clearing its singleton
 * field, a second view of the "beacon-db" database to check rows, and a fresh server whose address
 * goes into the property that NetUtils reads. Upload periods are driven by advancing the main
 * Looper by PERIOD; uploads finish on their own threads, so the checks poll stored upload times.
 * The tests cover listener delivery, how found beacons become records, upload timing, GPS
 * positions, the wake lock and broadcast keys.
 */
package com.midarel.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconManagerListener;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.server.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.identityscope.IdentityScopeType;

@RunWith(RobolectricTestRunner.class)
public class MidarelManagerTest {
    /**
     * One day in milliseconds, 86,400,000, used to build a record old enough to be dropped at
     * start.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;
    /**
     * A 1 s upload period keeps each Looper advance short.
     */
    private static final long PERIOD = 1000;

    private Application app;
    private MidarelManager manager;
    private MidarelBeaconManager radio;
    /** Reads the database as it is, past the manager's identity scope. */
    private BeaconDBDao rows;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the private static singleton makes getInstance build a manager for this test
        // instead of returning the previous test's.
        Field instance = MidarelManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = MidarelManager.getInstance(app);
        radio = MidarelBeaconManager.getInstance(app);
        // Opens the same database file the manager created; the helper creates the Beacon table if
        // it does not exist yet.
        rows = new DaoMaster(new DaoMaster.DevOpenHelper(app, "beacon-db", null).getWritableDatabase())
                .newSession(IdentityScopeType.None).getBeaconDBDao();
        cloud = new CloudServer();
        // Set once the server is up, so its address, with its port, is known.
        System.setProperty(NetUtils.CLOUD_URL_PROPERTY, cloud.getUrl());
    }

    @After
    public void tearDown() {
        // Stopping after each test removes the scheduled upload and the location request before
        // the next manager is built.
        manager.stopService();
        cloud.stop();
    }

    /**
     * A beacon with firmware 3.0, model A1 and iBeacon on; tests change single fields from here.
     */
    private static Beacon beacon(String sn) {
        Beacon beacon = new Beacon();
        beacon.serialNumber = sn;
        beacon.firmwareVersion = "3.0";
        beacon.hardwareModelName = "A1";
        beacon.iBeaconEnabled = true;
        return beacon;
    }

    /**
     * Found and updated beacons are recorded by tasks on the main Looper, so rows are checked only
     * after idling it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BeaconRecord row(String sn) {
        // Returns null when no row has this serial number.
        return rows.load(sn);
    }

    /**
     * The cloud settings go in before startService; a cloud turned on after the start records
     * beacons without a position.
     */
    private void startWithCloud(boolean gps) throws Exception {
        manager.setCloudServiceEnable(true);
        manager.setCloudServiceGPSEnable(gps);
        manager.setCloudUploadPeriod(PERIOD);
        manager.startService();
    }

    private void nextPeriod() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PERIOD));
    }

    /** Waits for the upload thread to have sent and stored these records. */
    private void awaitUploaded(String... sns) throws InterruptedException {
        // Up to 100 checks, 50 ms apart, about 5 s in all; each serial number must already have a
        // row.
        for (int i = 0; i < 100; i++) {
            boolean uploaded = true;
            for (String sn : sns) {
                uploaded &= row(sn).getUploadTime() > 0;
            }
            if (uploaded) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not uploaded: " + Arrays.toString(sns));
    }

    private List<String> received() throws Exception {
        List<String> sns = new ArrayList<String>();
        // Only records sent to the current server instance count, so a new server starts with an
        // empty list.
        for (JSONObject record : cloud.getRecords()) {
            sns.add(record.getString("sn"));
        }
        return sns;
    }

    @Test
    public void getInstanceGivesOneManagerOverItsDatabase() {
        assertSame(manager, MidarelManager.getInstance(app));
        assertTrue(app.getDatabasePath("beacon-db").exists());
        // A null context gives no manager.
        assertNull(MidarelManager.getInstance(null));
    }

    @Test
    public void scannedBeaconsReachTheListener() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        manager.setBeaconManagerListener(new BeaconManagerListener() {
            @Override
            public void onNewBeacon(Beacon beacon) {
                heard.add(beacon);
            }

            @Override
            public void onUpdateBeacon(ArrayList<Beacon> beacons) {
                heard.add(beacons);
            }

            @Override
            public void onGoneBeacon(Beacon beacon) {
                heard.add(beacon);
            }
        });
        manager.setForegroundScanPeriod(1);
        manager.setForegroundBetweenScanPeriod(2);
        manager.setBackgroundScanPeriod(3);
        manager.setBackgroundBetweenScanPeriod(4);
        // The four periods reach the scanner as set, in this order.
        assertArrayEquals(new long[]{1, 2, 3, 4}, radio.getScanPeriods());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // isBluetoothEnabled reports the adapter's state, switched off here.
        assertFalse(manager.isBluetoothEnabled());

        manager.startService();
        Beacon beacon = beacon("SN1");
        ArrayList<Beacon> batch = new ArrayList<Beacon>(Arrays.asList(beacon));
        radio.found(beacon);
        radio.updated(batch);
        radio.gone(beacon);
        manager.stopService();
        // After stopService a found beacon no longer reaches the listener, so only three calls are
        // heard.
        radio.found(beacon);

        assertEquals(3, heard.size());
        // A new beacon reaches the listener as a copy with the same serial number, the update
        // batch as an equal but separate list, and the gone beacon as the same object.
        assertNotSame(beacon, heard.get(0));
        assertEquals("SN1", ((Beacon) heard.get(0)).getSerialNumber());
        assertNotSame(batch, heard.get(1));
        assertEquals(batch, heard.get(1));
        assertSame(beacon, heard.get(2));
        // With the cloud off nothing is recorded and no upload loop runs.
        idle();
        assertEquals(0, rows.loadAll().size());
        // A zero time for the next task means nothing is scheduled on the main Looper.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void newBeaconsAreRecordedByTheRules() throws Exception {
        startWithCloud(false);
        Beacon c0 = beacon("SN1");
        c0.hardwareModelName = "C0";
        c0.batteryLevel = 80;
        c0.light = 12.5;
        c0.temperature = 21;
        c0.accelerometerCount = 3;
        c0.transmitPower = 1;
        c0.advertisingInterval = 2;
        c0.passwordEnabled = true;
        c0.proximityUUID = "UUID";
        c0.major = 10;
        c0.minor = 255;
        Beacon old = beacon("SN2");
        old.firmwareVersion = "2.0";
        radio.found(c0);
        radio.found(old);
        idle();

        BeaconRecord record = row("SN1");
        assertEquals(80, record.getPower());
        assertEquals(12.5, record.getLight(), 0);
        assertEquals(Integer.valueOf(21), record.getTemperature());
        assertEquals(Integer.valueOf(3), record.getAccelerometer());
        // Work mode 3 for this C0 beacon on firmware 3.0; workModeFollowsTheBeaconState covers the
        // other modes.
        assertEquals(Integer.valueOf(3), record.getWorkMode());
        assertEquals(Integer.valueOf(-35), record.getTransmitPower());
        assertEquals(Integer.valueOf(1), record.getAntennaType());
        // An advertisingInterval of 2 is stored as 211.25, and transmitPower 1 above as -35.
        assertEquals(211.25, record.getAdvertisingInterval(), 0);
        assertEquals(Boolean.TRUE, record.getHasPassword());
        assertEquals(Boolean.FALSE, record.getIsEncrypt());
        // Major 10 and minor 255 are written as four hex digits: 000A and 00FF.
        assertEquals("UUID|000A|00FF", record.getUMM());
        // The GPS was not turned on, so the record has no position.
        assertNull(record.getLat());
        BeaconRecord oldRecord = row("SN2");
        // A beacon on firmware 2.0 keeps its version, but its settings fields all stay null.
        assertEquals("2.0", oldRecord.getFirmwareVersion());
        assertNull(oldRecord.getWorkMode());
        assertNull(oldRecord.getTransmitPower());
        assertNull(oldRecord.getAdvertisingInterval());
        assertNull(oldRecord.getHasPassword());
        assertNull(oldRecord.getAntennaType());
        assertNull(oldRecord.getUMM());

        // Found again, a beacon updates its record and keeps its found time.
        c0.firmwareVersion = "2.0";
        c0.transmitPower = 4;
        radio.found(c0);
        idle();
        // The found time stays the first one. With the firmware now 2.0 the work mode is cleared,
        // while the antenna type becomes 0.
        assertEquals(record.getFoundTime(), row("SN1").getFoundTime());
        assertNull(row("SN1").getWorkMode());
        assertEquals(Integer.valueOf(0), row("SN1").getAntennaType());

        // An update batch refreshes stored records only.
        old.batteryLevel = 50;
        // SN2 is stored and takes its new battery level; SN3 was never found, so the batch makes
        // no row for it.
        radio.updated(new ArrayList<Beacon>(Arrays.asList(old, beacon("SN3"))));
        idle();
        assertEquals(50, row("SN2").getPower());
        assertNull(row("SN3"));
    }

    @Test
    public void workModeFollowsTheBeaconState() throws Exception {
        startWithCloud(false);
        Beacon off = beacon("OFF");
        off.iBeaconEnabled = false;
        Beacon plain = beacon("PLAIN");
        plain.secretEnabled = true;
        Beacon moving = beacon("MOVING");
        moving.movingState = Beacon.MovingState.ENABLED;
        Beacon secret = beacon("SECRET");
        secret.movingState = Beacon.MovingState.ENABLED;
        secret.secretEnabled = true;
        // Expected modes: iBeacon off gives 2, secret alone 1, moving alone 3, moving with secret
        // 4.
        for (Beacon beacon : Arrays.asList(off, plain, moving, secret)) {
            radio.found(beacon);
        }
        idle();
        assertEquals(Integer.valueOf(2), row("OFF").getWorkMode());
        assertEquals(Integer.valueOf(1), row("PLAIN").getWorkMode());
        assertEquals(Integer.valueOf(3), row("MOVING").getWorkMode());
        assertEquals(Integer.valueOf(4), row("SECRET").getWorkMode());
    }

    @Test
    public void pendingRecordsAreUploadedOnceADay() throws Exception {
        BeaconRecord stale = new BeaconRecord();
        stale.setSn("STALE");
        // A day and a second old, older than the start allows.
        stale.setFoundTime(System.currentTimeMillis() - DAY - 1000);
        rows.insert(stale);
        startWithCloud(false);
        // Starting removes records found more than a day before.
        assertNull(row("STALE"));

        radio.found(beacon("SN1"));
        radio.found(beacon("SN2"));
        idle();
        // One period after the finds, both pending records go in one upload.
        nextPeriod();
        awaitUploaded("SN1", "SN2");
        assertEquals(Arrays.asList("SN1", "SN2"), received());

        // With the server down the new record stays pending, and goes with the next period.
        cloud.stop();
        radio.found(beacon("SN3"));
        idle();
        nextPeriod();
        // Gives the failing upload thread time to end; the record still has upload time 0.
        Thread.sleep(500);
        assertEquals(0, row("SN3").getUploadTime());
        cloud = new CloudServer();
        // The new server has its own address, so the property is set again before the next period.
        System.setProperty(NetUtils.CLOUD_URL_PROPERTY, cloud.getUrl());
        nextPeriod();
        awaitUploaded("SN3");
        // SN1 and SN2 were uploaded within the day, so only SN3 goes to the new server.
        assertEquals(Arrays.asList("SN3"), received());

        // Stopping ends the loop, even with the cloud disabled first.
        manager.setCloudServiceEnable(false);
        manager.stopService();
        // Even with the cloud switched off before stopping, stopService cancels the scheduled
        // upload.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void recordsTakeTheLatestPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A cloud enabled after the start has no position to give.
        manager.startService();
        // Turned on after the start, the cloud records SN0, but without a position.
        manager.setCloudServiceEnable(true);
        radio.found(beacon("SN0"));
        idle();
        assertNull(row("SN0").getLat());

        // Starting again with GPS on still gives no position until one is reported.
        startWithCloud(true);
        radio.found(beacon("SN1"));
        idle();
        assertNull(row("SN1").getLat());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // LocationService keeps this position through onLocationChanged, and the next found
        // beacon's record takes it.
        gps.simulateLocation(location);
        radio.found(beacon("SN1"));
        idle();
        assertEquals(31.25, row("SN1").getLat(), 0);
        assertEquals(121.5, row("SN1").getLon(), 0);

        // Starting again keeps one location request; stopping removes it.
        manager.startService();
        // A second start does not add a second location request.
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        manager.stopService();
        assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void wakeLockIsAcquiredAndReleased() {
        // acquireWakeLock returns true, and the lock that Robolectric tracks stays held until
        // releaseWakeLock.
        assertTrue(manager.acquireWakeLock());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(manager.releaseWakeLock());
        assertFalse(lock.isHeld());
    }

    @Test
    public void onlyFortyCharacterOrDecryptableKeysPass() {
        String key = "0123456789abcdef0123456789abcdef01234567";
        // A 40-character key is added as given, at the end of the scanner's key list.
        assertTrue(manager.addBroadcastKey(key));
        assertEquals(key, radio.getBroadcastKeys().get(radio.getBroadcastKeys().size() - 1));
        int keys = radio.getBroadcastKeys().size();

        assertFalse(manager.addBroadcastKey(null));
        // A 41-character key that does not decrypt is rejected, as null is.
        assertFalse(manager.addBroadcastKey(key + "8"));
        StringBuilder undecryptable = new StringBuilder("01");
        while (undecryptable.length() < 90) {
            undecryptable.append('A');
        }
        // A 90-character text that does not decrypt is rejected too, and none of the rejected keys
        // reaches the list.
        assertFalse(manager.addBroadcastKey(undecryptable.toString()));
        assertEquals(keys, radio.getBroadcastKeys().size());
    }
}
