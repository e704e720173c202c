/*
 * A Response built from a ksoap2 SoapObject that adds no fields of its own.
 */
package com.galdavik.model;

public class DownloadRequest2 extends Response {

    public DownloadRequest2(org.ksoap2.serialization.SoapObject srcJson) {
        super(srcJson);

    }

}
