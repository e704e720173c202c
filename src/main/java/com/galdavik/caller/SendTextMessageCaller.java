/*
 * Sends a free-text message to the Send_TextMessage_v2 SOAP operation and returns the reply as a
 * Counter. The text is stored through sizeOfZippedData2, and callService then builds a request
 * with a session block (SessionID, PDADateTime, Position) and a textMessage block. The request
 * goes out as a SOAP 1.1 envelope through performCall, and Success, TextMessageId and an Error
 * element, when present, are copied into the Counter.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Counter;
import com.galdavik.utility.LogUtility;

public class SendTextMessageCaller extends BaseWebServiceCaller {
	private String elementName = "Send_TextMessage_v2";
	private org.ksoap2.serialization.SoapObject response;
	private String message; 

	// class constructor
	public SendTextMessageCaller() {
		methodName = "http://galdavik.org/Send_TextMessage_v2";
	}

	private org.ksoap2.serialization.SoapObject buildTextMessage() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// populate the items
		obj.addProperty("Message", getMessage());
		// ReadConfirmation and ReadDeadlineDate are always sent as null properties.
		obj.addProperty("ReadConfirmation", null);
		obj.addProperty("ReadDeadlineDate", null);
		return obj;
	}	
 
	public void sizeOfZippedData2(String message) {
		this.message = message;
	}

	@Override
	protected org.ksoap2.serialization.SoapObject createResult() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// populate the items
		obj.addProperty("SessionID", getServiceName());
		obj.addProperty("PDADateTime", getClientVersion());
		org.ksoap2.serialization.SoapObject obj_pos = null;
		obj_pos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Position");
		obj_pos.addProperty("Longitude", getLongitude());
		obj_pos.addProperty("Latitude", getLatitude());
		obj.addProperty("Position", obj_pos);

		return obj;
	}

	public String getMessage() {
		return message;
	}

	public Counter callService() {

		// form the top-level element
		request = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// append the session
		request.addProperty("session", createResult());

		// add the text message
		request.addProperty("textMessage", buildTextMessage());

		// log the request
		LogUtility.logWebserviceDump("SendTextMessageCaller", "callServiceAndReturnResult()", request.toString());

		// prepare the envelope
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// make the call
		Counter result = null;
		response = performCall();
		if (response != null) {
			// A TextMessageId in the reply becomes the Counter's count through Integer.parseInt,
			// which throws an uncaught NumberFormatException for text that is not a decimal int.
			result = new Counter(response);
			LogUtility.logWebserviceDump("SendTextMessageCaller", "callServiceAndReturnResult()", "Result:"+result.toString());

			// retrieve the result
			if (response.hasProperty("Success"))
				result.setStatus(response.getProperty("Success").toString());

			// retrieve the text message id
			if (response.hasProperty("TextMessageId"))
				result.setCount(Integer.parseInt(response.getProperty("TextMessageId").toString()));


			// retrieve the errors
			if (response.hasProperty("Errors") && ((org.ksoap2.serialization.SoapObject) response.getProperty("Errors")).hasProperty("Error")) {
				// Errors is cast in both the condition and here, and a non-SoapObject value throws
				// ClassCastException.
				org.ksoap2.serialization.SoapObject item = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) response.getProperty("Errors")).getProperty("Error");
				// retrieve the target error and status
				populateResult(item, result);
			} else {
				// This branch runs whenever the reply has no Error element, successful replies
				// included, and the response is non-null at this point.
				LogUtility.logWebserviceDump("SendTextMessageCaller", "callServiceAndReturnResult()", "Soap object is null");
				Log.d("SendTextMessageCaller","Soap object is null"); 
			}
			// The trace entry records the text that was sent.
			appendTraceLog(SendTextMessageCaller.class.getSimpleName(), "callServiceAndReturnResult()", "TextMessage:" + getMessage());
		} else {
			// something bad happened
			result = null;
		}
		// Null when performCall returned no response.
		return result;
	}

}
