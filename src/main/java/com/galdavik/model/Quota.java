/*
 * Response holding an integer limit that stays 0 until setLimit is called.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class Quota extends Response {

	private int limit;

	public Quota(SoapObject response) {
		super(response);
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

}
