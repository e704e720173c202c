/*
 * Sends one text-message ID to the SOAP Read_TextMessage operation and returns the reply as a
 * ScanRequest. Callers set the message ID first, and readMessage sends it with the session block
 * from createResult.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.ScanRequest;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ReadTextMessageCaller extends BaseWebServiceCaller {

	/**
	 * Defaults to 0 when setMessageId is not called, and 0 is then sent as the ID.
	 */
	private long messageId;
	private SoapObject soapResponse;
	private String tag = ReadTextMessageCaller.class.getSimpleName();
	private String operationName = "Read_TextMessage";

	public ReadTextMessageCaller() {
		super();
		soapAction = "http://fleet.example/" + operationName;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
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

	public long getMessageId() {
		return messageId;
	}

	/**
	 * Returns null when the call yields no response. Status comes from Success. Server errors are
	 * passed to populateResult without this method forcing status to false, unlike
	 * PausePlaceCaller.
	 */
	public ScanRequest readMessage() {
		ScanRequest scanRequest = null;
		response = new SoapObject("http://fleet.example", operationName);
		response.addProperty("session", createResult());
		response.addProperty("textMessageId", getMessageId());

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());
		soapResponse = callWebServiceWithDefaultTimeout();
		if (soapResponse != null) {
			scanRequest = new ScanRequest(soapResponse);

			if (soapResponse.hasProperty("Success")) {
				scanRequest.setStatus(soapResponse.getProperty("Success").toString());
			}

			if (soapResponse.hasProperty("Errors") && ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				SoapObject obResult_ResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResult_ResultItem, scanRequest);
			}

			// The trace records which message ID was sent.
			appendTraceLog(ReadTextMessageCaller.class.getSimpleName(),"callServiceAndReturnResult()", "MessageID:"+getMessageId());
		} else {
			Log.d("Read Text Message Caller", "Soap object is null");
		}
		return scanRequest;

	}

}
