/*
 * Holds the outcome of one URL request: either a response code, last-modified time, response
 * message and body text, or the Throwable that stopped the request. The two package-private
 * constructors build one form or the other. isValidResponse tells them apart, and toString reports
 * whichever form is held.
 */
package com.talrabex.insight.oai.util;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.Serializable;

/**
 * Helper object for handling URL connections.
 */
public class URLResponseResult implements Serializable
{
	static final long serialVersionUID = -7528168543768356819L;

	public static final int HTTP_OK = 200;
	public static final int HTTP_NOT_MODIFIED = 304;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;

	private long lastModifiedDate;
	private int responseCode;
	private String responseString = null;
	private String urlData = null;
	private Throwable exception = null;

	URLResponseResult(int responseCode,long lastModifiedDate, String responseString, String urlData)
	{
		this.responseCode = responseCode;
		this.lastModifiedDate = lastModifiedDate;
		this.responseString = responseString;
		this.urlData = urlData;
	}

	/**
	 * Failure form leaves responseCode at 0, so isModifiedResponse returns true for it.
	 */
	URLResponseResult(Throwable e)
	{
		this.exception = e;
	}

	public boolean isValidResponse()
	{
		return exception == null;
	}

	/**
	 * Only 304 counts as unmodified; any other code, including 404 or 403, counts as modified.
	 */
	public boolean isModifiedResponse()
	{
		return responseCode != HTTP_NOT_MODIFIED;
	}

	public Throwable getException()
	{
		return exception;
	}

	public long getLastModifiedDate()
	{
		return lastModifiedDate;
	}

	public void setLastModifiedDate(long date)
	{
		this.lastModifiedDate = date;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getResponseString()
	{
		return responseString;
	}

	public String getUrlData()
	{
		return urlData;
	}

	/**
	 * After this, toString reports a length of 0.
	 */
	public void clearUrlData()
	{
		urlData = null;
	}

	public String toString()
	{
		if(exception == null)
		{
			// Reports the body's length, not its content.
			return "code: "+responseCode+" message: "+responseString+" modified: "+
					CoreUtilities.formatUTCDateZ(lastModifiedDate) + " length: " + (urlData == null ? 0 : urlData.length());
		}
		else
		{
			return exception.getLocalizedMessage();
		}
	}
}
