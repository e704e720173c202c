/*
 * Signature reply that keeps only the device fields Response reads from the SOAP object.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class SignatureRequest extends Response {

	public SignatureRequest(SoapObject response) {
		super(response);
	}

}
