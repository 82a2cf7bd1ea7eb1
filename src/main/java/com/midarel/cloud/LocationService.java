package com.midarel.cloud;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Keeps the latest GPS position that Android's LocationManager reports. Needs the location
 * permission, which the app holds.
 */
class LocationService implements LocationListener {
    /**
     * 10 000 ms: at most one update every 10 s. The 0 below sets no minimum distance.
     */
    private static final long MIN_UPDATE_MILLIS = 1000 * 10;

    private final LocationManager locationManager;
    private Location location;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts from the last known position and listens for updates on the calling thread's Looper.
     */
    public void start() {
        // Null when the GPS provider has no fix yet, and getLocation returns null until
        // onLocationChanged.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Registering this same listener again replaces its request instead of adding one, so a
        // second start still holds one request.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_MILLIS, 0, this);
    }

    /** Stops the updates that start asked for. */
    public void stop() {
        locationManager.removeUpdates(this);
    }

    /** The latest position, or null when none has been reported. */
    public Location getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
