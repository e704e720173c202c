/*
 * Response subtype that passes its SoapObject unchanged to the Response constructor and adds
 * nothing of its own.
 */
package com.galdavik.model;

public class RetakeRequest extends Response {

    public RetakeRequest(org.ksoap2.serialization.SoapObject jsonElement) {
        super(jsonElement);
    }
}
