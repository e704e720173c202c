/*
 * Sends a Stop_Trip SOAP request and turns the reply into a result object. callStopTrip builds the
 * request from createResult's session element plus an optional tripId and kilometers, stores it in
 * the inherited response and envelope fields, calls the service with the default timeout and maps
 * Success and Errors into a ConfigRequest. The retry-count accessors are overridden to hold the
 * kilometer value in this class, so the kilometers property is whatever was last passed to
 * setRetryCount.
 */
package com.galdavik.caller;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import com.galdavik.model.ConfigRequest;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

public class StopTripCaller extends BaseWebServiceCaller{

	private String elementName = "Stop_Trip";
	private String tripId;
	/**
	 * Backs the overridden retry-count accessors; while null, no kilometers property is sent.
	 */
	private Integer kilometers;
	private SoapObject response4;
	
	public StopTripCaller() {
		super();
		this.soapAction = "http://galdavik.org/Stop_Trip";
	}
	
	/**
	 * Sets the kilometers.
	 * 
	 * @param kilometers
	 *            the new kilometers
	 */
	@Override
	public void setRetryCount(Integer kilometers) {
		this.kilometers = kilometers;
	}
	
	/**
	 * Sets the vehicle-Trip.
	 * 
	 * @param tripId
	 *            the new trip
	 */
	public void sizeOfZippedData2(String tripId) {
		this.tripId = tripId;
	}

	/**
	 * Gets the kilometers.
	 * 
	 * @return the kilometers
	 */
	@Override
	public Integer getRetryCount() {
		return kilometers;
	}
	
	/**
	 * Builds the session element with the session id, PDA date/time and position.
	 */
	@Override
	protected SoapObject createResult() {

		// The session element reuses the Stop_Trip element name, with longitude and latitude
		// nested in a child Position element.
		SoapObject sessionSoapObject = new SoapObject(
				"http://galdavik.org", elementName);

		sessionSoapObject.addProperty("SessionID", getSessionId());
		sessionSoapObject.addProperty("PDADateTime", getPdaDateTime());
		SoapObject positionSoapObject = new SoapObject(
				"http://galdavik.org", "Position");
		positionSoapObject.addProperty("Longitude", getLongitude());
		positionSoapObject.addProperty("Latitude", getLatitude());
		sessionSoapObject.addProperty("Position", positionSoapObject);

		return sessionSoapObject;
	}

	/**
	 * @return the vehicle Trip
	 */
	public String getTripId() {
		return tripId;
	}

	/** Inform the service that the user stops the trip.
	 * @return the parsed result, or null when no response was received
	 */
	public Response callStopTrip() {

		response = new SoapObject("http://galdavik.org", elementName);

		response.addProperty("session", createResult());

		// A null trip id leaves tripId out of the request entirely.
		if (getTripId() != null)
			response.addProperty("tripId", getTripId());

		if (getRetryCount() != null)
			response.addProperty("kilometers", getRetryCount());

		LogUtility.logWebserviceDump(StopTripCaller.class.getSimpleName(),
				"callServiceAndReturnResult()", response.toString());
		// A new envelope is built on each call and carries the request just assembled.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		response4 = callWebServiceWithDefaultTimeout();
		ConfigRequest irequest = null;
		if (response4 != null) {
			irequest = new ConfigRequest(response4);

			if (response4.hasProperty("Success"))
				irequest.setStatus(response4.getProperty("Success").toString());

			// An Errors element holding an Error child sets the status to "false" after any
			// Success value, so a reply with Success true plus an Error ends up failed.
			if (response4.hasProperty("Errors")&& ((SoapObject) (response4.getProperty("Errors")))
					.hasProperty("Error")) {
				irequest.setStatus("false");
				SoapObject errors = (SoapObject) ((SoapObject) (response4
						.getProperty("Errors"))).getProperty("Error");
				populateResult(errors, irequest);
			}
			
			logInfo(StopTripCaller.class.getSimpleName(),
					"callServiceAndReturnResult()", "TripID:"
							+ getTripId());
		} else {
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		// Null here means no reply object came back.
		return irequest;
	}

}
