/*
 * Runs one location attempt each time the thread runs. It gives GPSController a fresh
 * GPSLocationListener and the system LocationManager, requests GPS updates on a helper thread, and
 * waits up to intervalSeconds. If GPSController.locationFound is still false, it stops that
 * helper, rearms the listener and tries the network provider the same way; if the service is still
 * running and no location was found, it reports a failed fix through sendPositionToServer. In
 * manual mode no updates are requested and the listener is only removed. Every path ends by
 * stopping the helper thread, removing the listener and rearming it.
 */
package com.galdavik.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.galdavik.model.Visit;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;

/**
 *
 * Thread which Handles GPS Coordinates and update to server on regular interval
 */
public class GPSThread extends Thread
{

	/**
	 * Seconds used both as the provider's minimum update time and as the wait for each provider.
	 */
	private int intervalSeconds;
	private GPSLocationListener listener;
	private LocationManager locationManager;
	private GPSController controller;
	private GPSService service;
	/**
	 * Set through setManual before the thread starts; when true, no provider is started.
	 */
	private boolean manual;

	public GPSThread(GPSService service, int intervalSeconds) {
		this.service = service;
		this.intervalSeconds = intervalSeconds;
		controller = GPSController.getInstance();
		controller.setContext(service);
	}

	/**
	 * requestLocationUpdates without a Looper argument delivers callbacks on the calling thread's
	 * Looper, so each provider gets its own thread that prepares one and loops. The minimum time
	 * between updates is the interval, and the minimum distance is 0. Interrupting the thread
	 * also quits its Looper, since loop() does not return on an interrupt.
	 */
	private Thread startLocationThread(final String provider, final LocationManager locationManager, final GPSLocationListener listener) {
		Thread t = new Thread() {
			private volatile Looper looper;

			@Override
			public void run() {
				Looper.prepare();
				looper = Looper.myLooper();
				locationManager.requestLocationUpdates(provider, intervalSeconds * 1000L, 0.0f, listener);
				Looper.loop();
			}

			@Override
			public void interrupt() {
				if (looper != null) {
					looper.quit();
				}
				super.interrupt();
			}
		};
		t.start();
		return t;
	}

	/**
	 * Blocks this thread for up to the given seconds on its own monitor; an interrupt is logged
	 * and ends the wait early. The inner synchronized block re-enters the same lock.
	 */
	private void waitForUpdates2(int seconds) {
		Log.d("GPSThread","waitForUpdates()");
	    synchronized (this)
	    {
	      try
	      {
	        synchronized (this) {
	          wait(seconds * 1000);
	        }
	      }
	      catch (InterruptedException e)
	      {
	    	Log.e("GPSThread","InterruptedException");
	    	Log.e("GPSThread",Log.getStackTraceString(e));
	      }
	    }
	}


	@Override
	public void run() {
		// Cleared first; sendPositionToServer sets it from this run's fixes, and the checks below
		// read it after each wait.
		GPSController.locationFound = false;
		Log.d("GPSThread","Starting GPSThread.run(), setting GPSController.locationFound to false!");
		listener = new GPSLocationListener(service);
		controller.setLocationListener(listener);
		locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		controller.setLocationManager(locationManager);
		controller.setInterval(intervalSeconds * 1000L);

		Thread thread = null;

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d("GPSThread","Trying to get co-ordinates from GPS Provider!");
			if (!manual) {
				LogUtility.logDebug(LogType.GENERAL,"GPS_PROVIDER Started the thread to get location updates!", "GPS_MANAGER");
				thread = startLocationThread(LocationManager.GPS_PROVIDER, locationManager, listener);
				Log.d("Application Constants","onLocationChanged Wait" + " Start Thread with GPS_PROVIDER ");
				waitForUpdates2(intervalSeconds);
				Log.d("Application Constants","onLocationChanged Wait" + " End Thread with GPS_PROVIDER ");
			} else {
				locationManager.removeUpdates(listener);
			}
			Log.d("GPSThread","Exiting from GPS_PROVIDER");
		}

		// Falls back to the network provider when the GPS wait gave no successful send, including
		// when GPS is disabled.
		if (!GPSController.locationFound) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.d("GPSThread","Trying to get co-ordinates from NETWORK PROVIDER!");

				if (!manual) {
					if (thread != null){
						// Stops the GPS helper thread and its Looper before the network helper
						// starts; rearm lets the first network fix be processed even if a GPS fix
						// already cleared the flag.
						thread.interrupt();
					}
					listener.rearm(); //making the listener ready to process location again
					LogUtility.logDebug(LogType.GENERAL,"NETWORK_PROVIDER Started the thread to get location updates!", "GPS_MANAGER");
					thread = startLocationThread(LocationManager.NETWORK_PROVIDER, locationManager, listener);
					Log.d("Application Constants","onLocationChanged Wait" + " Start Thread with NETWORK_PROVIDER ");
					waitForUpdates2(intervalSeconds);
					Log.d("Application Constants","onLocationChanged Wait" + " End Thread with NETWORK_PROVIDER ");

					if (!GPSService.isStopped()) {
						LogUtility.logDebug(LogType.GENERAL,"NETWORK_PROVIDER" + " wait ends Updates Manual!", "GPS_MANAGER");

						// With no fix from either provider, the failure path runs, which can
						// switch driving to standstill after five minutes without a good position.
						if(!GPSController.locationFound) {
							Log.d("Application Constants","No location found, calling onLocationChanged(false,..) directly");
							controller.sendPositionToServer(false, new Visit());
						}
					}

				} else {
					locationManager.removeUpdates(listener);
				}
				Log.d("GPSThread","Exiting from NETWORK_PROVIDER");
			}
		} else {
			if (!manual) {
				LogUtility.logDebug(LogType.GENERAL,"GPS PROVIDER wait ends Updates Manual!"+GPSController.locationFound, "GPS_MANAGER");
				Log.d("GPSThread","locationFound was true from GPS, but still calling onLocationTimeEnds()???");
				// After a successful GPS send, the listener processes its last location again, and
				// this also stops GPSService through the controller.
				listener.processLocation();
			}
		}

		if (thread != null)
			thread.interrupt();

		Log.d("Application Constants","Exiting GPSThread.run(), NOT calling onLocationChanged(false,..), location Found = " + GPSController.locationFound);
		// This cleanup runs on every path, manual or not.
		locationManager.removeUpdates(listener);

		listener.rearm(); //rearm again for next update
		LogUtility.logDebug(LogType.GENERAL,"Thread end", "GPS_MANAGER");
	}

	public void setManual(boolean manual){ this.manual = manual; }

}
