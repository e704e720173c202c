package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.AuthRequest;
import com.galdavik.utility.LogUtility;

/**
 * Starts an activity by id. The trailer and place elements are sent only when their ids are set,
 * and kilometers only when the retry count is non-null.
 */
public class StartActivityCaller extends BaseWebServiceCaller {
	private org.ksoap2.serialization.SoapObject response;
	private String elementName;
	private long activityId;
	private String trailerId;
	private String placeId, vehicleType;

	public StartActivityCaller() {
		methodName = "http://galdavik.org/Start_Activity";
		elementName = "Start_Activity";
	}

	// method that creates the activity element for the request
	private org.ksoap2.serialization.SoapObject buildActivity() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		// populate the items
		obj.addProperty("ID", getActivityId());
		return obj;
	}

	// method that creates the trailer element for the request
	private org.ksoap2.serialization.SoapObject buildTrailer() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		// populate the items
		obj.addProperty("IdentifierVehicleType", (getVehicleType() != null) ? getVehicleType() : "LICENSE_PLATE");
		obj.addProperty("Id", getTrailerId());
		return obj;
	}

	// method that creates the place element for the request
	private org.ksoap2.serialization.SoapObject buildPlace() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		// populate the items
		obj.addProperty("placeId", getPlaceId());
		return obj;
	}

	// method that sets the activity parameter
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	/**
	 * Stores the vehicle type. It is read only when a trailer id is set.
	 */
	public void sizeOfZippedData2(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	// method that sets the trailer parameter
	public void setTrailerId(String trailerId) {
		this.trailerId = trailerId;
	}

	// method that sets the place parameter used to track the event place id
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	@Override
	protected org.ksoap2.serialization.SoapObject createResult() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// populate the items
		obj.addProperty("SessionID", getServiceName());
		obj.addProperty("PDADateTime", getClientVersion());
		org.ksoap2.serialization.SoapObject obj_pos = null;
		obj_pos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Position");
		obj_pos.addProperty("Longitude", getLongitude());
		obj_pos.addProperty("Latitude", getLatitude());
		obj.addProperty("Position", obj_pos);

		return obj;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public long getActivityId() {
		return activityId;
	}

	public String getTrailerId() {
		return trailerId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public AuthRequest callService() {
		// form the top-level element
		AuthRequest resultObject = null;
		// The kilometers value is the retry count as a decimal string. The trailer and place
		// elements are skipped when their ids are null, so the server gets no empty placeholders
		// for them.
		request = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// append the session
		request.addProperty("session", createResult());

		// add the activity
		request.addProperty("activity", buildActivity());

		// add the kilometers
		if (getRetryCount() != null)
			request.addProperty("kilometers", String.valueOf(getRetryCount()));

		// add the trailer id
		if (getTrailerId() != null)
			request.addProperty("trailer", buildTrailer());

		// add the placeId
		if (getPlaceId() != null)
			request.addProperty("placeId", buildPlace());

		// log the request
		LogUtility.logWebserviceDump("Start Activity Caller", "callServiceAndReturnResult()", request.toString());

		// prepare the envelope
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// make the call
		response = performCall();
		if (response != null) {
			resultObject = new AuthRequest(response);
			// retrieve the result
			if (response.hasProperty("Success"))
				resultObject.setStatus(response.getProperty("Success").toString());

			// retrieve the errors
			if (response.hasProperty("Errors")) {
				org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) response.getProperty("Errors");
				if (errors.hasProperty("Error")) {
					org.ksoap2.serialization.SoapObject item = (org.ksoap2.serialization.SoapObject) errors.getProperty("Error");
					// retrieve the target error and status
					populateResult(item, resultObject);
				}
			}
			appendTraceLog(StartActivityCaller.class.getSimpleName(), "callServiceAndReturnResult()", "ActivityID:" + getActivityId());
		} else {
			// something bad happened
			LogUtility.logWebserviceDump("Start Activity Caller", "callServiceAndReturnResult()",
					"Soap object is null");
			Log.d("Start Activity Caller", "Soap object is null");
			resultObject = null;
		}
		// Null only when performCall gave null; otherwise an AuthRequest is returned even when it
		// holds errors.
		return resultObject;
	}
}
