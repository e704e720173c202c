/*
 * Sends a batch of crash log entries to the Send_Vehicle_Logging SOAP operation and turns the
 * reply into a LoggingResponse. A caller sets the entries and the device ID, then calls
 * sendCrashLog. That method wraps a session element from createResult and a loggings element from
 * buildLoggings in one request and sends it through the inherited
 * callWebServiceWithDefaultTimeout. It then reads the Success and Errors tags back. The request,
 * envelope and last reply live in fields that every call overwrites.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Address;
import com.galdavik.model.LoggingResponse;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

import java.util.List;

public class SendCrashLogCaller extends BaseWebServiceCaller {

    /**
     * Entries to send, one Logging element per Address, with the field mapping done in
     * buildLoggings.
     */
    private List<Address> loggings;
    private String deviceId;
    private org.ksoap2.serialization.SoapObject soapResponse;
    /**
     * Used as the element name of both the request root and the inner session and loggings
     * wrappers.
     */
    private String serviceName = "Send_Vehicle_Logging";

    public SendCrashLogCaller() {
        soapAction = "http://fleet.example/Send_Vehicle_Logging";
    }

    /**
     * Builds a Send_Vehicle_Logging element holding one Loggings child, which in turn holds one
     * Logging element per entry in list order.
     */
    private org.ksoap2.serialization.SoapObject buildLoggings() {

        // Create request object
        org.ksoap2.serialization.SoapObject logs = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        org.ksoap2.serialization.SoapObject loggings = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Loggings");

        // getLoggings() must be set first: a null list throws NullPointerException here. An empty
        // list sends no Logging element.
        for (Address loggingMessage : getLoggings()) {
            org.ksoap2.serialization.SoapObject logging = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Logging");

            // Each Address field fills a tag with a different name: country goes to Date, name to
            // Name, street to Level and city to Message.
            logging.addProperty("Date", loggingMessage.getCountry());
            logging.addProperty("Name", loggingMessage.getName());
            logging.addProperty("Level", loggingMessage.getStreet());
            logging.addProperty("Message", loggingMessage.getCity());
            // Every entry repeats the same device ID, which is null unless setDeviceId was called
            // first.
            logging.addProperty("DeviceID", getDeviceId());
            // Adding the same property name on each pass builds a sequence of sibling Logging
            // elements rather than replacing the previous one.
            loggings.addProperty("Logging", logging);
        }
        logs.addProperty("Loggings", loggings);
        return logs;
    }

    public void setLoggings(List<Address> _loggings) {
        loggings = _loggings;
    }

    public void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
    }

    /**
     * Builds the session header: the service name, client version and current longitude and
     * latitude from the base class, nested under a Position child.
     */
    @Override
    protected org.ksoap2.serialization.SoapObject createResult() {

        // Create request object
        org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);

        session.addProperty("SessionID", getServiceName());
        session.addProperty("PDADateTime", getClientVersion());

        // add device position information
        org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Position");
        position.addProperty("Longitude", getLongitude());
        position.addProperty("Latitude", getLatitude());

        session.addProperty("Position", position);
        return session;
    }

    public List<Address> getLoggings() {
        return loggings;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Assembles the request from createResult and buildLoggings, sends it, and maps the reply;
     * setLoggings must be called first, or building the loggings throws.
     */
    public Response sendCrashLog() {

        response = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        // add two parameters session and logging
        response.addProperty("session", createResult());
        response.addProperty("logging", buildLoggings());
        // The dump is written before the call, so the request is recorded even when no reply
        // arrives.
        LogUtility.logWebserviceDump("SendCrashLogCaller", "callServiceAndReturnResult()", response.toString());
        // Create envelope
        envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);
        // Blocks until the base class returns the reply body, or null when none was obtained.
        soapResponse = callWebServiceWithDefaultTimeout();
        LoggingResponse result = null;
        if (soapResponse != null) {
            result = new LoggingResponse(soapResponse);
            // populate parameters so that caller can use this object
            // populate success tag
            if (soapResponse.hasProperty("Success"))
                result.setStatus(soapResponse.getProperty("Success").toString());
            // extract errors from the response
            if (soapResponse.hasProperty("Errors") && ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
                // This check runs after Success is read, so an Error tag forces the status to
                // "false" even if Success said true.
                result.setStatus("false");
                org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
                populateResult(error, result);
            }
            // The trace entry is written only when a reply came back.
            appendTraceLog(SendCrashLogCaller.class.getSimpleName(), "callServiceAndReturnResult()", "DeviceIMEI:" + getDeviceId());
        } else {
            Log.d("SendCrashLogCaller", "Soap object is null");
        }
        // Null when there was no reply, so callers must check before reading the status.
        return result;
    }
}
