package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syledor.tapatalkpro.util.AppPrefs;

/**
 * Takes the device's last known position (network, else GPS) once the location permission is
 * granted and keeps it with its time in the default preferences ("last_location_lat",
 * "last_location_lng", "last_location_time_mills") for the nearby features to read. Without a
 * permission or a known position nothing is stored.
 */
public class LocationAction {

    private final Activity activity;

    public LocationAction(Activity activity) {
        this.activity = activity;
    }

    public void requestLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: try the next one.
            }
        }
        if (best != null) {
            AppPrefs.getDefaultPrefs(activity).edit()
                    .putString("last_location_lat", String.valueOf(best.getLatitude()))
                    .putString("last_location_lng", String.valueOf(best.getLongitude()))
                    .putLong("last_location_time_mills", best.getTime())
                    .apply();
        }
    }
}
