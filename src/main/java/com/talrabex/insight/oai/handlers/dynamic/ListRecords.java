package com.talrabex.insight.oai.handlers.dynamic;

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

public class ListRecords extends EditingResumableVerb
{

	public ListRecords(IOAISkeletonManager skeletonManager)
	{
		super("ListRecords", skeletonManager);
	}


	/**
	 * All four checks run on every request. When a resumption token key is stored on the request,
	 * only the set and prefix results are overridden, so the parameter and token checks must still
	 * pass.
	 */
	protected boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		boolean validReq = checkMutallyExclusiveParameters(args, LISTRECORDS_REQUIRED_ARGS, LISTRECORDS_RESUMPTION_ARGS, LISTRECORDS_OPTIONAL_ARGS, writeErrorQueue);
		boolean validToken = checkResumptionToken((IOAIRequestHandler) requestHandler, args, writeErrorQueue);
		boolean validSet = validateSetName((IOAIRequestHandler) requestHandler, args, writeErrorQueue);
		boolean validPrefix = validateMetadataPrefix((IOAIRequestHandler) requestHandler, args, writeErrorQueue);

		if (requestHandler.getRequestObject("$$resumptionTokenKey$$") != null)
		{
			// the resumption token supplies the set and prefix
			validSet = true;
			validPrefix = true;
		}	

	
		return validReq && validToken && validSet && validPrefix;
	}


	protected Object[] getArgumentList(IResumptionToken token, IOAIRequestHandler requestHandler, Map args)
	{
		return new Object[0];
	}

	protected void insertResults(Document doc, IResumptionToken token, IOAIRequestHandler requestHandler, Map args, PrintWriter out)
	{

	}

}
