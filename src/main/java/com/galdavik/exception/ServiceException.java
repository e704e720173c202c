package com.galdavik.exception;

public class ServiceException extends RuntimeException
{

	/**
	 * Holds the service error message.
	 */
	private String message;

	/**
	 * Constructs a ServiceException object.
	 * 
	 * @param msg
	 *            the service error message
	 */
	public ServiceException(String msg)
	{

		// Not passed to super, but toString() still shows it because Throwable.toString() goes
		// through getMessage().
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
