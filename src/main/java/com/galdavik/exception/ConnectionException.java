package com.galdavik.exception;

/**
 * This class marks a connection error as a service exception.
 * 
 * 
 */

public class ConnectionException extends ServiceException
{

	/**
	 * Holds the connection error message.
	 */
	private String message;

	/**
	 * Constructs a ConnectionException object.
	 * 
	 * @param msg
	 *            the connection error message
	 */
	public ConnectionException(String msg)
	{
		super(msg);
		// ServiceException's field is private, so this class keeps its own copy of msg, and both
		// getMessage() versions return the same text.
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
