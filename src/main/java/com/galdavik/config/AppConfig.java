package com.galdavik.config;

/**
 * Build settings.
 */
public class AppConfig {

	/** A test build shows "Test" before the version on the information screen. */
	public static final boolean isTestBuild = false;
}
