/*
 * Notification reply that keeps only the device fields Response reads from the SOAP object.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class Notification2 extends Response {

	public Notification2(SoapObject response) {
		super(response);
	}

}
