package com.galdavik.config2;

import com.galdavik.enums.ServiceCommand;

/**
 * One trip, place or activity action waiting in TripActivity's queue for its worker thread.
 * actId is the trip or place id, gpsState the typed mileage (null when none), activityValue the
 * activity id and urlDirName the start time sent along with the state message (null for none).
 */
public class QueuedAction {

	public String actId;
	public String gpsState;
	public ServiceCommand action;
	public String activityValue;
	public String urlDirName;

	public QueuedAction(String actId, String gpsState, ServiceCommand action, String activityValue, String urlDirName) {
		this.actId = actId;
		this.gpsState = gpsState;
		this.action = action;
		this.activityValue = activityValue;
		this.urlDirName = urlDirName;
	}
}
