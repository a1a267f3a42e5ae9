package com.talrabex.insight.oai.util;

/**
 * Checks of arguments.
 */
public class Assert
{
	/**
	 * @throws IllegalArgumentException If the object given is null.
	 */
	public static void notNull(Object obj)
	{
		if (obj == null)
			throw new IllegalArgumentException("argument must not be null");
	}
}
