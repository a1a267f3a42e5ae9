/*
 * Answers the GetRecord verb. The arguments are first checked against the verb's required and
 * optional lists. renderResponse then splits the identifier into cid, objectID and imageID, and
 * sends a request built by the skeleton manager through the request handler. It parses the XML
 * answer and writes its first object element as a record through ListRecords.writeRecord. An
 * unknown prefix, an identifier that does not split, a failed request or parse, or an answer with
 * no object element each writes an error element instead, and renderResponse returns true in every
 * case.
 */
package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetRecord extends BaseVerbHandler
{

	/**
	 * Turns the four-value request array into the request string that processRequest is given.
	 */
	protected IOAISkeletonManager requestManager;

	public GetRecord(IOAISkeletonManager skeletonManager)
	{
		super("GetRecord");
		requestManager = skeletonManager;
	}


	protected boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		return checkValidParameters(args, GETRECORD_REQUIRED_ARGS, GETRECORD_OPTIONAL_ARGS, writeErrorQueue);
	}


	/**
	 * Asks the gateway for the object that an identifier in the form ListIdentifiers writes
	 * (oai:cid:objectID:imageID) names, and writes its record as ListRecords does. The errors are
	 * written in place of the record.
	 */
	protected boolean renderResponse(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource, PrintWriter out)
	{
		IOAIRequestHandler handler = (IOAIRequestHandler) requestHandler;
		String identifier = (String) args.get("identifier");
		String prefix = (String) args.get("metadataPrefix");
		if (!handler.isValidMetadataPrefix(prefix))
		{
			out.println("<error code=\"cannotDisseminateFormat\">" + CoreUtilities.pcDataEncode(prefix) + "</error>");
			return true;
		}

		// The cid may hold colons itself, so objectID and imageID are taken from the end.
		Node object = null;
		int imageStart = identifier.lastIndexOf(':');
		// Example: for "oai:a::b:12:3", imageStart is 11 and objectStart is 8, so cid is "a::b",
		// objectID is "12" and imageID is "3"; with no colon at all, both stay -1.
		int objectStart = imageStart < 0 ? -1 : identifier.lastIndexOf(':', imageStart - 1);
		// objectStart must be past index 4 so that the cid is not empty: "oai::x:y" gives
		// objectStart 4 and is rejected.
		if (identifier.startsWith("oai:") && objectStart > 4)
		{
			String cid = identifier.substring(4, objectStart);
			// The order is fixed: the cid's mapping for this prefix, the cid, the objectID, then
			// the imageID.
			Object[] request = {handler.translateCIDToMapping(cid, prefix), cid,
								identifier.substring(objectStart + 1, imageStart), identifier.substring(imageStart + 1)};
			// Each entry is encoded as an attribute value before prepare receives it.
			for (int i = 0; i < request.length; i++)
				request[i] = CoreUtilities.attValueEncode((String) request[i]);
			try
			{
				String results = handler.processRequest(requestManager.prepare(request));
				// Only the first object element is used, and item(0) gives null when there is
				// none, which leads to idDoesNotExist.
				object = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(results)))
								.getElementsByTagName("object").item(0);
			}
			catch (Exception e)
			{
				// Any failure of the request or the parse is logged and leaves object null, so the
				// client gets idDoesNotExist rather than an exception.
				logger.writeError("oai.process.result.exception", e);
			}
			if (object != null)
			{
				out.println("<GetRecord>");
				// The "::" to ":" collapse gives the same setSpec form that ListSets writes for
				// this collection.
				ListRecords.writeRecord(object, cid.replaceAll("::", ":"), prefix, handler, out);
				out.println("</GetRecord>");
				return true;
			}
		}
		out.println("<error code=\"idDoesNotExist\">" + CoreUtilities.pcDataEncode(identifier) + "</error>");
		return true;
	}
}
