/*
 * Answers ListSets by writing one set for each collection the OAI request handler lists. Each set
 * has a setSpec made from the collection's unique key and an oai_dc description of the collection.
 * Resumption tokens are accepted during validation and built as OAIResumptionToken. renderResponse
 * writes every collection in one response and writes no resumption token itself.
 */
package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.handlers.BaseResumableVerb;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListSets extends BaseResumableVerb
{

	public ListSets()
	{
		super("ListSets");
	}


	public boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		boolean isValid = checkValidParameters(args, LISTSETS_REQUIRED_ARGS, LISTSETS_OPTIONAL_ARGS, writeErrorQueue);
		// The resumption token is checked only when the parameter check fails.
		if (!isValid)
			isValid = checkResumptionToken(requestHandler, args, writeErrorQueue);
		
		// The request passes only if one check succeeds and no error has been queued by either
		// check.
		return isValid && (writeErrorQueue.size() == 0); 
	}

	protected BasicResumptionToken createResumptionToken(IRequestHandler requestHandler, String tokenkey) throws InvalidTokenException
	{
		// The cast needs the OAI request handler, so that the token can read its set and prefix
		// from it.
		return new OAIResumptionToken((IOAIRequestHandler) requestHandler, tokenkey);
	}

	protected boolean renderResponse(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource, PrintWriter out)
	{
		out.println("<ListSets>");
		//Write each set object.
		List<TrinityCollectionInfo> cols = ((IOAIRequestHandler) requestHandler).getCollectionList();
		Iterator<TrinityCollectionInfo> it = cols.iterator();
		while (it.hasNext())
		{
			TrinityCollectionInfo info = it.next();
			out.println("<set>");
			String id = ((IOAIRequestHandler) requestHandler).getUniqueCollectionKey(info);
			// Example: a key "a::b" becomes the setSpec "collection:a:b", the same form that
			// GetRecord writes into record headers.
			id = id.replaceAll("::", ":");
			out.println("<setSpec>collection:" + id + "</setSpec>");
			out.println("<setName>" + CoreUtilities.pcDataEncode(info.getCollectionName()) + "</setName>");					

			out.println("<setDescription>");
			
			out.println("<oai_dc:dc\n"+
										"    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
										"    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
										"    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");

			out.println("<dc:title>"+CoreUtilities.pcDataEncode(info.getCollectionName())+"</dc:title>");
			// Only the first eight characters of the created timestamp are written as the date.
			if (info.getCreatedTimestamp() != null)
				out.println("<dc:date>"+info.getCreatedTimestamp().substring(0,8)+"</dc:date>");
			if (info.getShortDescription() != null && !info.getShortDescription().trim().equals(""))
				out.println("<dc:description>"+CoreUtilities.pcDataEncode(info.getShortDescription())+"</dc:description>");
			if (info.getLongDescriptionURL() != null && !info.getLongDescriptionURL().trim().equals(""))
				out.println("<dc:publisher>"+CoreUtilities.pcDataEncode(info.getLongDescriptionURL())+"</dc:publisher>"); 
			if (info.getCopyrightStatement() != null && !info.getCopyrightStatement().trim().equals(""))
				out.println("<dc:rights>"+CoreUtilities.pcDataEncode(info.getCopyrightStatement())+"</dc:rights>");
			out.println("</oai_dc:dc>");
			out.println("</setDescription>");
			out.println("</set>");
		}
		out.println("</ListSets>");
		return true;
	}
}
