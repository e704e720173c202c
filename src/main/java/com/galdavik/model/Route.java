/*
 * Response naming a route by name, code and integer index, built either empty or from a SOAP
 * object.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class Route extends Response {

	private String name, code;
	/**
	 * Defaults to 0; only setIndex changes it.
	 */
	private int index;

	@SuppressWarnings("unused")
	public Route() {
		super();
	}

	public Route(SoapObject response) {
		super(response);
	}

	public String getName() {
		return name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public int getIndex() {
		return index;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
