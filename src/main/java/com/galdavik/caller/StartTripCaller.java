/*
 * Sends a Start_Trip SOAP call and turns the reply into a PhotoRequest. Callers set the trip,
 * vehicle and vehicle identifier type, then call startTrip. startTrip nests the session element
 * from createResult, adds the trip id, kilometers and trailer, wraps the request in a SOAP 1.1
 * envelope and calls the service through the base class. The reply's Success sets the status, an
 * Errors/Error element forces it to false and is passed to populateResult, and null is returned
 * when no reply arrives.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.PhotoRequest;
import com.galdavik.utility.LogUtility;

public class StartTripCaller extends BaseWebServiceCaller {
	private String elementName;
	private String tripId;
	private String vehicleId;
	private String identifierVehicleType;
	private org.ksoap2.serialization.SoapObject soapResponse;
	/**
	 * Tag used for the web service dumps that startTrip writes.
	 */
	private String tag = StartTripCaller.class.getSimpleName();

	public StartTripCaller()
	{
		soapAction = "http://galdavik.org/Start_Trip";
		elementName = "Start_Trip";
	}

	// Trailer element; the vehicle is identified by licence plate unless another type is set.
	private org.ksoap2.serialization.SoapObject buildTrailer()
	{
		// The trailer element reuses the Start_Trip element name.
		org.ksoap2.serialization.SoapObject trailer = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		trailer.addProperty("IdentifierVehicleType", getIdentifierVehicleType() != null ? getIdentifierVehicleType() : "LICENSE_PLATE");
		trailer.addProperty("Id", getVehicleId());
		Log.d("Start TripCaller", "TrailerId:"+getVehicleId());
		return trailer;
	}

	/**
	 * Sets the identifier type that buildTrailer sends; null keeps the LICENSE_PLATE default.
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
	protected org.ksoap2.serialization.SoapObject createResult()
	{
		// The session holds SessionID from getServiceName and PDADateTime from getClientVersion,
		// with a nested Position built from the base class's longitude and latitude.
		org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		session.addProperty("SessionID", getServiceName());
		session.addProperty("PDADateTime", getClientVersion());

		org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());

		session.addProperty("Position", position);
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
		response = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);
		response.addProperty("session", createResult());
		// tripId is added even when null, unlike kilometers and trailer, which are skipped when
		// null.
		response.addProperty("tripId", getTripId());

		if (getRetryCount() != null)
		{
			response.addProperty("kilometers", getRetryCount());
		}
		if (getVehicleId() != null)
		{
			response.addProperty("trailer", buildTrailer());
		}
		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()",
				response.toString());
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);

		envelope.setOutputSoapObject(response);

		PhotoRequest r = null;
		soapResponse = callWebServiceWithDefaultTimeout();
		if (soapResponse != null)
		{
			r = new PhotoRequest(soapResponse);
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
			appendTraceLog(StartTripCaller.class.getSimpleName(), "callServiceAndReturnResult()", "TripID:" + getTripId());
		}
		else
		{
			// A missing reply is also written to the web service dump, and r stays null.
			LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", "Soap object is null");
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		appendTraceLog("StartTripCaller", "callServiceAndReturnResult()", "TRIP_ID:" + tripId);
		return r;
	}
}
