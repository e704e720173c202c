package com.galdavik.exception;

/**
 * This class simply marks the details of an exception that has happened.
 * 
 * 
 */

public class DetailException extends Exception
{

	private String detail;

	/**
	 * msg is stored only in detail, so the inherited getMessage() returns null.
	 */
	public DetailException(String msg)
	{

		detail = msg;

	}

	public String getDetail()
	{
		return detail;
	}
}
