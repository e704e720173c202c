/*
 * Fetches the outbox text messages from the SOAP service and maps the reply into a RouteSegment
 * holding one Record per message. Callers set the Treated filter and the last known modification
 * ID before calling fetchOutbox. fetchOutbox sends those values with the session block from
 * createResult. It then reads back the messages, the dispatcher who handled each one, and the
 * highest modification ID.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Record;
import com.galdavik.model.RouteSegment;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.ArrayList;
import java.util.List;

public class GetOutboxCaller extends BaseWebServiceCaller {

	private String tag = GetOutboxCaller.class.getSimpleName();
	private SoapObject soapResponse;
	private String treated;
	private Long lastModificationId;
	private boolean hasError;
	private String operationName;

	public GetOutboxCaller() {
		super();
		soapAction = "http://fleet.example/Get_TextMessagesOutbox_v3";
		operationName = "Get_TextMessagesOutbox_v3";
	}

	/**
	 * Both filter values go out exactly as set, including null when a setter was not called.
	 */
	private SoapObject buildOutboxRequest() {
		SoapObject textmessagesoutbox = new SoapObject("http://fleet.example", operationName);
		textmessagesoutbox.addProperty("Treated", getTreated());
		textmessagesoutbox.addProperty("LastKnownModificationID", getLastModificationId());
		return textmessagesoutbox;
	}

	public void setLastModificationId(Long lastModificationId) {
		this.lastModificationId = lastModificationId;
	}

	public void setTreated(String treated) {
		this.treated = treated;
	}

	/**
	 * Session block: SessionID from getServiceName(), PDADateTime from getClientVersion(), plus
	 * the current position under Position.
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

	public String getTreated() {
		return treated;
	}

	public Long getLastModificationId() {
		return lastModificationId;
	}

	/**
	 * Returns null when the call yields no response. On a server error, the segment is filled by
	 * populateResult and returned without records. Otherwise the records and the segment ID are
	 * filled from the reply.
	 */
	public RouteSegment fetchOutbox() {
		hasError = false;
		RouteSegment segment = null;
		List<Record> records = new ArrayList<Record>();
		response = new SoapObject("http://fleet.example", operationName);
		response.addProperty("session", createResult());
		response.addProperty("textMessagesOutbox", buildOutboxRequest());

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());
		soapResponse = callWebServiceWithDefaultTimeout();

		if (soapResponse != null) {

			segment = new RouteSegment(soapResponse);

			if (soapResponse.hasProperty("Errors") && ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				SoapObject obResult_ResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResult_ResultItem, segment);
				hasError = true;
				Log.e("OutboxCaller", "Error occured while getting Outbox list");
			}

			if (!hasError) {

				if (soapResponse.hasProperty("TextMessages")
						&& !(soapResponse.getProperty("TextMessages").toString().equalsIgnoreCase("anyType{}"))) {
					SoapObject textMsgVec = (SoapObject) soapResponse.getProperty("TextMessages");

					// This loop has no catch. A missing property, or a TextMessageId that is not
					// an integer, throws out of fetchOutbox instead of skipping one message.
					for (int count = 0; count < textMsgVec.getPropertyCount(); count++) {
						SoapObject tmObj = (SoapObject) textMsgVec.getProperty(count);
						Record record = new Record();
						record.setSortKey(tmObj.getProperty("ArrivalDate").toString());
						record.appendBuffer(tmObj.getProperty("Message").toString());

						record.setRank(Integer.parseInt(tmObj.getProperty("TextMessageId").toString()));

						SoapObject dObj;
						// Count is 1 when the message names the dispatcher who treated it, and 0
						// otherwise. The dispatcher's last name goes to the label and the first
						// name to the code; an empty anyType{} name is stored as null.
						if (tmObj.hasProperty("TreatedDispatcher")) {
							dObj = (SoapObject) tmObj.getProperty("TreatedDispatcher");
							record.setCount(1);
							if (dObj.hasProperty("LastName") && dObj.getProperty("LastName").toString().equals("anyType{}")) {
								record.setLabel(null);
							} else {
								record.setLabel(dObj.getProperty("LastName").toString());
							}
							if (dObj.hasProperty("FirstName") && dObj.getProperty("FirstName").toString().equals("anyType{}")) {
								record.setCode(null);
							} else {
								record.setCode(dObj.getProperty("FirstName").toString());
							}
						} else {
							record.setCount(0);
						}
						record.setKind(tmObj.getProperty("ModificationId").toString());
						records.add(record);

						Log.d("Outbox Caller", "Outbox Message: " + count);
					}

					// Records are attached only when TextMessages is present and non-empty;
					// otherwise no stops are set here.
					segment.setStops(records);
				}


				// The segment ID carries MaximumModificationID from the reply.
				if (soapResponse.hasProperty("MaximumModificationID")
						&& soapResponse.getProperty("MaximumModificationID") != null) {
					segment.setSegmentId(Long.valueOf(soapResponse.getProperty(
							"MaximumModificationID").toString()));
				}
			}
			// Logged for every non-null reply, error or not, together with the modification ID
			// that was requested.
			appendTraceLog(GetOutboxCaller.class.getSimpleName(),
					"callServiceAndReturnResult()", (("LastModificationID:" + getLastModificationId())));
		}

		return segment;
	}
}
