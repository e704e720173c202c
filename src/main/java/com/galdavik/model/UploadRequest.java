package com.galdavik.model;

import org.a.b.i;

public class UploadRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public UploadRequest(i response) {
		super(response);
	}

}
