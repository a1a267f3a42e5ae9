package com.talrabex.insight.oai.util;

/**
 * Thrown when a resumption token can't be read.
 */
public class InvalidTokenException extends Exception
{
	public InvalidTokenException(String message)
	{
		super(message);
	}

	public InvalidTokenException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
