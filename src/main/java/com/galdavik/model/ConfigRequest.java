package com.galdavik.model;

import org.a.b.i;

public class ConfigRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public ConfigRequest(i response) {
		super(response);
	}

}
