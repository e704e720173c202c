/*
 * Fetches paging and modification information from the Get_Modifications_Available_V3 service with
 * a plain HTTP GET and turns it into a Paging object. getModificationsAvailable prepares the
 * inherited envelope, then calls callModificationsService. That method builds the query URL from
 * the session name, the date-time set through sizeOfZippedData2 and the position, reads the body
 * and writes the summary and dump logs. The raw body goes back to getModificationsAvailable, which
 * strips the XML wrapper with removeTags, handles an "E:" error marker and passes the rest to
 * parseResponse. parseResponse fills offset, count and limit on the Paging object and puts error
 * details on its lazily created Endpoint state.
 */
package com.galdavik.caller;

import android.os.Build;
import android.util.Log;

import com.galdavik.constants.IntentKeys;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Paging;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.WebServiceSummaryLogger;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CheckModificationsCaller extends BaseWebServiceCaller {
	
	/**
	 * Sent as the Dt query parameter; if it was never set, string concatenation puts the text
	 * "null" into the URL.
	 */
	private String dateTime;
	/**
	 * Tag-stripped copy of the last body, written by callModificationsService only for the summary
	 * log line.
	 */
	private String parsedResponse;
	
	/**
	 * Stores the value sent as Dt, so call this before getModificationsAvailable.
	 */
	public void sizeOfZippedData2(String dateTime) {
		this.dateTime = dateTime;
	}
	
	/**
	 * No SOAP body is built here; the request goes out as a URL query in callModificationsService.
	 */
	@Override
	protected SoapObject createResult() {
		return null;
	}	
	
	private void parseResponse(String parsedResponse, Paging pagingObject){ 		
		
		Log.i("CheckModfctnServcCaller", "responseParser--start");
		
		String[] splitArrayTemp = null; 	
		
		StringBuffer xmlContentStringBuffer = null;
		xmlContentStringBuffer = new StringBuffer(parsedResponse);
		
		String delim = ",";			        

        int serverResponseLength = parsedResponse.length();
        xmlContentStringBuffer.deleteCharAt(0); // delete start character
        // After the first deletion the buffer is one character shorter, so index length-2 is now
        // its last character: for "{P:2}" (length 5) this removes index 3, the closing brace.
        xmlContentStringBuffer.deleteCharAt(serverResponseLength - 2); // delete end character 
        
        parsedResponse = xmlContentStringBuffer.toString();
        
        splitArrayTemp=parsedResponse.split(delim);        	
		
        if(splitArrayTemp != null && splitArrayTemp.length != 0){			
        	
        	for(String aSubString : splitArrayTemp) {        	
        		String[] subStringSplitArray = aSubString.split(":");
        		if(subStringSplitArray != null && subStringSplitArray.length != 0){			
        			
	            	if(subStringSplitArray[0].equalsIgnoreCase("P")){
	            		pagingObject.setOffset(Integer.parseInt(subStringSplitArray[1]));	            		
	            	}		            	
	            	else if(subStringSplitArray[0].equalsIgnoreCase("I")){
	            		pagingObject.setCount(Integer.parseInt(subStringSplitArray[1]));	            		
	            	}		            	
	            	else if(subStringSplitArray[0].equalsIgnoreCase("O")){
	            		pagingObject.setLimit(Integer.parseInt(subStringSplitArray[1]));	            				            		
	            	}		            	
	            	else if(subStringSplitArray[0].equalsIgnoreCase("{C")){
	            		getOrCreateOptions(pagingObject).setErrorCode(subStringSplitArray[1]);
	            	}		            	
	            	else if(subStringSplitArray[0].equalsIgnoreCase("Ex")){
	            		getOrCreateOptions(pagingObject).setErrorExplanation(subStringSplitArray[1]);
	            	}
	            	else if(subStringSplitArray[0].equalsIgnoreCase("F}")){
	            		getOrCreateOptions(pagingObject).setErrorField(subStringSplitArray[1]);
	            	}	     
	            	
        		}else{
        			Log.d("CheckModfctnServcCaller", "The properties received from the server cannot be processed");
        		}       			      
        	}        	
        }else {        		
        	Log.d("CheckModfctnServcCaller", "server response is null or doesnot have the string!");
        }
        Log.i("CheckModfctnServcCaller", "responseParser--end");
	}
	
	/**
	 * Returns the literal text "null" for a null or "nil" input. Otherwise it cuts from "<?"
	 * through the first `">`, then from the first "</" through the next ">", so `<?xml
	 * version="1.0"?><string xmlns="u">P:2</string>` becomes "P:2". If a marker is missing, delete
	 * throws, the exception is logged and the buffer is returned as edited so far.
	 */
	private String removeTags(String sResponse) {
		StringBuffer str = null;
		String sRemoveTagsResponse="null";
		if(sResponse != null && !sResponse.equalsIgnoreCase("nil")){
			str = new StringBuffer(sResponse);
			try{
				str.delete(sResponse.indexOf("<?"), sResponse.indexOf("\">") + 2);  //remove the XML declaration and the opening tag
	        	str.delete(str.indexOf("</"), str.indexOf(">") + 1); //remove the closing tag			
			}catch (Exception e) {
				LogUtility.logError(LogUtility.LogType.GENERAL, "CheckModfctnServcCaller", "removeTagFromString(String serverResponse)", "Exception: " + sResponse);
			}
			sRemoveTagsResponse = str.toString();
		}
    	return sRemoveTagsResponse;
	}
	
	/**
	 * Percent-encodes the value for the SID parameter as UTF-8, so "a b+c" becomes "a+b%2Bc"; the
	 * fallback replaces only plus, slash and space.
	 */
	private String removeSpecialChars(String serviceName) {
		String url = "";
		try {
			url = URLEncoder.encode(serviceName, "UTF-8");			
		}
		catch (UnsupportedEncodingException e) {
			Log.d("CheckModfctnServcCaller", e.getMessage()+" removeSpecialChars using fallback");
			url = serviceName.replace("+", "%2B").replace("/", "%2F").replace(" ", "%20");
		}
		Log.d("CheckModfctnServcCaller", "removeSpecialChars method returning url:"+url);
		return url;
	}
	
	/**
	 * Creates and attaches the Endpoint on first use, so all three error fields end up on the same
	 * instance.
	 */
	protected Endpoint getOrCreateOptions(Paging pagingObject) {
		Endpoint options = pagingObject.getState();
		if (options == null) {
			options = new Endpoint();
			pagingObject.setState(options);
		}
		return options;
	}
	
	/**
	 * Returns null when the HTTP call yields no body. Otherwise it returns a Paging with status
	 * "true", or "false" when the body is "nil" or carries an "E:" marker.
	 */
	public Paging getModificationsAvailable() {
		
		String aResponse = null;
		Paging parsedObject = null;
		
		// The envelope is assigned first because callModificationsService writes dotNet and
		// encodingStyle on it.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setHttpVerb(org.ksoap2.SoapEnvelope.HttpVerb.GET);
		envelope.setAddAdornments(false);	
		
		aResponse = callModificationsService();	
		
		if(aResponse != null){
			parsedObject = new Paging();
			parsedObject.setStatus("true");
			if(aResponse != null && !aResponse.equalsIgnoreCase("nil")){
				String parsedResponse = removeTags(aResponse);
				if(parsedResponse.contains("E:")){
					parsedObject.setStatus("false");
					StringBuffer strBuffer = new StringBuffer(parsedResponse);
					// Cuts the first "E:" marker, so "E:xyz" becomes "xyz". The
					// remainder is still parsed into the same object.
					int markerStart = strBuffer.indexOf("E:");
					strBuffer.delete(markerStart, markerStart + 2);
					parsedResponse = strBuffer.toString();
				}
				parseResponse(parsedResponse, parsedObject);					
			}else{
				parsedObject.setStatus("false");
				Log.d("CheckModfctnServcCaller", "Server's response cannot be processed!");
			}
		}
		
		return parsedObject;
	}
	
	/*
	 * Calls Get_Modifications_Available_V3 over a plain HTTP connection and returns the raw response
	 */
	protected String callModificationsService() {			
		 
		// The body is read only on HTTP 200. For any other status, or when reading the status or
		// the body throws IOException, the method returns null.
		Log.d("CheckModfctnServcCaller", "Get_Modifications_Available_V3 call STARTS ");
		// The query carries SID, Dt, Long and Lat. A missing coordinate is sent as a double, so
		// with neither set the URL ends "&Long=0.0&Lat=0.0".
		String url = null;
		envelope.dotNet = true;
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		
		/*Constructing Url*/
		url = IntentKeys.imwsUrl+ "/Get_Modifications_Available_V3?" +
				"SID=" + removeSpecialChars(getServiceName()) + "&" +
				"Dt=" + getDateTime() + "&" +
				"Long=" + (getLongitude() != null ? getLongitude()
						.doubleValue() : 0)
				+ "&" +
				"Lat=" + (getLatitude() != null ? getLatitude().doubleValue() : 0);
		
		Log.d("CheckModfctnServcCaller", "URL/Request: " + url);		
		
		HttpURLConnection urlConnection = null;
		
		long startTime=0;
		long endTime = 0;
		
		String sJSONStrResponse = null;
		InputStream inputStream = null;
        try {
        	startTime = System.currentTimeMillis();
			URL urlObj = new URL(url);		   
			urlConnection = (HttpURLConnection)urlObj.openConnection();
			// Waits up to 6 s to connect and up to 120 s between reads.
			urlConnection.setConnectTimeout(6000); /* milliseconds */
			urlConnection.setReadTimeout(120000);		

			// endTime is taken before getResponseCode sends the request, so the logged elapsed
			// time covers only URL parsing and connection setup.
			endTime = System.currentTimeMillis();
			
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
            	urlConnection.setRequestProperty("Connection", "close");
            }            
    	}catch (MalformedURLException e) {
    		Log.e("Application Constants", Log.getStackTraceString(e));
    		LogUtility.writeLogToFile(LogUtility.LogType.WEBSERVICE_DUMP, "CheckModfctnServcCaller", "callWebServices()", "IOException for Get_Modifications_Available_V3 " + 
					Log.getStackTraceString(e));
    		LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "CheckModfctnServcCaller", "callWebServices()", "IOException for Get_Modifications_Available_V3"  +
					Log.getStackTraceString(e));
    	}
		catch (IOException e) {
	       Log.e("Application Constants", Log.getStackTraceString(e));
	       LogUtility.writeLogToFile(LogUtility.LogType.WEBSERVICE_DUMP, "CheckModfctnServcCaller", "callWebServices()", "IOException for Get_Modifications_Available_V3 " + 
						Log.getStackTraceString(e));
	    }
        // Stays 0 if getResponseCode throws; that skips the body read and is logged as the
        // response code.
        int responseCode = 0;
        int responseLength = 0;
        
        try {
        	responseCode = urlConnection.getResponseCode();	
        } catch (IOException e){
        	 Log.e("Application Constants", Log.getStackTraceString(e));
        	 LogUtility.writeLogToFile(LogUtility.LogType.WEBSERVICE_DUMP, "CheckModfctnServcCaller", "callWebServices()", "IOException for Get_Modifications_Available_V3 " + 
						Log.getStackTraceString(e));
        	 LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "CheckModfctnServcCaller", "callWebServices()", "IOException:" + e.getMessage());
        }
        if (responseCode == HttpURLConnection.HTTP_OK) {
        	try {
	        	inputStream = urlConnection.getInputStream();
	        	
				sJSONStrResponse = readStream(inputStream);
				Log.d("CheckModfctnServcCaller", "response : "+sJSONStrResponse);
				inputStream.close();
			 	urlConnection.disconnect();
        	}catch (IOException e){
        		Log.d("CheckModfctnServcCaller", "IOException");
        		Log.e("Application Constants", Log.getStackTraceString(e));
            	LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "CheckModfctnServcCaller", "callWebServices()", "IOException - " + e.getMessage());
            	LogUtility.writeLogToFile(LogUtility.LogType.WEBSERVICE_DUMP, "CheckModfctnServcCaller", "callWebServices()", "IOException for Get_Modifications_Available_V3" + 
											Log.getStackTraceString(e));
        	} 
		} 
                    
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
		// A null body becomes the text "null" here.
		parsedResponse = removeTags(sJSONStrResponse);
		StringBuffer sbLogger = new StringBuffer();		
		
		if (sJSONStrResponse != null) {
			responseLength = sJSONStrResponse.length();
		}
    	    	
		// Semicolon-separated summary fields: elapsed ms, the constants 3000 and 30000, "0", body
		// length, response code and stripped body. If endTime was never set because setup threw,
		// elapsed runs from startTime to now and the body gets a "Response:" prefix.
		if(endTime != 0 && startTime != 0){
			sbLogger.append(endTime - startTime);
        	sbLogger.append(";");
        	sbLogger.append(3000);
        	sbLogger.append(";");
        	sbLogger.append(30000);
        	sbLogger.append(";");
        	sbLogger.append("0");
        	sbLogger.append(";");
        	sbLogger.append(responseLength);
        	sbLogger.append(";");
        	sbLogger.append(responseCode);
        	sbLogger.append(";");
			sbLogger.append(parsedResponse);
		}else{
			sbLogger.append(System.currentTimeMillis() - startTime);
        	sbLogger.append(";");
        	sbLogger.append(3000);
        	sbLogger.append(";");
        	sbLogger.append(30000);
        	sbLogger.append(";");
        	sbLogger.append("0");
        	sbLogger.append(";");
        	sbLogger.append(responseLength);
        	sbLogger.append(";");
        	sbLogger.append(responseCode);
        	sbLogger.append(";");
			sbLogger.append("Response:"+parsedResponse);
        }						

		String summaryLogList = sbLogger.toString();
		
		// Removes blank lines and then every whitespace character, so the summary stays one
		// unbroken line.
		summaryLogList = summaryLogList.replaceAll( "(?m)^[ \t]*\r?\n" , "" );
        summaryLogList = summaryLogList.replaceAll(" ", "");
        summaryLogList = summaryLogList.replaceAll("\\n", "");
        summaryLogList = summaryLogList.replaceAll("\\s","");
       
		WebServiceSummaryLogger.logEntry("CheckModfctnServcCaller", "callWebServices();" + "Get_Modifications_Available_V3", summaryLogList);
		
		LogUtility.logWebserviceDump("CheckModfctnServcCaller", "callWebServices()", "Request:" + url);
		if(sJSONStrResponse != null){
			String loggedResponse = sJSONStrResponse.replaceAll( "(?m)^[ \t]*\r?\n" , "" );
			loggedResponse = loggedResponse.replaceAll(" ", "");
			loggedResponse = loggedResponse.replaceAll("\\n", "");
			loggedResponse = loggedResponse.replaceAll("\\s","");
			LogUtility.logWebserviceDump("CheckModfctnServcCaller", "callWebServices()", "Response:" + loggedResponse);
		}else{
			LogUtility.logWebserviceDump("CheckModfctnServcCaller", "callWebServices()", "Response: response is null");			
		}		
		Log.d("CheckModfctnServcCaller", "Get_Modifications_Available_V3 call ENDS ");
		return sJSONStrResponse;
	}
	
	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and closes it even if reading fails; a
	 * null stream yields an empty string.
	 */
	public String readStream(InputStream is) throws IOException {
	    if (is != null) {
	        Writer writer = new StringWriter();
	 
	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, "UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            is.close();
	        }
	        return writer.toString();
	    } else {        
	        return "";
	    }
	}

	public String getDateTime() {
		return dateTime;
	}
}
