/*
 * Sends either a device settings dump or a combined log text to the Send_Vehicle_Logging SOAP
 * operation and returns the reply as a LoggingResponse. The request content comes from a static
 * LogRequest set through setLogSpecialMessageBean, so that setter must run before
 * sendDataUsageLog. buildLoggings picks the settings path or the log file path from that bean. It
 * splits any text of 4000 characters or more into 4000-character Logging elements, each repeating
 * the date, level, device ID and name. sendDataUsageLog wraps that with a session header, sends
 * it, and reads Success and Errors back.
 */
package com.galdavik.caller;

import android.content.Context;
import android.util.Log;

import com.galdavik.model.LogRequest;
import com.galdavik.model.LoggingResponse;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SendDataUsageLogCaller extends BaseWebServiceCaller {

    private String deviceId;
    private final String serviceName = "Send_Vehicle_Logging";
    /**
     * Static, so the value set through any instance is seen by every instance of this class until
     * it is set again.
     */
    public static LogRequest logSpecialMessageBean;

    public SendDataUsageLogCaller(Context context) {
        soapAction = "http://fleet.example/Send_Vehicle_Logging";
    }

    /**
     * Builds the loggings request, either from the settings map or from the combined log message,
     * split into chunks of at most 4000 characters.
     *
     * @return the loggings object, or null when the settings map is missing
     */
    private org.ksoap2.serialization.SoapObject buildLoggings() {
        // Create request object
        org.ksoap2.serialization.SoapObject logs = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);

        org.ksoap2.serialization.SoapObject loggings = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Loggings");
        org.ksoap2.serialization.SoapObject logging = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Logging");

        // The settings path sends the map contents under the bean's type as the name, and the log
        // file path sends the bean's message under the log folder name.
        if (logSpecialMessageBean.isGetSetting()) {

            Log.d("SendDataUsageLogCaller", "inside type: " + "GetSetting");
            HashMap<String, String> settingMap = logSpecialMessageBean.getSettings();
            StringBuilder builder = new StringBuilder();
            // A null map makes buildLoggings return null. A non-null but empty map sends one
            // Logging element whose only tag is the "No message added." message.
            if (settingMap != null && settingMap.size() >= 0) {
                Iterator iterator = settingMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Each entry becomes "Name=key;Message=value;", so a map holding only a→1
                    // yields "Name=a;Message=1;".
                    builder.append("Name=").append(entry.getKey()).append(";").append("Message=").append(entry.getValue().toString()).append(";");
                }

                if (builder.toString().length() > 0) {
                    Log.d("SendDataUsageLogCaller", "Final Message is :" + builder.toString());
                    Log.d("SendDataUsageLogCaller", "Message count : " + builder.toString().length());

                    // Texts of 4000 characters or more are split. For 9000 characters the loop
                    // sends 0–4000, 4000–8000 and then 8000–9000, giving three Logging elements.
                    // Exactly 4000 characters still takes this path and yields one chunk, because
                    // 0 + 4000 < 4000 is false and the tail branch takes the whole string.
                    if (builder.toString().length() >= 4000) {
                        int messageCount = 0, totalLength = builder.toString().length();
                        String combinedString = builder.toString();
                        while (messageCount < totalLength) {
                            // A fresh Logging element per chunk keeps each chunk's Message
                            // separate. The element created before the branch is left unused on
                            // this path.
                            logging = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Logging");
                            logging.addProperty("Date", getClientVersion());
                            logging.addProperty("Level", "INFO");
                            logging.addProperty("DeviceID", getDeviceId());
                            logging.addProperty("Name", logSpecialMessageBean.getType());
                            try {
                                // Strict less-than makes the last chunk run to the end of the
                                // string, whatever its length.
                                if ((messageCount + 4000) < totalLength) {
                                    String sub = combinedString.substring(messageCount, messageCount + 4000);
                                    logging.addProperty("Message", combinedString.substring(messageCount, messageCount + 4000));
                                    Log.d("SendDataUsageLogCaller", sub);
                                } else {
                                    String sub = combinedString.substring(messageCount, combinedString.length());
                                    logging.addProperty("Message", combinedString.substring(messageCount, combinedString.length()));
                                    Log.d("SendDataUsageLogCaller", sub);
                                }
                                loggings.addProperty("Logging", logging);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                logging.addProperty("Message", combinedString.substring(messageCount, combinedString.length()));
                                loggings.addProperty("Logging", logging);
                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "SendDataUsageLogCaller", " getLogging() ", ex.getMessage());
                            }
                            messageCount = messageCount + 4000;
                        }
                    } else {
                        // Texts shorter than 4000 characters go out as a single Logging element
                        // with the full text.
                        logging.addProperty("Date", getClientVersion());
                        logging.addProperty("Level", "INFO");
                        logging.addProperty("DeviceID", getDeviceId());
                        logging.addProperty("Name", logSpecialMessageBean.getType());
                        logging.addProperty("Message", (builder.toString()));
                        loggings.addProperty("Logging", logging);
                    }
                } else {
                    logging.addProperty("Message", "No message added.");
                    loggings.addProperty("Logging", logging);
                }
            } else {
                // Returning null here means sendDataUsageLog adds a null logging property to the
                // request.
                return null;
            }
        } else {
            Log.d("SendDataUsageLogCaller", "inside type: " + "GetLogFile");
            // A placeholder entry is sent when log files are not requested or the file array is
            // null or empty. The flag is read directly as a field, while the files come through
            // the getter.
            if (!logSpecialMessageBean.isGetLogFiles || logSpecialMessageBean.getFiles() == null || logSpecialMessageBean.getFiles().length <= 0) {
                logging.addProperty("Date", getClientVersion());
                logging.addProperty("Level", "INFO");
                logging.addProperty("DeviceID", getDeviceId());
                logging.addProperty("Name", logSpecialMessageBean.getLogFolderName());
                logging.addProperty("Message", "No Data or corrupted data.");
                loggings.addProperty("Logging", logging);

                Log.d("SendDataUsageLogCaller", "Something went wrong with LogSpecialMessageBean: " + logSpecialMessageBean.toString());
            } else {
                String combinedString = logSpecialMessageBean.getMessage();
                // A null or empty combined message also gets the "No Data or corrupted data."
                // placeholder instead of chunking.
                if (combinedString == null || combinedString.length() <= 0) {
                    logging.addProperty("Date", getClientVersion());
                    logging.addProperty("Level", "INFO");
                    logging.addProperty("DeviceID", getDeviceId());
                    logging.addProperty("Name", logSpecialMessageBean.getLogFolderName());
                    logging.addProperty("Message", "No Data or corrupted data.");
                    loggings.addProperty("Logging", logging);
                } else {
                    String finalString = combinedString.toString();
                    int totalLength = finalString.length();
                    Log.d("SendDataUsageLogCaller", "Whole combined string length: " + totalLength);

                    // Chunking works as in the settings path, but the Name tag carries the log
                    // folder name instead of the bean type.
                    if (totalLength >= 4000) {

                        int messageCount = 0;

                        while (messageCount < totalLength) {
                            logging = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Logging");
                            logging.addProperty("Date", getClientVersion());
                            logging.addProperty("Level", "INFO");
                            logging.addProperty("DeviceID", getDeviceId());
                            logging.addProperty("Name", logSpecialMessageBean.getLogFolderName());

                            try {
                                if ((messageCount + 4000) < totalLength) {
                                    logging.addProperty("Message", finalString.substring(messageCount, messageCount + 4000));
                                } else {
                                    logging.addProperty("Message", finalString.substring(messageCount, finalString.length()));
                                }
                                loggings.addProperty("Logging", logging);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                logging.addProperty("Message", finalString.substring(messageCount, finalString.length()));
                                loggings.addProperty("Logging", logging);

                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "SendDataUsageLogCaller", " getLogging() ", ex.getMessage());
                            }
                            messageCount = messageCount + 4000;
                        }

                    } else {
                        logging.addProperty("Date", getClientVersion());
                        logging.addProperty("Level", "INFO");
                        logging.addProperty("DeviceID", getDeviceId());
                        logging.addProperty("Name", logSpecialMessageBean.getLogFolderName());
                        logging.addProperty("Message", finalString);
                        loggings.addProperty("Logging", logging);
                    }
                }
            }
        }

        logs.addProperty("Loggings", loggings);

        return logs;
    }

    /**
     * Writes the static field, so it replaces the request content for all instances, not only this
     * one.
     */
    public void setLogSpecialMessageBean(LogRequest logRequest) {
        logSpecialMessageBean = logRequest;
    }

    public void setDeviceId(String _deviceId) {
        this.deviceId = _deviceId;
    }

    @Override
    protected org.ksoap2.serialization.SoapObject createResult() {

        // Create request object
        org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        session.addProperty("SessionID", getServiceName());
        session.addProperty("PDADateTime", getClientVersion());

        org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Position");
        position.addProperty("Longitude", getLongitude());
        position.addProperty("Latitude", getLatitude());

        session.addProperty("Position", position);
        return session;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Builds the session and loggings parts, sends them, and maps the reply. It needs
     * setLogSpecialMessageBean to have run, because buildLoggings reads the static bean without a
     * null check.
     */
    public Response sendDataUsageLog() {
        response = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        // add two parameters session and logging
        response.addProperty("session", createResult());
        response.addProperty("logging", buildLoggings());

        // Create envelope
        envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);

        // This local variable hides the inherited response field. From here on, response means the
        // reply, while the field still holds the request already placed in the envelope.
        org.ksoap2.serialization.SoapObject response = callWebServiceWithDefaultTimeout();

        LoggingResponse result = null;
        if (response != null) {
            result = new LoggingResponse(response);
            // populate parameters so that caller can use this object
            // populate success tag
            if (response.hasProperty("Success"))
                result.setStatus(response.getProperty("Success").toString());
            // extract errors from the response
            if (response.hasProperty("Errors") && ((org.ksoap2.serialization.SoapObject) response.getProperty("Errors")).hasProperty("Error")) {
                // This check runs after Success is read, so an Error tag overrides any status the
                // Success tag set.
                result.setStatus("false");
                org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) response.getProperty("Errors")).getProperty("Error");
                populateResult(error, result);
            }
            appendTraceLog(SendDataUsageLogCaller.class.getSimpleName(), "callServiceAndReturnResult()", "DeviceIMEI:" + getDeviceId());
        } else {
            Log.d("SendDataUsageLogCaller", "Soap object is null");
        }
        // Null when the call produced no reply.
        return result;
    }
}
