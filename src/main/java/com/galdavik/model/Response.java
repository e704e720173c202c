/*
 * Base for server replies: two device strings read from a SOAP object, plus a status string that
 * decides success.
 */
package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

public class Response {

	/**
	 * Null means no status was given, which isSuccess treats as success.
	 */
	private String status;
	private Endpoint state;
	private String deviceId;
	private String deviceName;

	public Response(){}

	public Response(SoapObject response) {
		deviceId = response.getResponseSize();
		deviceName = response.getRequestSize();
	}

	/**
	 * Forces status to "false", so recording a state marks the reply failed.
	 */
	public void setState(Endpoint state) {
		status = "false";
		this.state = state;
	}

	public void setStatus(String status){
		this.status = status;
	}

	/**
	 * Only null or exactly "true" succeed; "TRUE" fails.
	 */
	public boolean isSuccess() {
		return (status == null ? true : status.equals("true"));
	}

	public Endpoint getState() {
		return state;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public String toString() {
	    return super.toString();
	}

}
