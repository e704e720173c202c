package com.galdavik.caller;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import com.galdavik.model.Response;
import com.galdavik.model.SignatureRequest;
import com.galdavik.utility.LogUtility;

/**
 * Sends one Stop_Activity request for the current activity id. The request and envelope are
 * rebuilt on every call, so setters take effect on the next call.
 */
public class StopActivityCaller extends BaseWebServiceCaller{

	private String elementName = "Stop_Activity";
	private long activityId;
	/** The information. */
	private String information;
	private SoapObject response2;
	
	public StopActivityCaller() {
		super();
		this.soapAction = "http://galdavik.org/Stop_Activity";
	}

	/**
	 * Builds the element that carries the activity id.
	 * 
	 * @return the activity element
	 */
	private SoapObject createActivity() {
		SoapObject activitySoapObject = new SoapObject(
				"http://galdavik.org", elementName);
		// The id is boxed to Long so the property holds an object. An id that was never set goes
		// out as 0.
		activitySoapObject.addProperty("ID", Long.valueOf(getActivityId()));
		return activitySoapObject;
	}
	
	/**
	 * Sets the activity id.
	 * 
	 * @param activityId
	 *            the new activity id
	 */
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	/**
	 * Sets the information.
	 * 
	 * @param information
	 *            the new information
	 */
	public void sizeOfZippedData2(String information) {
		this.information = information;
	}
	
	/**
	 * Builds the session element with the session id, PDA date/time and position.
	 */
	@Override
	protected SoapObject createResult() {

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
	 * Gets the information.
	 * 
	 * @return the information
	 */
	public String getInformation() {
		return information;
	}

	/**
	 * Gets the activity id.
	 * 
	 * @return the activity id
	 */
	public long getActivityId() {
		return activityId;
	}
	
	/** Calls Stop_Activity for the current activity.
	 * @return the parsed result, or null when no response was received
	 */
	public Response callStopActivity() {

		response = new SoapObject("http://galdavik.org", elementName);

		response.addProperty("session", createResult());

		response.addProperty("activity", createActivity());

		// An empty string counts as absent, so "information" is sent only when it has text.
		if (getInformation() != null && !getInformation().equals(""))
			response.addProperty("information", getInformation());

		// The getRetryCount value goes out as "kilometers", converted to its decimal string. For
		// example, 120 becomes "120". Null leaves the element out.
		if (getRetryCount() != null)
			response.addProperty("kilometers", String.valueOf(getRetryCount()));

		LogUtility.logWebserviceDump(StopActivityCaller.class.getSimpleName(),
				"callServiceAndReturnResult()", response.toString());
		
		// The request must be set as the envelope's output before the call below, which sends it.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		// Null means no response arrived. The method then returns null, so callers must check for
		// it.
		response2 = callWebServiceWithDefaultTimeout();
		
		SignatureRequest irequest = null;
		if (response2 != null) {
			irequest = new SignatureRequest(response2);
			// Success is copied only when present. Otherwise the result keeps whatever
			// SignatureRequest set up.
			if (response2.hasProperty("Success"))
				irequest.setStatus(response2.getProperty("Success").toString());

			// Errors are parsed only when Errors has an Error child. Success keeps the value the
			// service returned.
			if (response2.hasProperty("Errors")&& ((SoapObject) (response2.getProperty("Errors")))
					.hasProperty("Error")) {
				SoapObject errors = (SoapObject) ((SoapObject) (response2
						.getProperty("Errors"))).getProperty("Error");
				populateResult(errors, irequest);
			}
			logInfo(StopActivityCaller.class.getSimpleName(),
					"callServiceAndReturnResult()", "ActivityID:"
							+ getActivityId());
		} else {
			LogUtility.logWebserviceDump(
					StopActivityCaller.class.getSimpleName(),
					"callServiceAndReturnResult()", "Soap object is null");
			Log.i("Read Text Message Caller", "Soap object is null");
		}
		return irequest;
	}

}
