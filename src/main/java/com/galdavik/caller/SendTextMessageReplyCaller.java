package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Quota;
import com.galdavik.utility.LogUtility;

/**
 * Sends a reply to an existing text message and returns a Quota. Its limit field carries the
 * returned TextMessageId.
 */
public class SendTextMessageReplyCaller extends BaseWebServiceCaller {
	private String elementName = "Send_TextMessageReply_v2";
	private String TAG = SendTextMessageReplyCaller.class.getSimpleName();

	private org.a.b.i response;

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
	protected org.a.b.i createResult() {
		org.a.b.i obj = null;
		obj = new org.a.b.i("http://galdavik.org", elementName);

		// populate the items
		obj.b("SessionID", getServiceName());
		obj.b("PDADateTime", getClientVersion());
		org.a.b.i obj_pos = null;
		obj_pos = new org.a.b.i("http://galdavik.org", "Position");
		obj_pos.b("Longitude", getLongitude());
		obj_pos.b("Latitude", getLatitude());
		obj.b("Position", obj_pos);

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
		request = new org.a.b.i("http://galdavik.org", elementName);

		// append the session
		request.b("session", createResult());

		// messageId is a long and is 0 when setMessageId was never called.
		request.b("textMessageId", getMessageId());

		// The text comes from sizeOfZippedData2 and is null if that was not called.
		request.b("message", getMessage());

		// prepare the envelope
		envelope = new org.a.b.k(110);
		envelope.a(request);

		LogUtility.logWebserviceDump(TAG, "callServiceAndReturnResult()", request.toString());

		// make the call
		Quota result = null;
		response = performCall();
		if (response != null) {
			// The TextMessageId goes through Integer.parseInt into the limit, so a value outside
			// int range throws NumberFormatException.
			result = new Quota(response);

			// retrieve the result
			if (response.d("Success"))
				result.setSuccess(response.c("Success").toString());

			// retrieve the text message id
			if (response.d("TextMessageId"))
				result.setLimit(Integer.parseInt(response.c("TextMessageId").toString()));

			// retrieve the errors
			if (response.d("Errors")) {
				org.a.b.i errors = (org.a.b.i) response.c("Errors");
				if (errors.d("Error")) {
					org.a.b.i item = (org.a.b.i) errors.c("Error");
					// retrieve the target error and status
					populateResult(item, result);
				}
			}
			appendTraceLog(SendTextMessageReplyCaller.class.getSimpleName(), "callServiceAndReturnResult()", "MessageID:" + getMessageId());

		} else {
			// something bad happened
			Log.d("Send Text Message Reply Caller", "Soap object is null");
			result = null;
		}
		// Null only when performCall gave null.
		return result;

	}
}
