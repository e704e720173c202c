package com.galdavik.enums;

/**
 * This enum indicates if the application is build for production or
 * field test deployment
 *
 */
public enum BuildMode
{
	/**
	 * running for production
	 */
	PRODUCTION,
	
	/**
	 * running for a field test
	 */
	FIELDTEST, 
	
	/**
	 * running with local services
	 */
	LOCAL;
}
