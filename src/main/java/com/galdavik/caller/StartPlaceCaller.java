package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.ReportRequest;
import com.galdavik.utility.LogUtility;

/**
 * Sends a Start_Place SOAP request and maps the reply onto a ReportRequest.
 */
public class StartPlaceCaller extends BaseWebServiceCaller {
	private String elementName;
	private String vehicleId;
	private String identifierVehicleType;
	private String placeId;
	private boolean startActivity;
	private org.a.b.i soapResponse;

	public StartPlaceCaller()
	{
		soapAction = "http://galdavik.org/Start_Place";
		elementName = "Start_Place";
	}

	// Trailer element; the vehicle is identified by licence plate unless another type is set.
	private org.a.b.i buildTrailer()
	{
		org.a.b.i trailer = new org.a.b.i("http://galdavik.org", elementName);
		trailer.b("IdentifierVehicleType", getIdentifierVehicleType() != null ? getIdentifierVehicleType() : "LICENSE_PLATE");
		trailer.b("Id", getVehicleId());
		return trailer;
	}

	public void setStartActivity(boolean startActivity)
	{
		this.startActivity = startActivity;
	}

	/**
	 * Sets the type that buildTrailer sends as IdentifierVehicleType. Null falls back to
	 * LICENSE_PLATE.
	 */
	public void sizeOfZippedData2(String identifierVehicleType)
	{
		this.identifierVehicleType = identifierVehicleType;
	}

	public void setPlaceId(String stateId)
	{
		this.placeId = stateId;
	}

	public void setVehicleId(String vehicleId)
	{
		this.vehicleId = vehicleId;
	}

	@Override
	protected org.a.b.i createResult()
	{
		// The session element carries SessionID, PDADateTime and a nested Position, all read from
		// base-class getters.
		org.a.b.i session = new org.a.b.i("http://galdavik.org", elementName);
		session.b("SessionID", getServiceName());
		session.b("PDADateTime", getClientVersion());

		org.a.b.i position = new org.a.b.i("http://galdavik.org", "Position");
		position.b("Longitude", getLongitude());
		position.b("Latitude", getLatitude());

		session.b("Position", position);
		return session;
	}

	public boolean isStartActivity()
	{
		return startActivity;
	}

	public String getIdentifierVehicleType()
	{
		return identifierVehicleType;
	}

	public String getPlaceId()
	{
		return placeId;
	}

	public String getVehicleId()
	{
		return vehicleId;
	}

	public ReportRequest startPlace()
	{
		response = new org.a.b.i("http://galdavik.org", elementName);
		response.b("session", createResult());
		// placeId, kilometers and trailer are sent only when set. startActivity is always sent and
		// is false unless set.
		if (getPlaceId() != null)
		{
			response.b("placeId", getPlaceId());
		}
		if (getRetryCount() != null)
		{
			response.b("kilometers", getRetryCount());
		}
		if (getVehicleId() != null)
		{
			response.b("trailer", buildTrailer());
		}

		response.b("startActivity", Boolean.valueOf(isStartActivity()));
		LogUtility.log("StartPlaceCaller", "callServiceAndReturnResult()",
				response.toString());
		envelope = new org.a.b.k(110);
		envelope.a(response);

		// Stays null when no SOAP reply arrives, so callers must handle a null result.
		ReportRequest r = null;
		soapResponse = callWebServiceWithDefaultTimeout();
		if (soapResponse != null)
		{
			r = new ReportRequest(soapResponse);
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
			appendTraceLog(StartPlaceCaller.class.getSimpleName(), "callServiceAndReturnResult()", "PlaceID:" + getPlaceId());
		}
		else
		{
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		// Logged whether or not a reply arrived.
		appendTraceLog("StartPlaceCaller", "callServiceAndReturnResult()", "PLACEID:" + placeId);
		return r;
	}
}
