package com.galdavik.exception;

import com.galdavik.enums.SessionError;
import com.galdavik.model.Endpoint;

/**
 * This class marks any exception with an error code.
 * 
 * 
 */

public class CodedException extends RuntimeException
{

	/**
	 * Set only after construction, and null until setSource() is called.
	 */
	private Endpoint source;

	/**
	 * Holds the session error code.
	 */
	private SessionError errorCode;

	/**
	 * Constructs a CodedException object without an error code.
	 */
	public CodedException()
	{
	}

	/**
	 * @param errorCode
	 *            a logic error code
	 */
	public CodedException(SessionError errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * Returns the error code.
	 * 
	 * @return the error code
	 */
	public SessionError getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Sets the source.
	 * 
	 * @param source
	 *            the source to set.
	 */
	public void setSource(Endpoint source)
	{
		this.source = source;
	}

	/**
	 * Returns the source.
	 * 
	 * @return the source.
	 */
	public Endpoint getSource()
	{
		return source;
	}

	/**
	 * Returns the error message.
	 * 
	 * @return the error message.
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage()
	{
		// A set error code takes priority. Without one, the inherited message is returned, which
		// is null because neither constructor passes a message to super.
		if (this.errorCode != null)
		{
			return this.errorCode.toString();
		}
		else
		{
			return super.getMessage();
		}
	}
}
