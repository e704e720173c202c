/*
 * Key/value string pair built with the no-argument Response constructor; its identity depends on
 * the key alone.
 */
package com.galdavik.model;

public class KeyValue extends Response {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Two pairs with the same key are equal whatever their values; a null key on this object
	 * throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof KeyValue) {
			KeyValue container = (KeyValue) o;
			if (key.equals(container.getKey()))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Every instance returns 54, and with assertions enabled the assert fails before the return.
	 */
	@Override
	public int hashCode() {
		assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
		return 54;
	}

	/**
	 * Renders "key : value" followed by a newline; a null key or value throws.
	 */
	@Override
	public String toString() {
		return key.toString() + " : " + value.toString() + "\n";
	}

}
