/*
 * Reports a pause at a place to the SOAP service and returns the reply as a Task. sendPausePlace
 * sends the session block and the place ID set through setPlaceId. When getRetryCount() is not
 * null, it also sends that value as kilometers.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Task;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PausePlaceCaller extends BaseWebServiceCaller {

	private String placeId;
	private SoapObject soapResponse;
	private final String tag = "PausePlaceCaller";
	private String operationName;

	public PausePlaceCaller() {
		super();
		soapAction = "http://fleet.example/Pause_Place";
		operationName = "Pause_Place";
	}

	private String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	/**
	 * Session block: SessionID from getServiceName(), PDADateTime from getClientVersion(), plus
	 * the current position.
	 */
	@Override
	protected SoapObject createResult() {
		SoapObject session = new SoapObject("http://fleet.example", operationName);

		session.addProperty("SessionID", getServiceName());
		session.addProperty("PDADateTime", getClientVersion());

		SoapObject position = new SoapObject("http://fleet.example", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());

		session.addProperty("Position", position);

		return session;
	}

	/**
	 * Returns null when the call yields no response. Status comes from Success and is then forced
	 * to false when the reply carries an error, so an error always overrides Success.
	 */
	public Task sendPausePlace() {
		Task task = null;
		response = new SoapObject("http://fleet.example", operationName);
		response.addProperty("session", createResult());
		response.addProperty("placeId", getPlaceId());

		// kilometers is left out of the request entirely when getRetryCount() is null.
		if (getRetryCount() != null) {

			response.addProperty("kilometers", getRetryCount());
		}
		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		soapResponse = callWebServiceWithDefaultTimeout();
		if (soapResponse != null) {
			task = new Task(soapResponse);

			if (soapResponse.hasProperty("Success")) {
				task.setStatus(soapResponse.getProperty("Success").toString());
			}

			if (soapResponse.hasProperty("Errors") && ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				task.setStatus("false");
				SoapObject obResult_ResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResult_ResultItem, task);
			}
			// Traced only when a reply came back.
			appendTraceLog(PausePlaceCaller.class.getSimpleName(),"callServiceAndReturnResult()", "PlaceID:"+ getPlaceId());
		} else {
			Log.d("Read Text Message Caller", "Soap object is null");
		}

		return task;

	}
}
