package com.galdavik.model;

import org.a.b.i;

public class Response {

	private String status;
	private ErrorState state;
	private String deviceId;
	private String deviceName;

	public Response(){}

	/**
	 * Only deviceId and deviceName are filled here. status stays null, so isSuccess() reports true
	 * until it is set.
	 */
	public Response(i response) {
		deviceId = response.e();
		deviceName = response.f();
	}

	/**
	 * An error state also forces status to "false", so isSuccess() returns false afterwards.
	 */
	public void setState(ErrorState state) {
		status = "false";
		this.state = state;
	}

	public void setStatus(String status){
		this.status = status;
	}

	/**
	 * Null status counts as success. Any text other than exactly "true" counts as failure, e.g.
	 * "TRUE" fails.
	 */
	public boolean isSuccess() {
		return (status == null ? true : status.equals("true"));
	}

	public ErrorState getState() {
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
