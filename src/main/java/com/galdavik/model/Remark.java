/*
 * A Response built from a ksoap2 SoapObject that also carries one text field, which stays null
 * until setText is called.
 */
package com.galdavik.model;

public class Remark extends Response {

	private String text;

	public Remark(org.ksoap2.serialization.SoapObject srcJson) {
		super(srcJson);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
