/*
 * Authentication reply that keeps only the device fields Response reads from the SOAP object.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class AuthRequest extends Response {

	public AuthRequest(SoapObject response) {
		super(response);
	}

}
