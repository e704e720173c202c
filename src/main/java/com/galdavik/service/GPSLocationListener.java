/*
 * Receives location updates and hands only the first fix after each rearm to GPSController, with
 * result false, then asks the controller to stop GPSService; later fixes only replace
 * lastLocation. GPSThread rearms it before switching to the network provider and at the end of
 * each run.
 */
package com.galdavik.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class GPSLocationListener implements LocationListener
{
	private String tag = getClass().getSimpleName();
	private Location lastLocation;
	private boolean waitingForFix = true;
	private GPSService service;
	private GPSController controller;
	
	public GPSLocationListener(GPSService service){
		this.service = service;
	}

	public void processLocation(){
		Log.i("GPS_MANAGER", "onLocationTimeEnds Called for further process with mGpsController.onLocationUpdate, Thread : " + Thread.currentThread().getName());
		controller = GPSController.getInstance();
		controller.setContext(service);
		controller.onLocationUpdate(lastLocation, false);
		controller.stopGpsService();
	}
	
	public synchronized void rearm()
	{
		waitingForFix = true;
	}
	
	@Override
	public void onLocationChanged(Location loc)
	{
		Log.i("GPS_MANAGER", "GPS_TAG GPSLocationListener onLocationChanged " + loc);
		lastLocation = loc;
		// The flag is read and cleared under this object's lock, so two callbacks that arrive
		// together cannot both act as the first fix.
		boolean firstFix;
		synchronized (this)
		{
			firstFix = waitingForFix;
			waitingForFix = false;
		}
		if (firstFix)
		{
			processLocation();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
