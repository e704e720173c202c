package com.galdavik.model;

import org.a.b.i;

public class DownloadRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public DownloadRequest(i response) {
		super(response);
	}

}
