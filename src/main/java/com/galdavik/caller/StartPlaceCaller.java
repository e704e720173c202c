/*
 * Sends a Start_Place SOAP call and turns the reply into a ReportRequest. Callers set the place,
 * vehicle, vehicle identifier type and start-activity flag, then call startPlace. startPlace nests
 * the session element from createResult, adds whichever optional fields are set, wraps the request
 * in a SOAP 1.1 envelope and calls the service through the base class. A Success element in the
 * reply sets the status, while an Errors/Error element forces the status to false and is handed to
 * populateResult.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.ReportRequest;
import com.galdavik.utility.LogUtility;

public class StartPlaceCaller extends BaseWebServiceCaller {
	private String elementName;
	private String vehicleId;
	private String identifierVehicleType;
	private String placeId;
	private boolean startActivity;
	/**
	 * Holds the last reply received; it stays set after startPlace returns.
	 */
	private org.ksoap2.serialization.SoapObject soapResponse;

	public StartPlaceCaller()
	{
		soapAction = "http://galdavik.org/Start_Place";
		elementName = "Start_Place";
	}

	// Trailer element; the vehicle is identified by licence plate unless another type is set.
	private org.ksoap2.serialization.SoapObject buildTrailer()
	{
		// The trailer element reuses the Start_Place element name.
		org.ksoap2.serialization.SoapObject trailer = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		trailer.addProperty("IdentifierVehicleType", getIdentifierVehicleType() != null ? getIdentifierVehicleType() : "LICENSE_PLATE");
		trailer.addProperty("Id", getVehicleId());
		return trailer;
	}

	public void setStartActivity(boolean startActivity)
	{
		this.startActivity = startActivity;
	}

	/**
	 * Sets the identifier type that buildTrailer sends; null keeps the LICENSE_PLATE default.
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
	protected org.ksoap2.serialization.SoapObject createResult()
	{
		// The session carries SessionID from getServiceName, PDADateTime from getClientVersion,
		// and a Position child with the base class's longitude and latitude.
		org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		session.addProperty("SessionID", getServiceName());
		session.addProperty("PDADateTime", getClientVersion());

		org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());

		session.addProperty("Position", position);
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
		// A new request object is built on each call, so properties from an earlier call are not
		// carried over.
		response = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		response.addProperty("session", createResult());
		if (getPlaceId() != null)
		{
			response.addProperty("placeId", getPlaceId());
		}
		// kilometers comes from getRetryCount and, like placeId and trailer, is sent only when not
		// null.
		if (getRetryCount() != null)
		{
			response.addProperty("kilometers", getRetryCount());
		}
		if (getVehicleId() != null)
		{
			response.addProperty("trailer", buildTrailer());
		}

		// Always sent; it is false unless setStartActivity(true) was called.
		response.addProperty("startActivity", Boolean.valueOf(isStartActivity()));
		LogUtility.logWebserviceDump("StartPlaceCaller", "callServiceAndReturnResult()",
				response.toString());
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		ReportRequest r = null;
		soapResponse = callWebServiceWithDefaultTimeout();
		if (soapResponse != null)
		{
			r = new ReportRequest(soapResponse);
			if (soapResponse.hasProperty("Success"))
			{
				r.setStatus(soapResponse.getProperty("Success").toString());
			}
			// This check runs after the Success check, so an Error element overrides a Success of
			// true.
			if ((soapResponse.hasProperty("Errors"))
					&& (((org.ksoap2.serialization.SoapObject)soapResponse.getProperty("Errors")).hasProperty("Error")))
			{
				r.setStatus("false");
				populateResult((org.ksoap2.serialization.SoapObject)((org.ksoap2.serialization.SoapObject)soapResponse.getProperty("Errors")).getProperty("Error"), r);
			}
			appendTraceLog(StartPlaceCaller.class.getSimpleName(), "callServiceAndReturnResult()", "PlaceID:" + getPlaceId());
		}
		else
		{
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		appendTraceLog("StartPlaceCaller", "callServiceAndReturnResult()", "PLACEID:" + placeId);
		// Returns null when no reply came back; the trace line above is logged on both paths.
		return r;
	}
}
