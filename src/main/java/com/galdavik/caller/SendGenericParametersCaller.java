package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Route;
import com.galdavik.utility.LogUtility;

import java.util.List;

/**
 * Sends generic name/value parameters, using Route as the carrier: code holds the value and name
 * holds the name. The reply is also returned as a Route.
 */
public class SendGenericParametersCaller extends BaseWebServiceCaller {

    private final String logTag = "SendGenericParametersCaller";
    private List<Route> parameters;
    private org.a.b.i soapResponse;
    private String serviceName = "Send_Generic_Parameters";

    public SendGenericParametersCaller() {
        soapAction = "http://fleet.example/Send_Generic_Parameters";
    }

    private org.a.b.i buildParameters() {

        // Create request object
        org.a.b.i session = new org.a.b.i("http://fleet.example", serviceName);

        org.a.b.i genericParameters = new org.a.b.i("http://fleet.example", "Parameters");

        // A null list still sends an empty Parameters element.
        if (getParameters() != null) {
            for (int i = 0; i < getParameters().size(); i++) {
                // The skip test matches the whole code exactly, so "0|0|0" is still sent. A null
                // code throws NullPointerException.
                org.a.b.i genericParameter = new org.a.b.i("http://fleet.example", "Parameter");
                // parameters with the 0|0|0|0|0|0 pattern are skipped
                if (!getParameters().get(i).getCode().equals("0|0|0|0|0|0")) {
                    genericParameter.b("Value", getParameters().get(i).getCode());
                    genericParameter.b("Name", getParameters().get(i).getName());
                    genericParameters.b("Parameter", genericParameter);
                } else {
                    LogUtility.logDebug(LogUtility.LogType.GENERAL, "SendGenericParametersCaller; getParameterXml():found 0|0.. pattern, Skipping parameter for key " + getParameters().get(i).getName(), SendGenericParametersCaller.class.getSimpleName());
                }
            }
        }

        session.b("Parameters", genericParameters);
        return session;
    }

    public void setParameters(List<Route> _parameters) {
        parameters = _parameters;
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

    public List<Route> getParameters() {
        return parameters;
    }

    public Route sendGenericParameters() {

        response = new org.a.b.i("http://fleet.example", serviceName);
        // add two parameters session and parameters
        response.b("session", createResult());
        response.b("parameters", buildParameters());
        LogUtility.logWebserviceDump("SendGenericParametersCaller", "callServiceAndReturnResult()", response.toString());
        // Create envelope
        envelope = new org.a.b.k(110);
        envelope.a(response);
        soapResponse = callWebServiceWithDefaultTimeout();
        Route result = null;
        if (soapResponse != null) {
            result = new Route(soapResponse);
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
            appendTraceLog(SendGenericParametersCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
        } else {
            // With no reply the method returns null, and that fact is also written to the web
            // service dump.
            Log.d(logTag, "Soap object is null");
            LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", "Soap object is null");
        }
        return result;
    }
}
