package com.galdavik.model;

import org.a.b.i;

public class PhotoRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public PhotoRequest(i response) {
		super(response);
	}

}
