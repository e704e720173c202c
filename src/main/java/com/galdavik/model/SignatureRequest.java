package com.galdavik.model;

import org.a.b.i;

public class SignatureRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public SignatureRequest(i response) {
		super(response);
	}

}
