package com.evnetro.activities;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.quabenix.support.view.BaseActivity;

import com.evnetro.helpers.PermissionsHelper;

/**
 * Base of the screens that place calls: it gives the device's last known location.
 */
public class GooglePlayServicesActivity extends BaseActivity {

    /**
     * The newest fix any enabled provider knows, or null without the location permission or a fix.
     */
    public Location getLastLocation() {
        if (!PermissionsHelper.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }
}
