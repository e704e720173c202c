/*
 * Sends one comment for a place to the Send_PlaceComment SOAP operation and returns the reply as a
 * PlaceCommentResponse. The caller supplies a key and value pair whose key is the place ID and
 * whose value is the comment text. sendPlaceComment adds both next to the session header, sends
 * the request, and reads the Success and Errors tags back.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.KeyValuePair;
import com.galdavik.model.PlaceCommentResponse;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

public class SendPlaceCommentCaller extends BaseWebServiceCaller {

    private final String logTag = "SendPlaceCommentCaller";
    /**
     * Key is sent as placeId and value as comment; it must be set before sendPlaceComment is
     * called.
     */
    private KeyValuePair placeComment;
    private String serviceName = "Send_PlaceComment";
    private org.ksoap2.serialization.SoapObject soapResponse;

    public SendPlaceCommentCaller() {
        soapAction = "http://fleet.example/Send_PlaceComment";
    }

    public void setPlaceComment(KeyValuePair keyValuePair) {
        placeComment = keyValuePair;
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

    public KeyValuePair getPlaceComment() {
        return placeComment;
    }

    /**
     * Builds the request with the session and the place ID and comment, sends it, and maps the
     * reply.
     */
    public Response sendPlaceComment() {

        response = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        // add session, place id and comment
        response.addProperty("session", createResult());
        response.addProperty("placeId", getPlaceComment().getKey());
        response.addProperty("comment", getPlaceComment().getValue());
        LogUtility.logWebserviceDump("SendPlaceCommentCaller", "callServiceAndReturnResult()", response.toString());
        // The trace is written before the call, so it is recorded even when no reply comes back.
        appendTraceLog(SendPlaceCommentCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
        // Create envelope
        envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);
        soapResponse = callWebServiceWithDefaultTimeout();
        PlaceCommentResponse result = null;
        if (soapResponse != null) {
            result = new PlaceCommentResponse(soapResponse);
            // populate parameters so that caller can use this object
            // populate success tag
            if (soapResponse.hasProperty("Success"))
                result.setStatus(soapResponse.getProperty("Success").toString());
            // extract errors from the response
            if (soapResponse.hasProperty("Errors") && ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
                // An Error tag fills the error details through populateResult, and the status
                // keeps whatever the Success tag gave it.
                org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
                populateResult(error, result);
            }
        } else {
            Log.d(logTag, "Soap object is null");
        }
        // Null when the call produced no reply.
        return result;
    }
}
