package com.galdavik.enums;

/**
 * This enum is the list of possible triggers of changes the logged user's
 * session.
 * 
 * 
 */
public enum SessionEvent
{
	// Initial login
	MANUAL_LOGIN,
	// Automatic login
	AUTO_LOGIN,
	// Manual log out
	LOGOUT,
	// Session expires and Log out
	SESSION_EXPIRES,
	// Synchronize with online mode
	OFFLINE_SYNCH,
	// Switch off vehicle, when ignition goes off
	SHUTDOWN,
	// End the current trip for the day
	END_OF_THE_DAY,
	// User enters into application
	USER_ENTERS_TX_SMART, 
	// User exits application
	USER_EXITS_TX_SMART,
	/**
	 * These names double as text: BaseActivityHandler passes SESSION_EXPIRES.toString() into the
	 * traffic log and the queued message.
	 */
	NORMAL_DATA_USAGE, BOOTUP;
}
