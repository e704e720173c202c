/*
 * Sends a list of name and value pairs to the Send_Generic_Parameters SOAP operation and returns
 * the reply as a Route. Each Route supplies a name through getName and a value through getCode.
 * Pairs whose value is exactly "0|0|0|0|0|0" are logged and left out. sendGenericParameters
 * combines the session header with the parameter list, sends it, and reads Success and Errors
 * back.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.model.Route;
import com.galdavik.utility.LogUtility;

import java.util.List;

public class SendGenericParametersCaller extends BaseWebServiceCaller {

    private final String logTag = "SendGenericParametersCaller";
    /**
     * Pairs to send; a null list produces an empty Parameters element.
     */
    private List<Route> parameters;
    private org.ksoap2.serialization.SoapObject soapResponse;
    private String serviceName = "Send_Generic_Parameters";

    public SendGenericParametersCaller() {
        soapAction = "http://fleet.example/Send_Generic_Parameters";
    }

    /**
     * Builds one Parameter element per kept pair, in list order, inside a Parameters wrapper.
     */
    private org.ksoap2.serialization.SoapObject buildParameters() {

        // Create request object
        org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);

        org.ksoap2.serialization.SoapObject genericParameters = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Parameters");

        if (getParameters() != null) {
            for (int i = 0; i < getParameters().size(); i++) {
                org.ksoap2.serialization.SoapObject genericParameter = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Parameter");
                // parameters with the 0|0|0|0|0|0 pattern are skipped
                if (!getParameters().get(i).getCode().equals("0|0|0|0|0|0")) {
                    genericParameter.addProperty("Value", getParameters().get(i).getCode());
                    genericParameter.addProperty("Name", getParameters().get(i).getName());
                    // Each kept pair becomes a sibling Parameter element holding Value and Name
                    // tags.
                    genericParameters.addProperty("Parameter", genericParameter);
                } else {
                    LogUtility.logDebug(LogUtility.LogType.GENERAL, "SendGenericParametersCaller; getParameterXml():found 0|0.. pattern, Skipping parameter for key " + getParameters().get(i).getName(), SendGenericParametersCaller.class.getSimpleName());
                }
            }
        }

        session.addProperty("Parameters", genericParameters);
        return session;
    }

    public void setParameters(List<Route> _parameters) {
        parameters = _parameters;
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

    public List<Route> getParameters() {
        return parameters;
    }

    /**
     * Assembles the session and parameter parts, sends them, and maps the reply into a Route, or
     * returns null when there is no reply.
     */
    public Route sendGenericParameters() {

        response = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        // add two parameters session and parameters
        response.addProperty("session", createResult());
        response.addProperty("parameters", buildParameters());
        LogUtility.logWebserviceDump("SendGenericParametersCaller", "callServiceAndReturnResult()", response.toString());
        // Create envelope
        envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);
        soapResponse = callWebServiceWithDefaultTimeout();
        Route result = null;
        if (soapResponse != null) {
            result = new Route(soapResponse);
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
            appendTraceLog(SendGenericParametersCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
        } else {
            Log.d(logTag, "Soap object is null");
            // A missing reply is written to the web service dump log as well as the debug log.
            LogUtility.logWebserviceDump(logTag, "callServiceAndReturnResult()", "Soap object is null");
        }
        return result;
    }
}
