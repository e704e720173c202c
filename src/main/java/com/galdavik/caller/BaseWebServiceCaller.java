/*
 * Sends SOAP requests through ksoap2, or writes them to an offline log instead, and records a
 * per-call trace summary. A subclass fills the envelope and soapAction, then calls
 * callWebServiceWithDefaultTimeout (or performCall). In online mode that sends through
 * callWebService2 with a 6000 ms timeout; in offline mode it serializes the request through
 * writeRequestToFile2 and returns null. Both paths choose the endpoint the same way and reinstall
 * the process-wide TLS socket factory first. callWebService2 rethrows socket failures as
 * ConnectionException and other IOExceptions as ServiceException, and returns null after a parse
 * error or SOAP fault; in every case it leaves a semicolon-separated traceSummary that
 * appendTraceLog later hands to WebServiceSummaryLogger, so that call must follow a send on the
 * same instance.
 */
package com.galdavik.caller;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import com.galdavik.constants.IntentKeys;
import com.galdavik.exception.ConnectionException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Response;
import com.galdavik.utility.DoubleXmlConverter;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.OfflineDataLogger;
import com.galdavik.utility.WebServiceSummaryLogger;

public abstract class BaseWebServiceCaller {

	/**
	 * Static tag passed to the LogUtility calls and the parse helpers' Log.e calls; it is shared
	 * by every instance.
	 */
	private static String logTag = "a";
	/**
	 * Static, so one value is shared by every caller instance. It is read only when the caller is
	 * an ImwsUrlCaller, and then it must be non-null, or contains(".svc") throws
	 * NullPointerException.
	 */
	protected static String serviceUrl;
	/**
	 * Must be set by the subclass before any send or offline write. Both paths reconfigure it each
	 * time (dotNet, encoding style, POST, adornments, double mapping), so settings made earlier on
	 * those properties are overwritten.
	 */
	protected org.ksoap2.serialization.SoapSerializationEnvelope envelope;
	protected org.ksoap2.serialization.SoapObject response;
	protected String soapAction;
	/** The SOAP action (full URI) and request of callers that send through performCall. */
	protected String methodName;
	protected org.ksoap2.serialization.SoapObject request;

	/**
	 * When true, callWebServiceWithDefaultTimeout writes the request to the offline log and sends
	 * nothing. setFinished writes the same flag.
	 */
	private boolean offlineMode;
	private String serviceName;
	/**
	 * Null until the first callWebService2 call, then overwritten in its finally block on every
	 * call, whether it succeeds or fails.
	 */
	private String traceSummary;
	private String clientVersion;
	private Double latitude;
	private Double longitude;

	private Integer retryCount;

	protected abstract  org.ksoap2.serialization.SoapObject createResult();

	// Installs a TLS socket factory that validates server certificates against the platform's trust store.
	protected static void trustEveryone2() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			// The factory is installed process-wide on HttpsURLConnection, so it affects every
			// later HTTPS connection in the app, not just this caller's. It is reinstalled before
			// each send and each offline write.
			HttpsURLConnection.setDefaultSSLSocketFactory(context
					.getSocketFactory());
		} catch (Exception ie) {
			Log.e(BaseWebServiceCaller.class.getSimpleName(), "InterruptedException");
            Log.e(BaseWebServiceCaller.class.getSimpleName(), Log.getStackTraceString(ie));
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "trustEveryone()", "InterruptedException " + ie.getMessage());
		}
	}

	/**
	 * Builds the same transport as callWebService2 but never sends. It only serializes the
	 * envelope, twice: once for OfflineDataLogger and once for the dump log.
	 */
	private void writeRequestToFile2(int timeOut) {
		// These settings and the double mapping below match callWebService2, so a request written
		// offline has the same form as one sent online.
		envelope.dotNet = true;
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		envelope.setHttpVerb(org.ksoap2.SoapEnvelope.HttpVerb.POST);
		envelope.setAddAdornments(true);
        org.ksoap2.transport.Transport transport = null;


		// ImwsUrlCaller subclasses target the shared static serviceUrl, using org.ksoap2.transport.HttpTransportSvc when it
		// contains ".svc". All other callers always go to IntentKeys.imwsUrl.
		if (this instanceof ImwsUrlCaller == true){
			if (serviceUrl.contains(".svc") == true) {
				transport = new org.ksoap2.transport.HttpTransportSvc(serviceUrl, timeOut);
			} else {
				transport = new org.ksoap2.transport.HttpTransportSE(serviceUrl, timeOut);
			}
		} else {
			Log.d(BaseWebServiceCaller.class.getSimpleName(), "IMWS url is " + IntentKeys.imwsUrl);

			transport = new org.ksoap2.transport.HttpTransportSE(IntentKeys.imwsUrl, timeOut);
		}

	    try {
	    	Log.d("--------", "@@@@@@##########$$$$$$$$$$");
			transport.debug = true;
            trustEveryone2();

			// Registers DoubleXmlConverter for xsd:double so Double properties serialize through
			// it. The mapping is added again on every call.
			envelope.addMapping(envelope.xsd, "double", Double.class, new DoubleXmlConverter());
            OfflineDataLogger.writeLog(new String(transport.createRequestData(envelope, "UTF-8")));
            String jsonLine = new String(transport.createRequestData(envelope, "UTF-8"));
            LogUtility.logWebserviceDump(logTag, "writeRequestToFile(int timeOut)", "Writing offline request into file:" + jsonLine);

		}catch (Exception e) {
            Log.e("AbstractWeb Caller", "Unable to write data to SDCard");
            e.printStackTrace();
            LogUtility.logWebserviceDump(logTag, "writeRequestToFile(int timeOut)", " Unable to write data to SDCard:" + e.getMessage());
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "writeRequestToFile(int timeOut)", "Unable to write data to SDCard:" + e.getMessage());
		}
	}

    /**
     * Returns the gzip-compressed size of the text after encoding it as UTF-16LE, two bytes per
     * character for most text; for example, "ab" becomes 4 input bytes before compression.
     * Compression runs entirely in memory.
     */
    private int sizeOfZippedData2(String requestDump) {
        byte[] inputBytes;

        GZIPOutputStream gos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            inputBytes = requestDump.getBytes("UTF-16LE");
            try {
                // The GZIPOutputStream constructor already writes the gzip header into baos, so
                // the returned size is never zero once this line succeeds.
                gos = new GZIPOutputStream(baos);
                gos.write(inputBytes);
                gos.flush();
                // close() flushes the remaining deflate data and writes the trailer; baos.size()
                // is read only after it, so the count covers the complete gzip stream.
                gos.close();

            } catch (IOException e) {
                Log.e("BaseWebServiceCaller", Log.getStackTraceString(e));
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "sizeOfZippedData(String dump)", "IOException : " + e.getMessage());
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("BaseWebServiceCaller", Log.getStackTraceString(e));
        }
        Log.d("BaseWebServiceCaller", "Size of zipped data: " + baos.size());

        // After an IOException this is the partial count written so far; it is 0 only if the
        // encoding step fails before the stream is opened.
        return baos.size();
    }

	/**
	 * Returns "" for null and obj.toString() otherwise.
	 */
	public String toSafeString(Object obj) {
		String sameString = "";
		if (obj != null) {
			sameString = obj.toString();
		}
		return sameString;
	}

	/**
	 * Online, the 6000 ms timeout is passed to the transport and also recorded twice in the trace
	 * summary. Offline, this always returns null.
	 */
	protected org.ksoap2.serialization.SoapObject callWebServiceWithDefaultTimeout() {
		org.ksoap2.serialization.SoapObject result = null;

		if(!isOfflineMode()) {
			result = callWebService2(6000);
		}else{
			writeRequestToFile2(6000);
		}
		
		return result;
	}

	/**
	 * Sends the envelope with soapAction and returns the parsed body, or null after a parse error
	 * or SOAP fault. Socket-level failures are rethrown as ConnectionException and other
	 * IOExceptions as ServiceException. The finally block runs on every path, so traceSummary is
	 * set even when an exception leaves this method.
	 */
	protected org.ksoap2.serialization.SoapObject callWebService2(int timeOut) {
		org.ksoap2.serialization.SoapObject result = null;
		String exceptionMessage= null;
		// The zero values act as a flag: the finally block uses the success format only when
		// transport.call returned and both times were set.
		long mStartTime = 0,mEndTime = 0;
		// Stays 200 unless an HttpResponseException supplies the real status code.
		int httpStatus = 200;

        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setHttpVerb(org.ksoap2.SoapEnvelope.HttpVerb.POST);
        envelope.setAddAdornments(true);
        org.ksoap2.transport.Transport transport = null;


        // Same endpoint choice as writeRequestToFile2; keep the two in step so offline requests
        // match the ones sent online.
        if (this instanceof ImwsUrlCaller == true){
            if (serviceUrl.contains(".svc") == true) {
                transport = new org.ksoap2.transport.HttpTransportSvc(serviceUrl, timeOut);
            } else {
                transport = new org.ksoap2.transport.HttpTransportSE(serviceUrl, timeOut);
            }
        } else {
            Log.d(BaseWebServiceCaller.class.getSimpleName(), "IMWS url is " + IntentKeys.imwsUrl);

            transport = new org.ksoap2.transport.HttpTransportSE(IntentKeys.imwsUrl, timeOut);
        }

        // debug makes ksoap2 keep requestDump and responseDump. All the dump logging and both size
        // figures depend on them, so without this flag the sizes are reported as null.
        transport.debug = true;

        try {
            trustEveryone2();

			envelope.addMapping(envelope.xsd, "double", Double.class, new DoubleXmlConverter());
			// The timing brackets only transport.call. mEndTime is set only if that call returns
			// normally.
			mStartTime = System.currentTimeMillis();
			transport.call(soapAction, envelope);
			mEndTime = System.currentTimeMillis();
			// getResponse throws SoapFault when the body holds a fault; that goes to the SoapFault
			// handler with result still null.
			result = (org.ksoap2.serialization.SoapObject) envelope.getResponse();

			Log.d(BaseWebServiceCaller.class.getSimpleName(), "Request Dump" + transport.requestDump);
			Log.d(BaseWebServiceCaller.class.getSimpleName(), "Response Dump" + transport.responseDump);
			if (transport.requestDump != null){
				// trim plus the multiline regex drops lines that hold only spaces or tabs. The
				// response copy below also has every space removed, but only in the logged text,
				// not in the parsed result.
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Request:" + transport.requestDump.toString().trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
			}
			if (transport.responseDump != null){
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Response:" + transport.responseDump.toString().trim().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll(" ",""));
			}

			
			if(result != null && result.hasProperty("SessionID") ){
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Soap Response:Session ID recieved:"+ result.getProperty("SessionID").toString());
				Log.d(BaseWebServiceCaller.class.getSimpleName(), "Soap Response--Session ID recieved: "+ result.getProperty("SessionID").toString());
			}

		} catch (XmlPullParserException ie) {
			httpStatus = 200;
			exceptionMessage= "org.xmlpull.v1.XmlPullParserException, Message:" + ie.getMessage();
            if (transport.requestDump != null){
                LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Request:" + transport.requestDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
            }
            if (transport.responseDump != null){
                LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Response:" + transport.responseDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
            }
            LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", ""+exceptionMessage);
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "callWebService(int timeOut)", exceptionMessage);
			Log.e("BaseWebServiceCaller", "XmlPullParserException :"+ie.toString());
			Log.e("BaseWebServiceCaller", "Request" + System.getProperty("line.separator") + transport.requestDump);
			Log.e("BaseWebServiceCaller", "Response" + System.getProperty("line.separator") + transport.responseDump);
		} catch (SoapFault soapfault) {
			httpStatus = 200;
			exceptionMessage= "SoapFault, Message:" + soapfault.getMessage();
            if (transport.requestDump != null){
                LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Request : "+transport.requestDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
            }
            if (transport.responseDump != null){
                LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Response :"+transport.responseDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
            }
            LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", ""+exceptionMessage);
			Log.e("BaseWebServiceCaller", "SoapFault :"+soapfault.faultstring);
            LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "SoapFault:"+soapfault.faultstring);
			Log.e("BaseWebServiceCaller", "Request" + System.getProperty("line.separator") + transport.requestDump);
			Log.e("BaseWebServiceCaller", "Response" + System.getProperty("line.separator") + transport.responseDump);
		} catch (SocketTimeoutException stex) {
			exceptionMessage= "SocketTimeoutException, Message:" + stex.getMessage();
			httpStatus = 200;
			if (transport.requestDump != null){
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Request:" + transport.requestDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
			}
			if (transport.responseDump != null){
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Response:" + transport.responseDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
			}
			LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", ""+exceptionMessage);
			Log.e("BaseWebServiceCaller", "NetworkExceptionForRetry :"+ stex.toString());
			Log.e("BaseWebServiceCaller", "Request" + System.getProperty("line.separator") + transport.requestDump);
			Log.e("BaseWebServiceCaller", "Response" + System.getProperty("line.separator") + transport.responseDump);
			// The finally block still runs before this exception propagates, so the failed attempt
			// is recorded in traceSummary.
			throw new ConnectionException(stex.getMessage());
		}
		catch (SocketException e){
			exceptionMessage= "SocketException, Message:" + e.getMessage();
			httpStatus = 200;
			if (transport.requestDump != null){
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Request : "+transport.requestDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
			}
			if (transport.responseDump != null){
				LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Response :"+transport.responseDump.trim().replaceAll("(?m)^[ \t]*\r?\n", ""));
			}
			LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", ""+exceptionMessage);
			Log.e("BaseWebServiceCaller", "SocketException :"+ e.toString());
			Log.e("BaseWebServiceCaller", "Request" + System.getProperty("line.separator") + transport.requestDump);
			Log.e("BaseWebServiceCaller", "Response" + System.getProperty("line.separator") + transport.responseDump);
			throw new ConnectionException(e.getMessage());
		} catch (IOException e) {
			exceptionMessage= "IOException, Message:" + e.getMessage();
			LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Request:" + transport.requestDump);
			LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "Response:" + transport.responseDump);
			LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", exceptionMessage);
            // Only an org.ksoap2.transport.HttpResponseException supplies the status. Every other failure reports 200 in the
            // trace summary.
            if(e instanceof org.ksoap2.transport.HttpResponseException){
                httpStatus = ((org.ksoap2.transport.HttpResponseException) e).getStatusCode();
            }else{
				httpStatus = 200;
            }
			Log.e(BaseWebServiceCaller.class.getSimpleName(), "IOException :"+ e.toString());
			Log.e("BaseWebServiceCaller", "Request" + System.getProperty("line.separator") + transport.requestDump);
			Log.e("BaseWebServiceCaller", "Response" + System.getProperty("line.separator") + transport.responseDump);
			// Only the message is carried over into ServiceException.
			throw new ServiceException(e.getMessage());
		}finally {
			// These stay null whenever result is null, and StringBuilder then appends them as the
			// text "null".
			Integer requestDumpSize = null;
			Integer responseDumpSize = null;
			// Sizes are measured only when a result was parsed; on every exception path result is
			// null and this block is skipped.
			if(result != null) {
				if(transport.requestDump != null){
					//binding object is not null && request dump is not null
					requestDumpSize = sizeOfZippedData2(transport.requestDump);
					// The gzipped byte count is stored on the result as a decimal string.
					result.setRequestSize(String.valueOf(requestDumpSize));
					Log.d(BaseWebServiceCaller.class.getSimpleName(), "request dump is NOT null. Request dump size is :" + requestDumpSize);
					// The extra dump-log line is written only when dumpLogLevel is above 0.
					if (IntentKeys.dumpLogLevel > 0){
						LogUtility.logWebserviceDump(logTag,"callWebService(int timeOut)", "request dump is NOT null. Request dump size is:" + requestDumpSize);
					}								
				}else{
					//request dump is null and binding object is not null
					Log.d(BaseWebServiceCaller.class.getSimpleName(), "request dump is NULL");
					LogUtility.logWebserviceDump(logTag,"callWebService(int timeOut)", "request dump is NULL");
					result.setRequestSize(null);					
				}

				if(transport.responseDump != null){
					//binding object is not null && response dump is not null
					responseDumpSize = sizeOfZippedData2(transport.responseDump);
					result.setResponseSize(String.valueOf(responseDumpSize));
					Log.d(BaseWebServiceCaller.class.getSimpleName(), "response dump is NOT null. Response dump size is :" + responseDumpSize);
					if (IntentKeys.dumpLogLevel > 0){
						LogUtility.logWebserviceDump(logTag, "callWebService(int timeOut)", "response dump is NOT null. Response dump size is :" + responseDumpSize);
					}									
				}else{
					//response dump is null and binding object is not null
					Log.d(BaseWebServiceCaller.class.getSimpleName(), "response dump is NULL");
					LogUtility.logWebserviceDump(logTag,"callWebService(int timeOut)", "response dump is null.");
					result.setResponseSize(null);		                      
				}
			}else{
				//binding object is null
				Log.d(BaseWebServiceCaller.class.getSimpleName(), "result object obtained is null");
				LogUtility.logWebserviceDump(logTag,"callWebService(int timeOut)", "result object obtained is null");
			}
			// trace summary: action;duration;timeout;timeout;response size;request size;http status;[exception]
			if (mEndTime != 0 && mStartTime != 0){
				StringBuilder builder = new StringBuilder();
				// Keeps the text that begins four characters after the first "org". For example,
				// an action ending in "...org/GetData" yields "GetData". If "org" is absent,
				// indexOf returns -1 and the cut starts at index 3.
				builder.append(soapAction.substring(soapAction.indexOf("org")+4,soapAction.length())).append(";");
				builder.append(mEndTime - mStartTime).append(";");
				builder.append(timeOut).append(";").append(timeOut).append(";");
				builder.append(responseDumpSize).append(";");
				builder.append(requestDumpSize).append(";").append(httpStatus).append(";");
				traceSummary = builder.toString().trim().replaceAll("(?m)^[ \t]*\r?\n", "");
			}else{
				StringBuilder builder = new StringBuilder();
				long stoppingTime = System.currentTimeMillis();
				builder.append(soapAction.substring(soapAction.indexOf("org")+4,soapAction.length())).append(";");
				builder.append(stoppingTime - mStartTime).append(";");
				builder.append(timeOut).append(";").append(timeOut).append(";");
				builder.append("Exception: ").append(responseDumpSize).append(";");
				builder.append(requestDumpSize).append(";").append(httpStatus).append(";").append(exceptionMessage);
				traceSummary = builder.toString().trim().replaceAll("(?m)^[ \t]*\r?\n", "");
			}
		}

		return result;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public void setRetryCount(Integer retryCount){
		this.retryCount = retryCount;
	}

	/**
	 * setSessionId writes this same field, so the later of the two calls decides the value.
	 */
	public void setServiceName(String soapMethodName) {
		this.serviceName = soapMethodName;		
		
	}
	
	/**
	 * exception must not be null, because equals is called on it. Non-empty text is appended to
	 * the summary with no separator. Nothing is logged while the summary is null and exception is
	 * empty.
	 */
	public void appendTraceLog(String tag,String methodName,String exception) {
		if(!exception.equals(""))
			traceSummary = traceSummary + exception;
		if(traceSummary!=null){
			WebServiceSummaryLogger.logEntry(tag,methodName,traceSummary);
			
		}
	}

	/**
	 * Copies ErrorCode, ErrorCodeExplanation, Value and Field into the Endpoint's errorCode,
	 * errorExplanation, errorValue and errorField.
	 * Absent properties stay unset, and the result always receives a new Endpoint.
	 */
	protected void populateResult(org.ksoap2.serialization.SoapObject resultAsSoapObj,
			Response result) {
		Endpoint state = new Endpoint();
		if (resultAsSoapObj.hasProperty("ErrorCode")) {
			state.setErrorCode(resultAsSoapObj.getProperty("ErrorCode")
					.toString());
		}
		if (resultAsSoapObj.hasProperty("ErrorCodeExplanation")) {
			state.setErrorExplanation(resultAsSoapObj.getProperty(
					"ErrorCodeExplanation")
					.toString());
		}
		if (resultAsSoapObj.hasProperty("Value")) {
			state.setErrorValue(resultAsSoapObj.getProperty("Value")
					.toString());
		}
		if (resultAsSoapObj.hasProperty("Field")) {
			state.setErrorField(resultAsSoapObj.getProperty("Field")
					.toString());
		}
		result.setState(state);
	}

	/**
	 * setFinished writes this same flag.
	 */
	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}
	
	
	/**
	 * Returns 0 for null input or for text Integer.parseInt rejects. For example, "42" gives 42,
	 * while " 42", "4.5" and "3000000000" (beyond int range) all give 0.
	 */
	public int parseIntOrZero(Object intAsObject) {
		int returnInt = 0;
		if (intAsObject != null) {
			try {
				returnInt = Integer.parseInt(intAsObject.toString());
			} catch (NumberFormatException e) {
				Log.e(logTag,"Error inside checkNullTagInteger(): " + e);
			}
		}
		return returnInt;
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	
	/**
	 * setDate writes this same field, so the last setter called decides the value.
	 */
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	
	/**
	 * Same rules as parseIntOrZero, but with long range: "3000000000" gives 3000000000, where
	 * parseIntOrZero would return 0.
	 */
	public long parseLongOrZero(Object longAsObject) {
		long returnLong = 0;
		if (longAsObject != null) {
			try {
				returnLong = Long.valueOf(longAsObject.toString());
			} catch (NumberFormatException e) {
				Log.e(logTag,"Error inside checkNullTagInteger(): " + e);
			}
		}
		return returnLong;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Integer getRetryCount() {
		return retryCount;
	}

	/** Sends the envelope with methodName as the SOAP action. */
	protected org.ksoap2.serialization.SoapObject performCall() {
		// Overwrites soapAction on every call, so methodName must hold the full action first.
		// Subclasses that call callWebService2 directly must set soapAction themselves.
		soapAction = methodName;
		return callWebServiceWithDefaultTimeout();
	}

	/** The session id sent as SessionID (the serviceName slot). */
	public void setSessionId(String sessionId) {
		setServiceName(sessionId);
	}

	public String getSessionId() {
		return getServiceName();
	}

	/** The device time sent as PDADateTime (the clientVersion slot). */
	public void setDate(String date) {
		setClientVersion(date);
	}

	public String getPdaDateTime() {
		return getClientVersion();
	}

	/** True sends nothing: the request is only written to the offline log. */
	public void setFinished(boolean finished) {
		setOfflineMode(finished);
	}

	/**
	 * Delegates unchanged, so the same non-null rule for exception applies.
	 */
	public void logInfo(String tag, String methodName, String exception) {
		appendTraceLog(tag, methodName, exception);
	}




}
