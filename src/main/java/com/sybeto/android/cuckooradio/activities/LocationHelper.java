/*
 * Takes a single snapshot of the device location when constructed and answers every later query
 * from it; nothing refreshes it, so a newer fix needs a new helper. Callers check
 * isLocationAvailable before reading coordinates, and can call showSettingsAlert to offer the
 * system location settings when there is no fix.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Last known location from the GPS provider, else the network provider. A pending location
 * permission counts as no location.
 */
public class LocationHelper {

    private final Activity activity;
    /**
     * Null when neither provider had a fix or the permission was refused; it is assigned only in
     * the constructor.
     */
    private Location location;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean isLocationAvailable() {
        return location != null;
    }

    public double getLatitude() {
        // Without a fix this returns 0, which is also a real latitude and longitude, so a 0 result
        // alone cannot signal absence; check isLocationAvailable first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("Location is off")
                .setMessage("Turn on location in the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings from the held activity; the snapshot
                        // in this helper is not updated when the user comes back.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
