/*
 * Logs the device in through the SOAP Login operation and returns the reply as a Remark. Callers
 * fill the vehicle, PDA, system number, driver, language, offline, forced-login and app-version
 * fields through the setters. createResult turns these fields into the request body, and login
 * sends it and stores the session ID on success.
 */
package com.galdavik.caller;

import com.galdavik.model.Remark;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class LoginCaller extends BaseWebServiceCaller {

	private String tag = LoginCaller.class.getSimpleName();
	private SoapObject soapResponse;
	private String operationName;
	private Remark loginResponse;
	private String vehicleId;
	private String pdaId;
	private String systemNr;
	private String driverId;
	private String language;
	private Boolean offline;
	private Boolean forcedLogin;
	private String appVersion;

	public LoginCaller() {
		super();
		soapAction = "http://fleet.example/Login";
		operationName = "Login";
	}

	public void setOffline(Boolean offline) {
		this.offline = offline;
	}

	public void setForcedLogin(Boolean forcedLogin) {
		this.forcedLogin = forcedLogin;
	}

	public void setAppVersion(String appVersion) {

		this.appVersion = appVersion;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setPdaId(String pdaId) {
		this.pdaId = pdaId;
	}

	public void setSystemNr(String systemNr) {
		this.systemNr = systemNr;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Builds the request body. The Driver block is added only for a non-empty driver ID, the
	 * Vehicle block is always added, and Offline goes out as set, including null.
	 */
	@Override
	protected SoapObject createResult() {

		SoapObject login = new SoapObject("http://fleet.example", operationName);

		if (getDriverId() != null && !getDriverId().equals("")) {
			SoapObject driver = new SoapObject("http://fleet.example", "Driver");
			driver.addProperty("IdentifierVehicleType", "ID");
			driver.addProperty("Id", getDriverId());
			login.addProperty("Driver", driver);
		}

		SoapObject vehicle = new SoapObject("http://fleet.example", "Vehicle");
		vehicle.addProperty("IdentifierType", "ID");
		vehicle.addProperty("Id", getVehicleId());
		login.addProperty("Vehicle", vehicle);
		login.addProperty("PdaID", getPdaId());
		login.addProperty("SystemNr", getSystemNr());
		login.addProperty("Language", getLanguage());

		if (offline == null) {
			login.addProperty("Offline", null);
		} else {
			login.addProperty("Offline", offline);
		}

		login.addProperty("Integrator", "TXSmart");

		// ForcedLogin is sent only when it has been set, and offline mode forces it to true. For
		// example, offline true with forcedLogin false sends true, while offline null or false
		// sends forcedLogin as given.
		if (getForcedLogin() != null) {
			login.addProperty("ForcedLogin", offline != null && offline ? true : getForcedLogin());
		}

		login.addProperty("PDA_Name", null);
		login.addProperty("PDA_App_Version", getAppVersion());

		return login;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public Boolean getForcedLogin() {
		return forcedLogin;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public String getPdaId() {
		return pdaId;
	}

	public String getSystemNr() {
		return systemNr;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Sends the login and returns the parsed reply. The result is kept in a field that is not
	 * cleared. If the call yields no response, the result of an earlier call on this instance is
	 * returned, or null on the first call.
	 */
	public Remark login() {

		response = new SoapObject("http://fleet.example", operationName);
		// Unlike the session-based callers, the body is wrapped under a property named after the
		// operation.
		response.addProperty(operationName, createResult());

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);

		LogUtility.logWebserviceDump(tag, "callServiceAndReturnResult()", response.toString());
		soapResponse = callWebServiceWithDefaultTimeout();

		if (soapResponse != null) {
			loginResponse = new Remark(soapResponse);
			// Success is read without a hasProperty check. The session ID is stored as the text
			// only when the status counts as success.
			loginResponse.setStatus(soapResponse.getProperty("Success").toString());

			if (loginResponse.isSuccess()) {
				loginResponse.setText(soapResponse.getProperty("SessionID").toString());
			}


			// Server errors are added by populateResult on top of the status already set from
			// Success.
			if (soapResponse.hasProperty("Errors") && ((SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
				SoapObject obResult_ResultItem = (SoapObject) ((SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
				populateResult(obResult_ResultItem, loginResponse);
			}
		}

		// The trace logs the session ID, or an empty string when there is no reply or no
		// SessionID.
		appendTraceLog("LoginCaller", "callServiceAndReturnResult()", ("Session_ID:" + (soapResponse != null && soapResponse
				.hasProperty("SessionID") ? (soapResponse.getProperty("SessionID") != null ? soapResponse.getProperty("SessionID")
				.toString() : "") : "")));
		return loginResponse;
	}
}
