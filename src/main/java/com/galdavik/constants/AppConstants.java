package com.galdavik.constants;

/**
 * Constants read by ProductImagesActivity.
 */
public class AppConstants {

	/** Capture source extra ("tag_picture" or "tag_scanner"); the same extra as IntentKeys.TAG_KEY. */
	public static final String KEY_SOURCE = IntentKeys.TAG_KEY;
}
