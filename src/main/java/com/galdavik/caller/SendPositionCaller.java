package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.DownloadRequest;
import com.galdavik.utility.LogUtility;

/**
 * Sends only the session part, whose Position carries the device coordinates. The reply is read
 * into a DownloadRequest.
 */
public class SendPositionCaller extends BaseWebServiceCaller {

    private String logTag = SendPositionCaller.class.getSimpleName();
    private String serviceName = "Send_Position";
    private org.a.b.i soapResponse;

    public SendPositionCaller() {
        soapAction = "http://fleet.example/Send_Position";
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

    public DownloadRequest sendPosition() {

        response = new org.a.b.i("http://fleet.example", serviceName);
        // add the session parameter
        response.b("session", createResult());
        // Create envelope
        envelope = new org.a.b.k(110);
        envelope.a(response);
        // Logging after the envelope is built makes no difference; the request object is the same
        // either way.
        LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", response.toString());
        soapResponse = callWebServiceWithDefaultTimeout();
        DownloadRequest result = null;
        if (soapResponse != null) {
            result = new DownloadRequest(soapResponse);
            // populate parameters so that caller can use this object
            // populate success tag
            if (soapResponse.d("Success"))
                result.setSuccess(soapResponse.c("Success").toString());
            // extract errors from the response
            if (soapResponse.d("Errors") && ((org.a.b.i) soapResponse.c("Errors")).d("Error")) {
                // This comes after the Success copy, so an Error always leaves success as "false".
                result.setSuccess("false");
                org.a.b.i error = (org.a.b.i) ((org.a.b.i) soapResponse.c("Errors")).c("Error");
                populateResult(error, result);
            }
            appendTraceLog(SendPositionCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
        } else {
            // A null reply returns null, and nothing is traced.
            Log.d("SEND_POSITION_CALL", "Soap object is null");
        }
        return result;
    }
}
