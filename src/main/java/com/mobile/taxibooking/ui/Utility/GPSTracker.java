package com.mobile.taxibooking.ui.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Device position from the GPS and network providers: the last known fix at creation, then
 * updates while this tracker is the one held in App.gps. Stays 0,0 until a fix is known.
 */
public class GPSTracker implements LocationListener {

    public static String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;

    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A location can be had when either provider is on; the permission is asked for separately.
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (ContextCompat.checkSelfPermission(context, mPermission) != PackageManager.PERMISSION_GRANTED) return;

        // Network first, so a GPS fix, when there is one, wins.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            locationManager.requestLocationUpdates(provider, 60000, 10, this);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings when no provider is on.
     */
    public void showSettingsAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // MainActivity makes a new tracker on every resume; an old one stops listening.
        if (App.getInstance().gps != this) {
            locationManager.removeUpdates(this);
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
