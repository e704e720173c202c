package com.galdavik.exception;

/**
 * This class simply marks the message of an exception that has happened.
 * 
 * 
 */

public class MessageException extends Exception
{

	/**
	 * The error description.
	 */
	private String message;

	/**
	 * The Throwable message is not set, so getMessage() is overridden to return this field
	 * instead.
	 */
	public MessageException(String msg)
	{

		message = msg;

	}

	/**
	 * Returns the error description.
	 * 
	 * @return the error description.
	 */
	@Override
	public String getMessage()
	{
		return message;
	}
}
