/*
 * Reports the device's current position to the Send_Position SOAP operation and returns the reply
 * as a DownloadRequest. The request holds only the session header from createResult, which carries
 * the client version and the longitude and latitude from the base class. sendPosition sends it and
 * reads Success and Errors back.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.DownloadRequest;
import com.galdavik.utility.LogUtility;

public class SendPositionCaller extends BaseWebServiceCaller {

    private String logTag = SendPositionCaller.class.getSimpleName();
    private String serviceName = "Send_Position";
    private org.ksoap2.serialization.SoapObject soapResponse;

    public SendPositionCaller() {
        soapAction = "http://fleet.example/Send_Position";
    }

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

    /**
     * Sends the session-only request and maps the reply, or returns null when there is no reply.
     */
    public DownloadRequest sendPosition() {

        response = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        // add the session parameter
        response.addProperty("session", createResult());
        // Create envelope
        envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);
        // The dump is logged after the envelope is built but before the call, so the request is
        // recorded even if the call fails.
        LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());
        soapResponse = callWebServiceWithDefaultTimeout();
        DownloadRequest result = null;
        if (soapResponse != null) {
            result = new DownloadRequest(soapResponse);
            // populate parameters so that caller can use this object
            // populate success tag
            if (soapResponse.hasProperty("Success"))
                result.setStatus(soapResponse.getProperty("Success").toString());
            // extract errors from the response
            if (soapResponse.hasProperty("Errors") && ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
                // This check runs after Success is read, so an Error tag forces the status to
                // "false".
                result.setStatus("false");
                org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
                populateResult(error, result);
            }
            appendTraceLog(SendPositionCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
        } else {
            Log.d("SEND_POSITION_CALL", "Soap object is null");
        }
        return result;
    }
}
