/*
 * Sends a reply to an existing text message through the Send_TextMessageReply_v2 SOAP operation
 * and returns the reply as a Quota. Callers set the message id with setMessageId and the text with
 * sizeOfZippedData2. callService then places the session block, the id and the text directly on
 * the request with no wrapper element, sends it as SOAP 1.1 via performCall, and copies Success,
 * TextMessageId and an Error element, when present, into the Quota.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Quota;
import com.galdavik.utility.LogUtility;

public class SendTextMessageReplyCaller extends BaseWebServiceCaller {
	private String elementName = "Send_TextMessageReply_v2";
	private String TAG = SendTextMessageReplyCaller.class.getSimpleName();

	private org.ksoap2.serialization.SoapObject response;

	/**
	 * Sent as textMessageId, and as a long field it is 0 if setMessageId was never called.
	 */
	private long messageId;
	private String message;

	public SendTextMessageReplyCaller() {
		methodName = "http://galdavik.org/Send_TextMessageReply_v2";
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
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

	public long getMessageId() {
		return messageId;
	}

	public String getMessage() {
		return message;
	}

	public Quota callService() {

		// form the top-level element
		request = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// append the session
		request.addProperty("session", createResult());

		// The id and text go straight onto the request instead of into a nested element.
		request.addProperty("textMessageId", getMessageId());

		request.addProperty("message", getMessage());

		// prepare the envelope
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		LogUtility.logWebserviceDump(TAG, "callServiceAndReturnResult()", request.toString());

		// make the call
		Quota result = null;
		response = performCall();
		if (response != null) {
			// A TextMessageId in the reply is parsed with Integer.parseInt and stored as the
			// Quota's limit, so a non-numeric or out-of-int-range value throws
			// NumberFormatException.
			result = new Quota(response);

			// retrieve the result
			if (response.hasProperty("Success"))
				result.setStatus(response.getProperty("Success").toString());

			// retrieve the text message id
			if (response.hasProperty("TextMessageId"))
				result.setLimit(Integer.parseInt(response.getProperty("TextMessageId").toString()));

			// retrieve the errors
			if (response.hasProperty("Errors")) {
				// Errors must hold a SoapObject, or this cast throws ClassCastException.
				org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) response.getProperty("Errors");
				if (errors.hasProperty("Error")) {
					org.ksoap2.serialization.SoapObject item = (org.ksoap2.serialization.SoapObject) errors.getProperty("Error");
					// retrieve the target error and status
					populateResult(item, result);
				}
			}
			// The trace entry records the id of the message being answered.
			appendTraceLog(SendTextMessageReplyCaller.class.getSimpleName(), "callServiceAndReturnResult()", "MessageID:" + getMessageId());

		} else {
			// something bad happened
			Log.d("Send Text Message Reply Caller", "Soap object is null");
			// Callers get null when performCall returned no response.
			result = null;
		}
		return result;

	}
}
