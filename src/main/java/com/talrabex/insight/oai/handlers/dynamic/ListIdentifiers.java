/*
 * Answers ListIdentifiers as a resumable, editing verb. isValidRequest always checks the
 * parameters and the resumption token. It checks the set and the metadata prefix only when there
 * is no valid token. insertResults receives the parsed gateway document and the token, and writes
 * one header per object element. It uses the token's setSpec for every header. writeHeader is
 * static, so ListRecords can reuse it, and GetRecord reaches it through ListRecords.
 */
package com.talrabex.insight.oai.handlers.dynamic;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListIdentifiers extends EditingResumableVerb
{

	public ListIdentifiers(IOAISkeletonManager skeletonManager)
	{
		super("ListIdentifiers", skeletonManager);
	}


	public boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		boolean 	validReq	= true;
		boolean		validToken	= false;
		boolean		validSet	= false;
		boolean 	validPrefix	= false;

		validReq = checkMutallyExclusiveParameters(args, LISTIDENTIFIERS_REQUIRED_ARGS, LISTIDENTIFIERS_RESUMPTION_ARGS, LISTIDENTIFIERS_OPTIONAL_ARGS, writeErrorQueue);
		// The token check always runs, so its errors are queued even when a set and prefix are
		// given.
		validToken = checkResumptionToken(requestHandler, args, writeErrorQueue);
		if (!validToken)//resumption token is invalid
		{
			// Set and prefix are validated only without a valid token, and each validation can
			// queue its own error.
			validSet = validateSetName((IOAIRequestHandler) requestHandler, args, writeErrorQueue);
			validPrefix = validateMetadataPrefix(requestHandler, args, writeErrorQueue);
		}
		else
		{
			validSet = true;
			validPrefix = true;
		}
		// Example: with validReq true, validToken false, validSet true and validPrefix false, the
		// result is false; a valid token with a passing parameter check is enough by itself.
		return ((validReq && validToken) || (validReq && validSet && validPrefix));
	}


	protected void insertResults(Document doc, IResumptionToken token, IOAIRequestHandler requestHandler, Map args, PrintWriter out)
	{
		// getElementsByTagName finds object elements at any depth, in document order.
		NodeList n_identifiers = doc.getDocumentElement().getElementsByTagName("object");
		for (int a=0; a<n_identifiers.getLength(); a++)
		{
			// The cast requires that the token is an OAIResumptionToken.
			writeHeader(n_identifiers.item(a), ((OAIResumptionToken) token).getSetSpec(), requestHandler, out);
		}
	}


	/**
	 * Writes the header of one object element of the gateway's answer, with the setSpec given
	 * (without its "collection:" prefix).
	 */
	static void writeHeader(Node object, String setSpec, IOAIRequestHandler requestHandler, PrintWriter out)
	{
		NamedNodeMap nnm_attributes = object.getAttributes();
		Node n_cid = nnm_attributes.getNamedItem("cid");
		Node n_imageid = nnm_attributes.getNamedItem("imageID");
		Node n_objectid = nnm_attributes.getNamedItem("objectID");
		out.println("<header>");
		// The identifier puts the attribute values together unencoded, as
		// oai:cid:objectID:imageID, which is the form GetRecord splits again from the end.
		out.println("<identifier>oai:" + n_cid.getNodeValue() + ":" + n_objectid.getNodeValue() + ":" + n_imageid.getNodeValue() + "</identifier>");
		// The handler looks up the datestamp separately for each object, from its three ids.
		out.println("<datestamp>"+ requestHandler.getObjectDate(n_cid.getNodeValue(), n_objectid.getNodeValue(), n_imageid.getNodeValue()) +"</datestamp>");
		// In a list the setSpec comes from the token, so every header in a page shares it.
		out.println("<setSpec>collection:"+setSpec+"</setSpec>");
		out.println("</header>");			
	}


}
