package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class GetRecord extends BaseVerbHandler
{

	public GetRecord()
	{
		super("GetRecord");
	}


	/**
	 * Validity rests only on the argument names being checked against the GetRecord required and
	 * optional sets.
	 */
	protected boolean isValidRequest(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource)
	{
		return checkValidParameters(args, GETRECORD_REQUIRED_ARGS, GETRECORD_OPTIONAL_ARGS, writeErrorQueue);
	}


	protected boolean renderResponse(IRequestHandler requestHandler, List writeErrorQueue, Map args, IPropertySource propertySource, PrintWriter out)
	{
		
		return true;
	}
}
