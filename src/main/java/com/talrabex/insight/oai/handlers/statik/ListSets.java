package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.handlers.BaseResumableVerb;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 *  Implements the ListSets verb for static OAI.
 */
public class ListSets extends BaseResumableVerb {

	/**
	 * Constructs a ListSets verb handler.
	 */
	public ListSets() {
		// The verb name given to the base class is "ListSets".
		super("ListSets");
	}


	/** Sets are not supported, so no request is valid. */
	public boolean isValidRequest(
	    IRequestHandler request,
	    List errors,
	    Map params,
	    IPropertySource properties) {

		// Always false, and no error is added to the list. Any ListSets request is therefore
		// rejected before renderResponse is reached through validation.
		return false;
	}


	/**
	 * Creates a resumption token.
	 * @param request Provided for URL evaluation.
	 * @param token The externalized form of the token.
	 * @return A newly created token.
	 * @throws InvalidTokenException if token could not be created.
	 */
	protected BasicResumptionToken createResumptionToken(IRequestHandler request, String token)
			throws InvalidTokenException {
		// The token is built from the request and its externalized form, as in ListRecords.
		return new BasicResumptionToken(request, token);
	}


	/**
	 * Renders a response without the xml declaration.
	 * This method is invoked if isValidRequest has returned with true.
	 * @param request the IRequestHandler instance
	 * @param errors An empty set of errors. Used for consistancy.
	 * @param params The parameters passed to this verb parsed from the original request.
	 * @param properties The app's global properties
	 * @param writer The destination of the data
	 * @return true
	 */
	protected boolean renderResponse(
	    IRequestHandler request,
	    List errors,
	    Map params,
	    IPropertySource properties,
	    PrintWriter writer)
	{
		// The element is always empty and carries no resumption token.
		writer.println("<ListSets>");
        writer.println("</ListSets>");
		return true;

	}

}
