package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.handlers.EditingResumableVerb;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListRecords extends EditingResumableVerb
{

	public ListRecords(IOAISkeletonManager skeletonManager)
	{
		super("ListRecords", skeletonManager);
	}


	/**
	 * The parameter check must pass, and either the resumption token is valid or both set and
	 * prefix validate. Set and prefix are validated only without a valid token, since the token
	 * carries both and a request with a token has no metadataPrefix.
	 */
	protected boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		boolean validReq = checkMutallyExclusiveParameters(args, LISTRECORDS_REQUIRED_ARGS, LISTRECORDS_RESUMPTION_ARGS, LISTRECORDS_OPTIONAL_ARGS, writeErrorQueue);
		boolean validToken = checkResumptionToken(requestHandler, args, writeErrorQueue);
		if (validToken)
		{
			// the resumption token supplies the set and prefix
			return validReq;
		}
		boolean validSet = validateSetName((IOAIRequestHandler) requestHandler, args, writeErrorQueue);
		boolean validPrefix = validateMetadataPrefix(requestHandler, args, writeErrorQueue);

		return validReq && validSet && validPrefix;
	}


	protected void insertResults(Document doc, IResumptionToken token, IOAIRequestHandler requestHandler, Map args, PrintWriter out)
	{
		NodeList objects = doc.getDocumentElement().getElementsByTagName("object");
		for (int a=0; a<objects.getLength(); a++)
		{
			writeRecord(objects.item(a), ((OAIResumptionToken) token).getSetSpec(), token.getMetadataPrefix(), requestHandler, out);
		}
	}

	/**
	 * Writes one object element of the gateway's answer as a record: its header as ListIdentifiers
	 * writes it, then its fields as metadata. For oai_dc each field becomes a dc: element of
	 * oai_dc:dc; any other prefix keeps the gateway's field elements inside an element named
	 * after the prefix.
	 */
	static void writeRecord(Node object, String setSpec, String metadataPrefix, IOAIRequestHandler requestHandler, PrintWriter out)
	{
		out.println("<record>");
		ListIdentifiers.writeHeader(object, setSpec, requestHandler, out);
		out.println("<metadata>");
		boolean dc = metadataPrefix.equals("oai_dc");
		if (dc)
			out.println("<oai_dc:dc\n"+
						"    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
						"    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
						"    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
		else
			out.println("<" + metadataPrefix + ">");
		for (Node field = object.getFirstChild(); field != null; field = field.getNextSibling())
		{
			if (!field.getNodeName().equals("field"))
				continue;
			String name = ((Element) field).getAttribute("name");
			String value = CoreUtilities.pcDataEncode(field.getTextContent());
			if (dc)
				out.println("<dc:" + name + ">" + value + "</dc:" + name + ">");
			else
				out.println("<field name=\"" + CoreUtilities.attValueEncode(name) + "\">" + value + "</field>");
		}
		out.println(dc ? "</oai_dc:dc>" : "</" + metadataPrefix + ">");
		out.println("</metadata>");
		out.println("</record>");
	}

}
