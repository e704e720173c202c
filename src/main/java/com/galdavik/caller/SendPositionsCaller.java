/*
 * Uploads a list of GPS positions through the SOAP Send_Positions operation and returns the reply
 * as a RetakeRequest. buildPositionsRequest turns the list given to setPositions into Position_v2
 * entries. sendPositions combines those entries with the session block from createResult and sends
 * them.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Coordinates2;
import com.galdavik.model.RetakeRequest;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.List;

public class SendPositionsCaller extends BaseWebServiceCaller {

	private final String tag = "SendBufferedGPSCoordCaller";
	private SoapObject soapResponse;
	private List<Coordinates2> positions;
	private String operationName;

	public SendPositionsCaller() {
		super();
		soapAction = "http://fleet.example/Send_Positions";
		operationName = "Send_Positions";
	}

	/**
	 * Each coordinate becomes one Position_v2 element with Lon, Lat and DT, where DT comes from
	 * the coordinate's label. All entries share the same element name inside Positions. For a null
	 * or empty list, the Positions element is left out and only the outer wrapper is sent.
	 */
	private SoapObject buildPositionsRequest() {
		SoapObject positionsRequest = new SoapObject("http://fleet.example", operationName);

		SoapObject positions = new SoapObject("http://fleet.example", "Positions");

		if (getPositions() != null && !getPositions().isEmpty()) {
			SoapObject myPosition;
			for (Coordinates2 coordinate : getPositions()) {
				myPosition = new SoapObject("http://fleet.example", "Position_v2");
				myPosition.addProperty("Lon", coordinate.getLongitude());
				myPosition.addProperty("Lat", coordinate.getLatitude());
				myPosition.addProperty("DT", coordinate.getLabel());
				positions.addProperty("Position_v2", myPosition);
			}

			positionsRequest.addProperty("Positions", positions);
		}

		return positionsRequest;
	}

	public void setPositions(List<Coordinates2> positions) {
		this.positions = positions;
	}

	/**
	 * Session block: SessionID from getServiceName(), PDADateTime from getClientVersion(), plus
	 * the device's current position, kept apart from the uploaded list.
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

	public List<Coordinates2> getPositions() {
		return positions;
	}

	/**
	 * Returns null when the call yields no response. The trace is written before the call, so it
	 * is logged whether or not a reply comes back.
	 */
	public RetakeRequest sendPositions() {
		RetakeRequest request = null;
		response = new SoapObject("http://fleet.example", operationName);
		response.addProperty("session", createResult());
		response.addProperty("positions", buildPositionsRequest());
		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());
		appendTraceLog(SendPositionsCaller.class.getSimpleName(),"callServiceAndReturnResult()","");

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		soapResponse = callWebServiceWithDefaultTimeout();

		if (soapResponse != null) {
			request = new RetakeRequest(soapResponse);

			// Status comes from Success and is forced to false when the reply carries an error;
			// populateResult then adds the error details.
			if (soapResponse.hasProperty("Success")) {
				request.setStatus(soapResponse.getProperty("Success").toString());
			}

			if (soapResponse.hasProperty("Errors") && ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				request.setStatus("false");
				SoapObject obResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResultItem, request);
			}
		} else {
			Log.d(tag, "Soap object is null");
		}
		return request;
	}

}
