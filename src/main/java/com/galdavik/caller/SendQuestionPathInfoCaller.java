/*
 * Uploads a list of question answers for one activity to the Send_QuestionPathInfo SOAP operation
 * and maps the reply into an UploadRequest. Callers set the answer list, activity id, activity
 * date and version through the setters and then call callService. callService joins a session
 * block (SessionID, PDADateTime taken from getClientVersion, and a Position) with a CheckOffInfo
 * block holding the version, activity values and numbered QuestionPathInfo entries, then sends it
 * as a SOAP 1.1 envelope through performCall. The request, envelope and response are instance
 * fields that each call overwrites, so one instance should not be shared by overlapping calls.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Response;
import com.galdavik.model.SendQuestionPath;
import com.galdavik.model.UploadRequest;
import com.galdavik.utility.LogUtility;

import java.util.List;

public class SendQuestionPathInfoCaller extends BaseWebServiceCaller {
	private final String TAG = "SendQuestionPathInfoCaller";
	private String elementName = "Send_QuestionPathInfo";
	private org.ksoap2.serialization.SoapObject response;

	/**
	 * Must be set before callService, because buildQuestionPaths calls size() on it and a null
	 * list throws NullPointerException.
	 */
	private List<SendQuestionPath> questionPaths;
	/**
	 * Copied into the CheckOffInfo block as ActivityID and ActivityDate; activityId is set through
	 * writeRequestToFile2 and activityDate through sizeOfZippedData2.
	 */
	private int activityId;
	private String activityDate, version;

	// class constructor
	public SendQuestionPathInfoCaller() {
		methodName = "http://galdavik.org/Send_QuestionPathInfo";
	}

	// method that forms the checkoff info
	private org.ksoap2.serialization.SoapObject buildCheckOffInfo() {
		org.ksoap2.serialization.SoapObject obj = null;
	
			obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

			// populate the items
			obj.addProperty("ISVersion", getVersion());
			LogUtility.logWarning(LogUtility.LogType.GENERAL, TAG, "getCheckOffInfo()", "ISVersion:" + getVersion());
			obj.addProperty("ActivityID", getActivityId());
			obj.addProperty("ActivityDate", getActivityDate());
			// The nested list element reuses elementName as its tag, and each answer inside it is
			// a QuestionPathInfo element.
			obj.addProperty("QuestionPathInfo", buildQuestionPaths());
	
		return obj;
	}

	// method that forms the question path entries; the group id is increased whenever the group changes
	private org.ksoap2.serialization.SoapObject buildQuestionPaths() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// populate the items values
		
		int previousId=0;
		// previousId holds the group id of the last sent answer, sequenceId counts the entries
		// emitted so far starting at 0, and groupId is the derived group number that is written
		// out.
		SendQuestionPath bean;
		int sequenceId=0;
		int groupId=0;
		for (int i = 0; i < questionPaths.size(); i++) {
			bean=questionPaths.get(i);

			LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG,
					"(306139) getQuestionPaths() called, loop, SendQuestionPathBean values is " + bean);
			// Answers whose send flag is false are skipped entirely: they use up no SequenceID and
			// leave previousId unchanged.
			if(bean.isSendFlag()){
			int presentId=bean.getGroupId();
			// A group id of 0 resets the derived group to 0, a group id larger than the last sent
			// one moves to the next group, and an equal or smaller nonzero id keeps the current
			// group; for sent group ids 0, 5, 5, 7, 0, 3 the GroupIDs written are 0, 1, 1, 2, 0,
			// 1.
			if(presentId==0){
				groupId=0;
			}else if(previousId < presentId){
				groupId++;
			}   
			
			org.ksoap2.serialization.SoapObject item = null;
			item = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "QuestionPathInfo");
			
			// SequenceID is 0 for the first emitted answer and rises by one per emitted answer, so
			// it has no gaps even when answers are skipped.
			item.addProperty("SequenceID", sequenceId);
			sequenceId++;
			item.addProperty("GroupID", groupId);
			item.addProperty("ID", bean.getQuestionId());
			item.addProperty("Value", bean.getAnswer());
			obj.addProperty("QuestionPathInfo", item);
			// Updated only for sent answers, so the next comparison is against the last sent
			// answer rather than the previous list element.
			previousId=bean.getGroupId(); 
			}
		}

		LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG,
				"(306139) getQuestionPaths() in called and after loop xml QuestionPathInfo is : " + obj);

		return obj;
	}

	public void setQuestionPaths(List<SendQuestionPath> questionPaths) {
		this.questionPaths = questionPaths;
	}
	
	public void writeRequestToFile2(int activityId) {
		this.activityId = activityId;
	} 

	public void sizeOfZippedData2(String activityDate) {
		this.activityDate = activityDate;
	}
	
	public void setVersion(String version) {
		this.version = version;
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

	public String getActivityDate() {
		return activityDate;
	}

	public int getActivityId() {
		return activityId;
	}

	public String getVersion() {
		return version;
	}

	public Response callService() {

		// form the top-level element
		request = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// append the session
		request.addProperty("session", createResult());

		// add the checkoff info in xml format
		request.addProperty("CheckOffInfo", buildCheckOffInfo());

		// log the request
		LogUtility.logWebserviceDump(TAG, "callServiceAndReturnResult()", request.toString());

		// prepare the envelope
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// make the call
		UploadRequest result = null;
		response = performCall();
		if (response != null) {
			// Status is set only when the reply has a Success property.
			result = new UploadRequest(response);
			// retrieve the result
			if (response.hasProperty("Success"))
				result.setStatus(response.getProperty("Success").toString());

			// retrieve the errors
			if (response.hasProperty("Errors")) {
				// The cast throws ClassCastException if the value under Errors is not an
				// org.ksoap2.serialization.SoapObject.
				org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) response.getProperty("Errors");
				if (errors.hasProperty("Error")) {
					// Only the Error child that getProperty returns by name is passed to
					// populateResult.
					org.ksoap2.serialization.SoapObject item = (org.ksoap2.serialization.SoapObject) errors.getProperty("Error");
					// retrieve the target error and status
					populateResult(item, result);
				}
			}
			appendTraceLog(SendQuestionPathInfoCaller.class.getSimpleName(), "callServiceAndReturnResult()", "ActivityID:" + getActivityId());

		} else {
			// something bad happened
			result =null;
			Log.d("SendQuestionPathInfoCaller","Soap object is null");
		}
		// On a non-null reply the trace log gets two entries, one from inside the if branch and
		// this one; on a null reply only this one is written.
		appendTraceLog("SendQuestionPathCaller", "callServiceAndReturnResult()", "Activity ID:" + activityId);
		return result;
	}

}
