/*
 * A Response built from a ksoap2 SoapObject that adds no fields of its own.
 */
package com.galdavik.model;

public class UploadRequest2 extends Response {

    public UploadRequest2(org.ksoap2.serialization.SoapObject srcJson) {
        super(srcJson);
    }
}
