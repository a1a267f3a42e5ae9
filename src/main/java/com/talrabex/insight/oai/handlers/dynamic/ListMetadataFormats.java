/*
 * Answers ListMetadataFormats with the same two formats, oai_dc and insight, every time. The
 * arguments are only checked by name, and none of them changes the output.
 */
package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class ListMetadataFormats extends BaseVerbHandler
{

	public ListMetadataFormats()
	{
		super("ListMetadataFormats");
	}


	protected boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		// No identifier given here is looked up, so the list does not depend on any record.
		return checkValidParameters(args, LISTMETADATFORMATS_REQUIRED_ARGS, LISTMETADATFORMATS_OPTIONAL_ARGS, writeErrorQueue);
	}


	protected boolean renderResponse(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource, PrintWriter out)
	{
		out.println("<ListMetadataFormats>");

		out.println("<metadataFormat>\n<metadataPrefix>oai_dc</metadataPrefix>\n<schema>http://www.openarchives.org/OAI/2.0/oai_dc.xsd</schema>\n<metadataNamespace>http://www.openarchives.org/OAI/2.0/oai_dc/</metadataNamespace>\n</metadataFormat>");
		// For this prefix, ListRecords writes each gateway field element inside an element named
		// after the prefix, instead of as dc: elements.
		out.println("<metadataFormat>\n<metadataPrefix>insight</metadataPrefix>\n<schema>http://www.lunaimaging.com/support/xsd/oai/1.0/insight_xmlgateway.xsd</schema>\n<metadataNamespace>http://www.lunaimaging.com/support/xsd/oai/1.0/</metadataNamespace>\n</metadataFormat>");
		out.println("</ListMetadataFormats>");
		return true;
	}


}
