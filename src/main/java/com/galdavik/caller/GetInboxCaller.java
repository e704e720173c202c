/*
 * Fetches the driver's text-message inbox from the SOAP service and turns the reply into a Route2
 * whose stops are one Step per message. fetchInbox drives the flow: it combines the session block
 * from createResult with the filter from buildInboxRequest, sends the request and maps each
 * message in the reply. For an unread special message it gathers log files through
 * buildMessageFileInfos, filterFilesByDate and sizeOfZippedData2, then starts one SendLogDataTask
 * per chunk. Call setLastModificationId before fetchInbox to ask only for changes after a known
 * ID. The Context given to the constructor is passed to every upload task.
 */
package com.galdavik.caller;

import android.content.Context;
import android.util.Log;

import com.galdavik.constants.IntentKeys;
import com.galdavik.exception.SyncException;
import com.galdavik.model.LogRequest;
import com.galdavik.model.Route2;
import com.galdavik.model.Step;
import com.galdavik.service2.SendLogDataTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetInboxCaller extends BaseWebServiceCaller {

	private static final String TAG = GetInboxCaller.class.getSimpleName();
	private SoapObject soapResponse;
	private boolean hasError = false;
	Context context;
	/**
	 * Upload chunk length in characters, 256000. sizeOfZippedData2 cuts the joined log text into
	 * pieces of this length.
	 */
	private final long chunkSize = 256 * 1000;
	private final int maxCount = 8;

	private Long lastModificationId;
	private String operationName;

	public GetInboxCaller(Context context) {
		super();
		this.context = context;
		soapAction = "http://fleet.example/Get_TextMessagesInbox_v2";
		operationName = "Get_TextMessagesInbox_v2";

		Log.d("InboxCaller ", "Called.");

	}

	/**
	 * Keeps the files whose names start with an eight-character date inside the inclusive range
	 * start..end. Both bounds are parsed with IntentKeys.DATE_PATTERN. Returns null, not an empty
	 * array, when there are no files, when either bound yields null, or when nothing matches, so
	 * callers must null-check.
	 */
	private File[] filterFilesByDate(File[] files, String start, String end) {

		List<File> result = new ArrayList<>();
		String originalStartDate = start;
		String originalEndDate = end;
		Date fromDate = Utility.parseDateWithPattern(originalStartDate, IntentKeys.DATE_PATTERN);
		Date toDate = Utility.parseDateWithPattern(originalEndDate, IntentKeys.DATE_PATTERN);

		if (null == files || files.length <= 0 || null == fromDate || null == toDate) {
			return null;
		}

		for (File file : files) {
			// Only the first eight characters of the name are read as the date. A prefix that
			// yields a null date is skipped by the null check below.
			String dateString = file.getName().substring(0, 8);
			Log.i(TAG, "dateStr: " + dateString);
			Date current = Utility.parseDateWithPattern(dateString, IntentKeys.DATE_PATTERN);
			if ((current != null) && (current.compareTo(fromDate) >= 0) && (current.compareTo(toDate) <= 0)) {
				Log.i(TAG, "Date: " + current);
				result.add(file);
			}
		}

		return result.size() > 0 ? result.toArray(new File[result.size()]) : null;
	}

	/**
	 * Splits the text into consecutive slices of chunkSize characters, with the last slice
	 * shorter. For example, a 600000-character string gives slices of 256000, 256000 and 88000.
	 * Null or empty input gives an empty list, never null.
	 */
	private List<String> sizeOfZippedData2(String data) {
		List<String> list = new ArrayList<>();
		if (data != null && data.length() > 0) {
			int index = 0;
			while (index < data.length()) {
				list.add(data.substring(index, Math.min(index + (int) chunkSize, data.length())));
				index += chunkSize; // Need to do long to int conversion here
			}
		}
		return list;
	}

	/**
	 * Turns a special inbox message into upload requests. The message is parsed into a LogRequest,
	 * its files are narrowed to the requested date range, their contents are joined and split into
	 * chunks, and each chunk goes into its own copy of the parsed request. Returns an empty list
	 * when there are no files or none match.
	 */
	private List<LogRequest> buildMessageFileInfos(String path) {

		List<LogRequest> result = new ArrayList<>();
		LogRequest bean = Utility.parseSpecialInboxMessage2(path);
		// Missing bounds become empty strings, so filterFilesByDate always receives non-null text.
		String startDate = (bean.getFromDate() != null) ? bean.getFromDate() : "";
		String endDate = (bean.getToDate() != null) ? bean.getToDate() : "";
		File[] outputFiles = bean.getFiles();

		if (outputFiles != null && outputFiles.length > 0) {
			File[] filteredFiles = filterFilesByDate(outputFiles, startDate, endDate);
			if ((filteredFiles != null)) {
				StringBuilder dataReceived = Utility.readFilesToString(filteredFiles);
				List<String> data = sizeOfZippedData2(dataReceived.toString());
				if (data != null && data.size() > 0)
					for (String chunk : data) {

						try {
							// Each chunk gets its own copy, so the requests do not share one
							// message field. If copying fails, that chunk is left out and the
							// remaining chunks are still built.
							LogRequest copy = bean.copy();
							copy.setMessage(chunk);
							result.add(copy);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}

					}
			}
		}
		return result;
	}

	public void setLastModificationId(Long lastModificationId) {
		this.lastModificationId = lastModificationId;
	}

	/**
	 * Builds the session block sent with the request. SessionID comes from getServiceName() and
	 * PDADateTime from getClientVersion(). The current Longitude and Latitude are nested under
	 * Position.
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

	public Long getLastModificationId() {
		return lastModificationId;
	}

	/**
	 * Sends the inbox request and returns the Route2 built from the reply, or null when the call
	 * yields no response. On a server error, the route is filled by populateResult and returned
	 * without stops. Otherwise each message that passes the checks below becomes a Step; a bad
	 * message is logged and skipped without stopping the rest.
	 */
	public Route2 fetchInbox() {
		// Reset on every call, since the same instance may be reused.
		hasError = false;
		Route2 route = null;
		List<Step> stops = new ArrayList<Step>();
		response = new SoapObject("http://fleet.example", operationName);
		response.addProperty("session", createResult());
		response.addProperty("textMessagesInbox", buildInboxRequest());

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(TAG, "callServiceAndReturnResult()", response.toString());
		soapResponse = callWebServiceWithDefaultTimeout();

		if (soapResponse != null) {

			route = new Route2(soapResponse);

			// An empty Errors element prints as anyType{} in ksoap2, so it is not treated as an
			// error.
			if (soapResponse.hasProperty("Errors") && !(soapResponse.getProperty("Errors").toString().equalsIgnoreCase("anyType{}"))
					&& ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				SoapObject obResult_ResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResult_ResultItem, route);
				hasError = true;
				Log.e("InboxCaller", "Error occured while getting inbox list");
			}

			if (!hasError) {

				// The route ID is set to the reply's MaximumModificationID, and status becomes
				// true.
				if (soapResponse.hasProperty("MaximumModificationID")
						&& soapResponse.getProperty("MaximumModificationID") != null) {
					route.setStatus("true");
					route.setRouteId(Long.valueOf(soapResponse.getProperty("MaximumModificationID").toString()));
				}

				if (soapResponse.hasProperty("TextMessages")
						&& !(soapResponse.getProperty("TextMessages").toString().equalsIgnoreCase("anyType{}"))) {
					SoapObject textMsgVec = (SoapObject) soapResponse.getProperty("TextMessages");
					int count = 0;

					for (; count < textMsgVec.getPropertyCount(); count++) {
						try {
							SoapObject tmObj = (SoapObject) textMsgVec.getProperty(count);
							Step step = new Step();


							String arrivalDate=toSafeString(tmObj.getProperty("ArrivalDate"));

							// ArrivalDate and a non-zero TextMessageId are required. The
							// SyncException thrown otherwise is caught at the end of the loop
							// body, so only this message is dropped.
							if(!arrivalDate.equalsIgnoreCase("")){
							step.setCode(arrivalDate);
							}
							else
							{
								throw new SyncException("Compulosry Arrivaldate value is coming null from server");
							}

							step.setDescription(toSafeString(tmObj.getProperty("Message")));

							int messageId=parseIntOrZero(tmObj.getProperty("TextMessageId"));

							if(messageId!=0) {
								step.setSequence(messageId);
							}
							else{
								throw new SyncException("Compulosry MessageId = 0 coming from server");
							}

							step.setCompleted(toSafeString(tmObj.getProperty("Readed")));
							step.setTimestamp(parseLongOrZero(tmObj.getProperty("ModificationId")));

							String specialMessage;

							specialMessage = toSafeString(tmObj.getProperty("Message"));

							// An unread special message triggers sending the matching log files
							if (Utility.isSpecialInboxMessage(specialMessage) && toSafeString(tmObj.getProperty("Readed")).equals("false")) {
									step.setDescription(specialMessage);
									List<LogRequest> dataList = buildMessageFileInfos(specialMessage);
									if (dataList != null && dataList.size() > 0) {
										for (LogRequest logRequest : dataList) {
											Log.d("InboxCaller ", "LogSpecialMessageBean: getMessage: " + logRequest.getMessage() + logRequest.getMessage().getBytes().length);
											// Each chunk is sent by its own task, started here
											// while the rest of the inbox is still being parsed.
											new SendLogDataTask(logRequest, this.context).execute();
										}
									}
							} else {

								step.setDescription(specialMessage);
							}

							step.setCompleted(toSafeString(tmObj.getProperty("Readed")));
							step.setCode(arrivalDate);
							step.setSequence(messageId);
							step.setTimestamp(parseLongOrZero(tmObj.getProperty("ModificationId")));

							SoapObject dObj;

							// A dispatcher name that arrives as an empty element (anyType{}) is
							// stored as null rather than as that text.
							if (tmObj.hasProperty("Dispatcher")) {
								dObj = (SoapObject) tmObj.getProperty("Dispatcher");
								if (dObj.hasProperty("LastName") && toSafeString(dObj.getProperty("LastName")).equals("anyType{}")) {
									step.setNote(null);
								} else {
									step.setNote(dObj.getProperty("LastName").toString());
								}
								if (dObj.hasProperty("FirstName") && toSafeString(dObj.getProperty("FirstName")).equals("anyType{}")) {
									step.setLabel(null);
								} else {
									step.setLabel(dObj.getProperty("FirstName").toString());
								}
							}
							stops.add(step);
						} catch (Exception e) {
							Log.e("InboxCaller", "Invalid/Unexpected Message Properties which causes :" + e);

							LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "InboxCaller", "callServiceAndReturnResult()", e.getMessage());

						}
					}

				}
				// Status is true and the stops list is set even when TextMessages is empty or
				// every message was skipped. The trace logs the number of messages kept and the
				// modification ID that was requested, not the new maximum.
				route.setStatus("true");
				route.setStops(stops);
				appendTraceLog(TAG, "callServiceAndReturnResult()", "No of Messages:" + stops.size()
						+ "; Last Modification ID:" + getLastModificationId());
			}
		}

		return route;
	}

	/**
	 * With a known modification ID, the request asks for Read=false and passes that ID as
	 * LastKnownModificationID. Without one, both fields are sent as null.
	 */
	protected SoapObject buildInboxRequest() {
		SoapObject textmessagesinbox = new SoapObject("http://fleet.example", operationName);

		Long lastModifcationId = null;

		if (getLastModificationId() != null) {
			textmessagesinbox.addProperty("Read", false);
			lastModifcationId = getLastModificationId();
		} else {
			textmessagesinbox.addProperty("Read", null);
		}

		textmessagesinbox.addProperty("LastKnownModificationID", lastModifcationId);

		return textmessagesinbox;
	}

}
