/*
 * Mutable device settings: vehicle code, device id, company, language, two intervals, font size,
 * theme and mode. Numeric settings default to 0 and none are range-checked, so any int is stored
 * as given.
 */
package com.galdavik.model;

public class VehicleConfig {

	private String vehicleCode;
	private String pdaId;
	private int companyCode;
	private int languageId;
	/**
	 * Both intervals default to 0 when never set.
	 */
	private int gpsInterval;
	private int newMsgInterval;
	private int fontSize;
	private int theme;
	private int mode;

	public String getVehicleCode() {
		return vehicleCode;
	}

	public void setCompanyCode(int companyCode) {
		this.companyCode = companyCode;
	}

	public void setVehicleCode(String vehicleCode) {
		this.vehicleCode = vehicleCode;
	}

	public String getPdaId() {
		return pdaId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public void setPdaId(String pdaId) {
		this.pdaId = pdaId;
	}

	public int getCompanyCode() {
		return companyCode;
	}

	public void setGpsInterval(int gpsInterval) {
		this.gpsInterval = gpsInterval;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setNewMsgInterval(int newMsgInterval) {
		this.newMsgInterval = newMsgInterval;
	}

	public int getGpsInterval() {
		return gpsInterval;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getNewMsgInterval() {
		return newMsgInterval;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTheme() {
		return theme;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Builds one comma-separated line in field order, e.g. "vehicleCode: V1, pdaID: null,
	 * companyCode: 0, ..., mode: 0"; null strings print as null and nothing is escaped. The labels
	 * pdaID and languageID differ in case from the field names, so searches of logged output
	 * should use the labels.
	 */
	public String toString() {
		StringBuilder stringVehicleConfig = new StringBuilder();
		stringVehicleConfig.append("vehicleCode: ").append(vehicleCode).append(", ")
				.append("pdaID: ").append(pdaId).append(", ")
				.append("companyCode: ").append(companyCode).append(", ")
				.append("languageID: ").append(languageId).append(", ")
				.append("gpsInterval: ").append(gpsInterval).append(", ")
				.append("newMsgInterval: ").append(newMsgInterval).append(", ")
				.append("fontSize: ").append(fontSize).append(", ")
				.append("theme: ").append(theme).append(", ")
				.append("mode: ").append(mode);
		return stringVehicleConfig.toString();

	}
}
