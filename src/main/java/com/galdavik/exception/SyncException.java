package com.galdavik.exception;

public class SyncException extends Exception
{

	/**
	 * Holds the data synchronization error message.
	 */
	private String message;

	/**
	 * Constructs a SyncException object.
	 * 
	 * @param msg
	 *            the synchronization error message
	 */
	public SyncException(String msg)
	{

		// Stored here rather than passed to super. getMessage() and getLocalizedMessage(), which
		// delegates to it, return this value.
		message = msg;

	}

	/**
	 * Returns the error message.
	 * 
	 * @return the error description message.
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage()
	{
		return message;
	}
}
