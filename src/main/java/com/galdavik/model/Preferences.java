/*
 * A Response built from a ksoap2 SoapObject that adds a name, a type and a string-to-string map of
 * entries.
 */
package com.galdavik.model;

import java.util.HashMap;

public class Preferences extends Response {

	private String name, type;
	private HashMap<String, String> entries;

	public Preferences(org.ksoap2.serialization.SoapObject srcJson) {
		super(srcJson);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes into the map given to setEntries, so setEntries must be called first; putting a key
	 * again replaces its earlier value.
	 */
	public void putEntry(String entry, String value) {
		entries.put(entry, value);
	}

	public void setEntries(HashMap<String, String> entries) {
		this.entries = entries;
	}

	public String getType() {
		return type;
	}

	public HashMap<String, String> getEntries() {
		return entries;
	}

	public void setType(String type) {
		this.type = type;
	}
}
