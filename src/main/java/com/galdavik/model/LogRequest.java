/*
 * Describes one log-related request: its type, log folder, a date range given as text, a message,
 * whether log files or settings are wanted, the files involved and a settings map. It starts
 * invalid until setValid marks it otherwise. clone and copy both return a field-by-field copy made
 * by Object.clone.
 */
package com.galdavik.model;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class LogRequest implements Cloneable {

	String type;
	String logFolderName;
	/**
	 * These flags are public as well as settable, so callers may write them directly or through
	 * setGetLogFiles and setGetSetting.
	 */
	public boolean isGetLogFiles; // get log files
	public File files[];
	/**
	 * Dates are stored exactly as given, with no parsing or range check in this class.
	 */
	String fromDate;
	String toDate;
	String message;
	public boolean isGetSetting;
	private HashMap<String, String> settings;
	boolean isValid = false; // initially it is invalid

	public HashMap<String, String> getSettings() {
		return settings;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setSettings(HashMap<String, String> settings) {
		this.settings = settings;
	}

	public void setGetSetting(boolean isGetSetting) {
		this.isGetSetting = isGetSetting;
	}

	public void setFiles(File[] files) {
		this.files = files;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public void setGetLogFiles(boolean isGetLogFiles) {
		this.isGetLogFiles = isGetLogFiles;
	}

	public File[] getFiles() {
		return files;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isGetSetting() {
		return isGetSetting;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Routes to copy so both entry points give the same shallow copy.
		return copy();
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setLogFolderName(String logFolderName) {
		this.logFolderName = logFolderName;
	}

	public String getToDate() {
		return toDate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public String getLogFolderName() {
		return logFolderName;
	}

	public boolean isValid() {
		return isValid;
	}

	public String getMessage() {
		return message;
	}

	public LogRequest copy() throws CloneNotSupportedException {
		// Object.clone copies field values only, so the copy shares the files array and the
		// settings map with the original; a change made to either through one object shows in the
		// other.
		return (LogRequest) super.clone();
	}

	@Override
	public String toString() {
		// files is printed element by element through Arrays.toString; settings is not included.
		return "LogSpecialMessageBean{" + "isGetSetting=" + isGetSetting
				+ ", isGetLogFiles=" + isGetLogFiles + ", files="
				+ Arrays.toString(files) + ", type='" + type + '\''
				+ ", logFolderName='" + logFolderName + '\'' + ", fromDate='"
				+ fromDate + '\'' + ", toDate='" + toDate + '\'' + ", message='"
				+ message + '\'' + ", isValid=" + isValid + '}';
	}
}
