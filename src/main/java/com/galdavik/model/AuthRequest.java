package com.galdavik.model;

import org.a.b.i;

public class AuthRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public AuthRequest(i response) {
		super(response);
	}

}
