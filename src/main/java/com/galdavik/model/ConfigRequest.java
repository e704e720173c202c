/*
 * Configuration reply that keeps only the device fields Response reads from the SOAP object.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class ConfigRequest extends Response {

	public ConfigRequest(SoapObject response) {
		super(response);
	}

}
