package com.galdavik.model;

/**
 * Reply of a Send_Vehicle_Logging call. UserActionTask reads it as an UploadRequest2.
 */
public class LoggingResponse extends UploadRequest2 {

    public LoggingResponse(org.ksoap2.serialization.SoapObject srcJson) {
        super(srcJson);
    }
}
