/*
 * Response carrying one count, built either empty or from a SOAP object whose device fields
 * Response extracts.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class Counter extends Response {

	/**
	 * Starts at 0; neither constructor fills it, and only setCount changes it.
	 */
	private int count;

	@SuppressWarnings("unused")
	public Counter() {
		super();
	}

	public Counter(SoapObject response) {
		super(response);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
