/*
 * Wraps one FusedLocationProviderClient in a lazily created singleton that registers and removes
 * location updates, which are delivered to GPSFuseService through a PendingIntent. The first
 * getInstance2 call builds the client, the intent and the PendingIntent from its context, and
 * later calls return that instance and ignore their context. locationUpdatesActive records whether
 * a request is registered, and startLocationUpdates uses it to remove the previous request before
 * adding a new one.
 */
package com.galdavik.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galdavik.service.GPSFuseService;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;

public class FusedLocationController {
    private static final String TAG = "FusedLocationController";


    private boolean locationUpdatesActive = false;

    private static Intent locationIntent;
    private static PendingIntent locationPendingIntent;

    /**
     * volatile, so the double-checked locking in getInstance2 publishes a fully built instance to
     * other threads.
     */
    private static volatile FusedLocationController instance = null;
    private static FusedLocationProviderClient fusedLocationClient;
    private Context context;

    private LocationRequest locationRequest;

    private FusedLocationController() {
    }

    private FusedLocationController(Context context) {
        this.context = context;
        locationIntent = new Intent(this.context, GPSFuseService.class);
        // FLAG_MUTABLE because the fused provider adds the location result to this intent when it
        // delivers an update.
        locationPendingIntent = PendingIntent.getService(this.context, 1, locationIntent, PendingIntent.FLAG_MUTABLE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
        LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  FusedLocationController() constructor called, Completed.");
    }

    public static FusedLocationController getInstance2(Context context) {
        FusedLocationController result = instance;
        if (null == result) {
            synchronized (FusedLocationController.class) {
                result = instance;
                if (null == result) {
                    instance = result = new FusedLocationController(context);
                    LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  getInstance() called, Created new Instance.");

                }
            }
        }
        return result;
    }

    public void stopLocationUpdates2() {

        try {
            fusedLocationClient.removeLocationUpdates(locationPendingIntent);
            // Cleared only after the removal succeeds. On SecurityException the flag keeps its
            // previous value.
            locationUpdatesActive = false;
            LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  stopLocationUpdates() called, Remove location updates for Pending Intent");
        } catch (SecurityException se) {
            LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  stopLocationUpdates() called, Lost location permission. Could not request updates." + se);
        }
    }


    public void startLocationUpdates(long intervalTime) {
        Log.d(TAG, "GPS_TAG intervalTime " + intervalTime);
        locationRequest = new LocationRequest();
        // The interval and the fastest interval are both intervalTime in milliseconds, so updates
        // arrive no faster than that, and only after the device has moved at least 1.5 meters.
        locationRequest.setInterval(intervalTime);
        locationRequest.setFastestInterval(intervalTime);
        locationRequest.setSmallestDisplacement(1.5f);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // Any earlier request is removed first, so the new LocationRequest replaces it.
            if (locationUpdatesActive) {
                stopLocationUpdates2();
            }
            fusedLocationClient.requestLocationUpdates(locationRequest, locationPendingIntent);
            // Set only when requestLocationUpdates returns without throwing. A caught exception
            // leaves the flag false if a request was just removed, and unchanged otherwise.
            locationUpdatesActive = true;
            LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  startLocationServices() called, Register location update request at " + intervalTime + " Interval.");
        } catch (SecurityException se) {
            LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  startLocationServices() called, Lost location permission. Could not request updates." + se);
        } catch (Exception e) {
            LogUtility.logDebug(LogType.GENERAL, TAG, "GPS_TAG  startLocationServices() called, Exception" + e);
        }
    }


    public boolean isLocationUpdatesActive() {
        return locationUpdatesActive;
    }
}
