package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * Supports a GUI to terminate mapped OAI requests.
 */
public class Terminate extends BaseHTMLVerbHandler {

	/**
	 * Set only by the constructor, which rejects null.
	 */
	protected IRegistry urlRegistry;

	/**
	 * Constructor.
	 * @param urlRegistry The registry of mapped OAI urls.
	 */
	public Terminate(IRegistry urlRegistry) {
		// The verb name is lowercase "terminate", unlike the OAI verbs.
		super("terminate");
		Assert.notNull(urlRegistry);
		this.urlRegistry = urlRegistry;
	}



	/** The specific validation method for each verb handler. */
	protected boolean isValidRequest(
	    IRequestHandler request,
	    List errors,
	    Map params,
	    IPropertySource properties) {
		// Only the parameter sets are checked; the url itself is checked at render time.
		return checkValidParameters(params, TERMINATE_REQUIRED_ARGS, TERMINATE_OPTIONAL_ARGS, errors);
	}


	/**
	 * Renders a response without the xml declaration.
	 * This method is invoked if isValidRequest has returned with true.
	 * @param request the IRequestHandler instance
	 * @param errors An empty set of errors. Used for consistancy.
	 * @param params The parameters passed to this verb parsed from the original request.
	 * @param properties The app's global properties
	 * @return true
	 */
	protected boolean renderResponse(
	    IRequestHandler request,
	    List errors,
	    Map params,
	    IPropertySource properties, PrintWriter writer) {

		String terminateStmt = (String)params.get("terminate");

		if (terminateStmt != null) {
			// The first seven characters are dropped, and the rest is the registry key. For
			// example, "1234567key" gives "key". A value shorter than seven characters throws
			// StringIndexOutOfBoundsException.
			String url = terminateStmt.substring(7);

			// A non-null result selects the ok message, and null selects the not-registered
			// warning.
			if (urlRegistry.remove(url) != null) {
				writer.println("<p class='message'>"+
				    logger.getMessageSource().
				    getMessage("oai.request.terminate.ok")+"</p>");
			} else {
				writer.println("<p class='warning'>"+
				    logger.getMessageSource().
				    getMessage("oai.request.terminate.not.registered")+"</p>");
			}
		} else {
			writer.println("<p class='warning'>"+
			    logger.getMessageSource().
			    getMessage("oai.request.terminate.no.param")+"</p>");
		}

		// Returns true even when a warning was written.
		return true;
	}
}
