package com.galdavik.caller;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import com.galdavik.model.SyncRequest;
import com.galdavik.utility.LogUtility;

/**
 * Sends one Stop_Place request with a place id and start date. The request is rebuilt on every
 * call.
 */
public class StopPlaceCaller extends BaseWebServiceCaller{

	private String elementName = "Stop_Place";
	private String placeId;
	private String startDate;
	private SoapObject response3;
	
	public StopPlaceCaller() {
		super();
		this.soapAction = "http://galdavik.org/Stop_Place";
	}

	/**
	 * @return the place id
	 */
	private String getPlaceId() {
		return placeId;
	}

	/**
	 * @param placeId
	 *            the place id to set
	 */
	public void sizeOfZippedData2(String placeId) {
		this.placeId = placeId;
	}

	/**
	 * @param startDate
	 *            the start date to set
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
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

	/**Returns the start date for the place
	 * @return the start date
	 */
	public String getStartDate() {
		return startDate;
	}
	/** Inform the service when the user stops on this place.
	 * @return the parsed result, or null when no response was received
	 */
	public SyncRequest callStopPlace() {

		response = new SoapObject("http://galdavik.org", elementName);

		response.addProperty("session", createResult());

		// placeId and startDate are added without a null check, unlike kilometers. They are
		// present even when unset.
		response.addProperty("placeId", getPlaceId());

		response.addProperty("startDate", getStartDate());

		// Here kilometers is added as the Integer object, not as a string.
		if (getRetryCount() != null)
			response.addProperty("kilometers", getRetryCount());

		LogUtility.logWebserviceDump(StopPlaceCaller.class.getSimpleName(),"callServiceAndReturnResult()", response.toString());
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		envelope.setOutputSoapObject(response);

		// Null means no response arrived. The method then returns null.
		response3 = callWebServiceWithDefaultTimeout();

		SyncRequest irequest = null;
		 if (response3 != null) {
			irequest = new SyncRequest(response3);

			// Success is copied only when present.
			if (response3.hasProperty("Success"))
				irequest.setStatus(response3.getProperty("Success").toString());

			if (response3.hasProperty("Errors")&& ((SoapObject) (response3.getProperty("Errors")))
					.hasProperty("Error")) {
				// Any Error child forces Success to "false", overriding the value read above. This
				// step must therefore come after that read.
				irequest.setStatus("false");
				SoapObject errors = (SoapObject) ((SoapObject) (response3
						.getProperty("Errors"))).getProperty("Error");
				populateResult(errors, irequest);
			}
			logInfo(StopPlaceCaller.class.getSimpleName(),
					"callServiceAndReturnResult()", "PlaceID:"
							+ getPlaceId());
		} else {
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		return  irequest;
	}	
}
