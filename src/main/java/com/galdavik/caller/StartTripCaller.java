package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.PhotoRequest;
import com.galdavik.utility.LogUtility;

/**
 * Sends a Start_Trip SOAP request and maps the reply onto a PhotoRequest.
 */
public class StartTripCaller extends BaseWebServiceCaller {
	private String elementName;
	private String tripId;
	private String vehicleId;
	private String identifierVehicleType;
	private org.a.b.i soapResponse;
	private String tag = StartTripCaller.class.getSimpleName();

	public StartTripCaller()
	{
		soapAction = "http://galdavik.org/Start_Trip";
		elementName = "Start_Trip";
	}

	// Trailer element; the vehicle is identified by licence plate unless another type is set.
	private org.a.b.i buildTrailer()
	{
		org.a.b.i trailer = new org.a.b.i("http://galdavik.org", elementName);
		trailer.b("IdentifierVehicleType", getIdentifierVehicleType() != null ? getIdentifierVehicleType() : "LICENSE_PLATE");
		trailer.b("Id", getVehicleId());
		Log.d("Start TripCaller", "TrailerId:"+getVehicleId());
		return trailer;
	}

	/**
	 * Sets the type that buildTrailer sends as IdentifierVehicleType. Null falls back to
	 * LICENSE_PLATE.
	 */
	public void sizeOfZippedData2(String identifierVehicleType)
	{
		this.identifierVehicleType = identifierVehicleType;
	}

	public void setTripId(String tripId)
	{
		this.tripId = tripId;
	}

	public void setVehicleId(String vehicleId)
	{
		this.vehicleId = vehicleId;
	}

	@Override
	protected org.a.b.i createResult()
	{
		org.a.b.i session = new org.a.b.i("http://galdavik.org", elementName);
		session.b("SessionID", getServiceName());
		session.b("PDADateTime", getClientVersion());

		org.a.b.i position = new org.a.b.i("http://galdavik.org", "Position");
		position.b("Longitude", getLongitude());
		position.b("Latitude", getLatitude());

		session.b("Position", position);
		return session;
	}

	public String getIdentifierVehicleType()
	{
		return identifierVehicleType;
	}

	public String getTripId()
	{
		return tripId;
	}

	public String getVehicleId()
	{
		return vehicleId;
	}

	public PhotoRequest startTrip()
	{
		response = new org.a.b.i("http://galdavik.org", elementName);
		response.b("session", createResult());
		// tripId is always added, even when null. Kilometers and trailer below are added only when
		// set.
		response.b("tripId", getTripId());

		if (getRetryCount() != null)
		{
			response.b("kilometers", getRetryCount());
		}
		if (getVehicleId() != null)
		{
			response.b("trailer", buildTrailer());
		}
		LogUtility.log(tag, "callServiceAndReturnResult()",
				response.toString());
		envelope = new org.a.b.k(110);

		envelope.a(response);

		// Stays null when no SOAP reply arrives, so callers must handle a null result.
		PhotoRequest r = null;
		soapResponse = callWebServiceWithDefaultTimeout();
		if (soapResponse != null)
		{
			r = new PhotoRequest(soapResponse);
			if (soapResponse.d("Success"))
			{
				r.setSuccess(soapResponse.c("Success").toString());
			}
			// An Error under Errors forces success to "false", overriding any Success value read
			// above, so this check must come second.
			if ((soapResponse.d("Errors"))
					&& (((org.a.b.i)soapResponse.c("Errors")).d("Error")))
			{
				r.setSuccess("false");
				populateResult((org.a.b.i)((org.a.b.i)soapResponse.c("Errors")).c("Error"), r);
			}
			appendTraceLog(StartTripCaller.class.getSimpleName(), "callServiceAndReturnResult()", "TripID:" + getTripId());
		}
		else
		{
			LogUtility.log(tag, "callServiceAndReturnResult()", "Soap object is null");
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		// Logged whether or not a reply arrived.
		appendTraceLog("StartTripCaller", "callServiceAndReturnResult()", "TRIP_ID:" + tripId);
		return r;
	}
}
