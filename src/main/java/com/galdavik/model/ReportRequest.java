package com.galdavik.model;

import org.a.b.i;

public class ReportRequest extends Response {

	/**
	 * Carries only what Response takes from the constructor argument.
	 */
	public ReportRequest(i response) {
		super(response);
	}

}
