package com.galdavik.model;

import org.a.b.i;

public class SyncRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public SyncRequest(i response) {
		super(response);
	}

}
