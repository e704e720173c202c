package com.galdavik.model;

import org.a.b.i;

/**
 * Carries only what Response takes from the constructor argument.
 */
public class Notification2 extends Response {

	public Notification2(i response) {
		super(response);
	}

}
