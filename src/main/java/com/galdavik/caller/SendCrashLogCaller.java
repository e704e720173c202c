package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Address;
import com.galdavik.model.LoggingResponse;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

import java.util.List;

/**
 * Sends crash log entries in one request made of a session part and a logging part. Returns null
 * when the service gives no reply.
 */
public class SendCrashLogCaller extends BaseWebServiceCaller {

    private List<Address> loggings;
    private String deviceId;
    private org.a.b.i soapResponse;
    private String serviceName = "Send_Vehicle_Logging";

    public SendCrashLogCaller() {
        soapAction = "http://fleet.example/Send_Vehicle_Logging";
    }

    private org.a.b.i buildLoggings() {

        // Create request object
        org.a.b.i logs = new org.a.b.i("http://fleet.example", serviceName);
        org.a.b.i loggings = new org.a.b.i("http://fleet.example", "Loggings");
        org.a.b.i logging = new org.a.b.i("http://fleet.example", "Logging");

        // getLoggings() must be set first: a null list throws NullPointerException here. An empty
        // list leaves the Logging element without fields.
        for (Address loggingMessage : getLoggings()) {

            // Address is used as a carrier: country feeds Date, name feeds Name, street feeds
            // Level and city feeds Message.
            logging.b("Date", loggingMessage.getCountry());
            logging.b("Name", loggingMessage.getName());
            logging.b("Level", loggingMessage.getStreet());
            logging.b("Message", loggingMessage.getCity());
            logging.b("DeviceID", getDeviceId());

        }
        loggings.b("Logging", logging);
        logs.b("Loggings", loggings);
        return logs;
    }

    public void setLoggings(List<Address> _loggings) {
        loggings = _loggings;
    }

    public void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
    }

    @Override
    protected org.a.b.i createResult() {

        // Create request object
        org.a.b.i session = new org.a.b.i("http://fleet.example", serviceName);

        session.b("SessionID", getServiceName());
        session.b("PDADateTime", getClientVersion());

        // add device position information
        org.a.b.i position = new org.a.b.i("http://fleet.example", "Position");
        position.b("Longitude", getLongitude());
        position.b("Latitude", getLatitude());

        session.b("Position", position);
        return session;
    }

    public List<Address> getLoggings() {
        return loggings;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Response sendCrashLog() {

        response = new org.a.b.i("http://fleet.example", serviceName);
        // add two parameters session and logging
        response.b("session", createResult());
        response.b("logging", buildLoggings());
        LogUtility.logWebserviceDump("SendCrashLogCaller", "callServiceAndReturnResult()", response.toString());
        // Create envelope
        envelope = new org.a.b.k(110);
        envelope.a(response);
        soapResponse = callWebServiceWithDefaultTimeout();
        LoggingResponse result = null;
        if (soapResponse != null) {
            result = new LoggingResponse(soapResponse);
            // populate parameters so that caller can use this object
            // populate success tag
            if (soapResponse.d("Success"))
                result.setSuccess(soapResponse.c("Success").toString());
            // extract errors from the response
            if (soapResponse.d("Errors") && ((org.a.b.i) soapResponse.c("Errors")).d("Error")) {
                // This comes after the Success copy, so an Error in the reply always leaves
                // success as "false", whatever the Success tag said.
                result.setSuccess("false");
                org.a.b.i error = (org.a.b.i) ((org.a.b.i) soapResponse.c("Errors")).c("Error");
                populateResult(error, result);
            }
            // Only reached when a reply arrived; a null reply is written to logcat only.
            appendTraceLog(SendCrashLogCaller.class.getSimpleName(), "callServiceAndReturnResult()", "DeviceIMEI:" + getDeviceId());
        } else {
            Log.d("SendCrashLogCaller", "Soap object is null");
        }
        return result;
    }
}
