package com.talrabex.insight.core.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting, resource loading and XML encoding helpers.
 */
public class CoreUtilities
{
	public static final String CLASSPATH_PREFIX = "classpath:";

	/**
	 * Formats the time given as a UTC date, such as "2004-03-01T12:00:00Z".
	 */
	public static String formatUTCDateZ(long time)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * Opens a "classpath:" resource with the class loader of the object given.
	 *
	 * @throws FileNotFoundException If the resource doesn't exist.
	 */
	public static InputStream getInputStream(Object context, String path) throws FileNotFoundException
	{
		String resource = path.startsWith(CLASSPATH_PREFIX) ? path.substring(CLASSPATH_PREFIX.length()) : path;
		if (resource.startsWith("/"))
			resource = resource.substring(1);
		InputStream in = context.getClass().getClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new FileNotFoundException(path);
		return in;
	}

	/**
	 * Encodes text for an attribute value: the markup characters and both quotes. A null value
	 * gives an empty string.
	 */
	public static String attValueEncode(String text)
	{
		return pcDataEncode(text).replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Encodes text for character data: ampersand and angle brackets. A null value gives an empty
	 * string.
	 */
	public static String pcDataEncode(String text)
	{
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
