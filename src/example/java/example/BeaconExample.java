/*
 * Runs MidarelManager the way an app would: it sets a listener, turns on the cloud with a 5000 ms
 * upload period and starts the service. It then plays GPS and radio events through Robolectric's
 * location shadow and MidarelBeaconManager. Advancing the main Looper by one period starts the
 * upload, which finishes on its own thread. So the example polls the "beacon-db" database until
 * upload times appear, then prints the stored rows and what the CloudServer received.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconManagerListener;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.cloud.MidarelManager;
import com.midarel.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The beacon module's short example: an app uses MidarelManager with the cloud on, while the
 * scanner stand-in plays the radio and the cloud stand-in takes the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fine-location grant comes before the start, so the manager can ask for GPS updates
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CloudServer cloud = new CloudServer();
        // NetUtils reads this property on every post, so the upload goes to the local CloudServer;
        // it must be set before the first period ends.
        System.setProperty("midarel.cloud.url", cloud.getUrl());

        MidarelManager manager = MidarelManager.getInstance(app);
        manager.setBeaconManagerListener(new BeaconManagerListener() {
            @Override
            public void onNewBeacon(Beacon beacon) {
                System.out.println("Listener: new beacon " + beacon.getSerialNumber());
            }

            @Override
            public void onUpdateBeacon(ArrayList<Beacon> beacons) {
                System.out.println("Listener: " + beacons.size() + " beacon(s) updated");
            }

            @Override
            public void onGoneBeacon(Beacon beacon) {
                System.out.println("Listener: beacon " + beacon.getSerialNumber() + " gone");
            }
        });
        // The cloud is turned on before startService: turned on after the start, it records
        // beacons without a position.
        manager.setCloudServiceEnable(true);
        manager.setCloudUploadPeriod(5000);
        manager.startService();

        // The radio and the GPS: a position, two beacons found, one heard again, one lost.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setTime(System.currentTimeMillis());
        // The position is reported before the beacons are found, so their records carry it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        MidarelBeaconManager radio = MidarelBeaconManager.getInstance(app);
        Beacon door = new Beacon();
        door.serialNumber = "DOOR-01";
        door.proximityUUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
        door.major = 10;
        door.minor = 255;
        door.batteryLevel = 90;
        door.firmwareVersion = "3.0";
        door.hardwareModelName = "C0";
        door.iBeaconEnabled = true;
        Beacon desk = new Beacon();
        desk.serialNumber = "DESK-02";
        desk.batteryLevel = 40;
        desk.temperature = 22;
        desk.firmwareVersion = "2.1";
        desk.hardwareModelName = "B1";
        radio.found(door);
        radio.found(desk);
        // An update batch refreshes only records already stored, which door's is after found.
        radio.updated(new ArrayList<Beacon>(Arrays.asList(door)));
        // Gone keeps the stored record: the wait below expects both rows, door's and desk's, to be
        // uploaded.
        radio.gone(desk);

        // One upload period passes; the upload runs on its own thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        SQLiteDatabase db = app.openOrCreateDatabase("beacon-db", Context.MODE_PRIVATE, null);
        // Polls up to 100 times, 50 ms apart, about 5 s in all, until both rows carry an upload
        // time, which is written only after the post has succeeded.
        for (int i = 0; i < 100 && DatabaseUtils.queryNumEntries(db, "Beacon", "UPLOAD_TIME > 0") < 2; i++) {
            Thread.sleep(50);
        }
        Cursor rows = db.rawQuery("SELECT * FROM Beacon", null);
        System.out.println("Rows stored: " + DatabaseUtils.dumpCursorToString(rows));
        rows.close();
        db.close();
        System.out.println("Cloud received: " + cloud.getRecords());

        // Stopping ends the upload loop and the location updates before the server goes away.
        manager.stopService();
        cloud.stop();
    }
}
