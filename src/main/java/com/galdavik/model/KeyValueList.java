/*
 * Response whose list of key/value pairs stays null until setItems stores it.
 */
package com.galdavik.model;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class KeyValueList extends Response {

	private List<KeyValue> items;

	public KeyValueList(SoapObject response) {
		super(response);
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up here.
	 */
	public List<KeyValue> getItems() {
		return items;
	}

	public void setItems(List<KeyValue> items) {
	    this.items = items;
	}

}
