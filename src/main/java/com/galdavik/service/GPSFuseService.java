package com.galdavik.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.galdavik.controller.FusedLocationController;
import com.galdavik.model.Visit;

public class GPSFuseService extends IntentService
{
    private String tag = getClass().getSimpleName();

    public GPSFuseService()
    {
        super("Fused Location");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the IntentService worker thread. Results that arrive after location updates were
        // stopped are dropped.
        if(!FusedLocationController.getInstance2(getApplicationContext()).isLocationUpdatesActive())
        {
            return;
        }


        // Intents without a location result are ignored.
        if (LocationResult.hasResult(intent)) {

            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                Location location = result.getLastLocation();
                GPSController.getInstance().setContext(getApplicationContext());
                GPSController.getInstance().onLocationUpdate(location, true);
                Log.i(tag, "GPS_TAG GPSFuseService onHandleIntent " + location);
            } else {
                // A result with no location still triggers a send, with an empty Visit.
                GPSController.getInstance().setContext(getApplicationContext());
                GPSController.getInstance().sendPositionToServer(false, new Visit());
                Log.i(tag, "GPS_TAG GPSFuseService onHandleIntent NO LOCATION in LocationResult object.");
            }
        }



    }
}
