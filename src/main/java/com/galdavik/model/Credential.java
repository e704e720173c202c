/*
 * Mutable holder of a key, a value and a source string; the key can be set here but is never read
 * back.
 */
package com.galdavik.model;

public class Credential {
	private String key;
	private String value;
	private String source;

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSource() {
		return source;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
