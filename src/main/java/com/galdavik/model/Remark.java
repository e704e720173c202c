package com.galdavik.model;

/**
 * Response holding a single text remark.
 */
public class Remark extends Response {

	private String text;

	public Remark(org.a.b.i srcJson) {
		super(srcJson);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
