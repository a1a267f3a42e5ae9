package com.talrabex.insight.oai.iface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 *  Answers one verb.
 */
public interface IVerbHandler {

	/** Get the verb this handler answers. */
	public String getVerbName();

	/** Validate the request and render its body; false when the error list is to be shown. */
	public boolean render(IRequestHandler requestHandler, List errorList, Map requestMap,
			IPropertySource props, PrintWriter out) throws IOException;

	/** Get the content type of the response. */
	public String getResponseContentType();

	/** Write what comes before the body. */
	public void renderResponseHeader(PrintWriter out);

	/** Write what comes after the body. */
	public void renderResponseFooter(PrintWriter out);

	/** Write the errors of the list. */
	public void renderErrorList(PrintWriter out, List errorList);
}
