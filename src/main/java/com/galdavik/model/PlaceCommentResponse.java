package com.galdavik.model;

import org.ksoap2.serialization.SoapObject;

/**
 * Reply of a place comment send. UserActionTask reads it as a Notification2.
 */
public class PlaceCommentResponse extends Notification2 {

	public PlaceCommentResponse(SoapObject response) {
		super(response);
	}

}
