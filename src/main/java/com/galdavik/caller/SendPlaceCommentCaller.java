package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.KeyValuePair;
import com.galdavik.model.PlaceCommentResponse;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

/**
 * Sends one comment for one place: the key of the pair is the place id and the value is the
 * comment text.
 */
public class SendPlaceCommentCaller extends BaseWebServiceCaller {

    private final String logTag = "SendPlaceCommentCaller";
    private KeyValuePair placeComment;
    private String serviceName = "Send_PlaceComment";
    private org.a.b.i soapResponse;

    public SendPlaceCommentCaller() {
        soapAction = "http://fleet.example/Send_PlaceComment";
    }

    public void setPlaceComment(KeyValuePair keyValuePair) {
        placeComment = keyValuePair;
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

    public KeyValuePair getPlaceComment() {
        return placeComment;
    }

    public Response sendPlaceComment() {

        response = new org.a.b.i("http://fleet.example", serviceName);
        // add session, place id and comment
        response.b("session", createResult());
        // setPlaceComment must be called first; a null pair throws NullPointerException here.
        response.b("placeId", getPlaceComment().getKey());
        response.b("comment", getPlaceComment().getValue());
        LogUtility.logWebserviceDump("SendPlaceCommentCaller", "callServiceAndReturnResult()", response.toString());
        // This is traced before the call, so the entry is written even when no reply arrives.
        appendTraceLog(SendPlaceCommentCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
        // Create envelope
        envelope = new org.a.b.k(110);
        envelope.a(response);
        soapResponse = callWebServiceWithDefaultTimeout();
        PlaceCommentResponse result = null;
        if (soapResponse != null) {
            result = new PlaceCommentResponse(soapResponse);
            // populate parameters so that caller can use this object
            // populate success tag
            if (soapResponse.d("Success"))
                result.setSuccess(soapResponse.c("Success").toString());
            // extract errors from the response
            if (soapResponse.d("Errors") && ((org.a.b.i) soapResponse.c("Errors")).d("Error")) {
                // Success is not changed here: it keeps the Success tag's value, or stays unset
                // when that tag is absent.
                org.a.b.i error = (org.a.b.i) ((org.a.b.i) soapResponse.c("Errors")).c("Error");
                populateResult(error, result);
            }
        } else {
            Log.d(logTag, "Soap object is null");
        }
        return result;
    }
}
