/*
 * Answers the Identify verb with fixed protocol fields, values from the property source and the
 * earliest datestamp from the request handler. The response ends with an optional friends
 * description, built from a list fetched from a URL. Only the parameter check can reject the
 * request. Once it passes, renderResponse always returns true.
 */
package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Identify extends BaseVerbHandler
{

	public Identify()
	{
		super("Identify");
	}


	protected boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		return checkValidParameters(args, IDENTIFY_REQUIRED_ARGS, IDENTIFY_OPTIONAL_ARGS, writeErrorQueue);			
	}


	protected boolean renderResponse(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource, PrintWriter out)
	{
		out.println("<Identify>");
		out.println("<repositoryName>" + CoreUtilities.pcDataEncode(propertySource.getProperty("oai.identify.repository_name")) + "</repositoryName>");
		// The base URL comes from the "$$requesturl$$" property and is written without encoding.
		out.println("<baseURL>" + propertySource.getProperty("$$requesturl$$") + "</baseURL>");
		out.println("<protocolVersion>2.0</protocolVersion>");
		out.println("<adminEmail>" + CoreUtilities.pcDataEncode(propertySource.getProperty("oai.identify.admin_email")) + "</adminEmail>");
		String earliest = requestHandler.getEarliestDatestamp();
		// An empty string from the handler leaves earliestDatestamp out of the response.
		if (!earliest.equals(""))
			out.println("<earliestDatestamp>"+earliest+"</earliestDatestamp>");
		// Deleted records are always reported as unsupported, and datestamps as having a
		// granularity of seconds.
		out.println("<deletedRecord>no</deletedRecord>");
		out.println("<granularity>YYYY-MM-DDThh:mm:ssZ</granularity>");
		// OAI-PMH places description elements after the required Identify elements, so the friend
		// list is written last.
		this.insertFriendList(propertySource, out);
		out.println("</Identify>");

		return true;
	}

	/**
	 * Writes one baseURL per non-blank trimmed line read from the friend-list URL. A missing
	 * property or "none" in any case writes nothing. If the URL cannot be parsed, opened or read
	 * to its end, nothing is written, because the list is written only after it has been read.
	 */
	protected void insertFriendList(IPropertySource propertySource, PrintWriter out)
	{
		// The property is read with the default "none", so an unset property also returns here.
		if (propertySource .getProperty("oai.identify.friend_list", "none").equalsIgnoreCase("none"))
			return;

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new URL(propertySource.getProperty("oai.identify.friend_list", "none")).openStream())))
		{
			StringBuffer friends = new StringBuffer();
			String s_friend = null;
			while ((s_friend = reader.readLine()) != null)
				if (!s_friend.trim().equals(""))
					friends.append("<baseURL>"+s_friend.trim()+"</baseURL>\n");
			out.println("<description>");
			out.println("<friends          xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/friends/         http://www.openarchives.org/OAI/2.0/friends.xsd\">");
			out.print(friends);
			out.println("</friends>");
			out.println("</description>");
		}
		catch (Exception e)
		{
		
		}					
	}


}
