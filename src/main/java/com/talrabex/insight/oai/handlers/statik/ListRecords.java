package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.handlers.BaseResumableVerb;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Implements the ListRecords verb for static OAI.
 */

public class ListRecords extends BaseResumableVerb {
	/**
	 * Stays null when the protected constructor is used; renderResponse passes it to getDocument
	 * as it is.
	 */
	protected IRegistry urlRegistry;
	protected static final String TOKEN_PREFIX = "resume";
	protected static final String TOKEN_SEPARATOR = "::";

	/**
	 *  This is the ListRecords verb which retrieves records matching the
	 * specified criteria.
	 *@param  urlRegistry  the urlRegistry which contains the mapped OAI urls
	 */
	public ListRecords(IRegistry urlRegistry) {
		// The verb name given to the base class is "ListRecords".
		super("ListRecords");
		// The registry is required here, so a handler built this way always has one.
		Assert.notNull(urlRegistry);
		this.urlRegistry = urlRegistry;
	}

	/**
	 * Creates the handler under the given verb name without a url registry.
	 */
	protected ListRecords(String verb) {
		// Leaves urlRegistry null, so a subclass calling renderResponse gets null passed to
		// getDocument unless it assigns the field itself.
		super(verb);
	}

	/**
	 * Creates a resumption token.
	 * @param request Provided for URL evaluation.
	 * @param token The externalized form of the token.
	 * @return A newly created token.
	 * @throws InvalidTokenException if token could not be created.
	 */
	protected BasicResumptionToken createResumptionToken(IRequestHandler request, String token) throws InvalidTokenException {
		return new BasicResumptionToken(request, token);
	}

	/**
	 * The specific validation method for each verb handler.
	 * @param request the IRequestHandler
	 * @param errors The upon which any errors processing this request can be registered.
	 * @param params A map of the parameters passed in this request, never null
	 * @param properties Applications' global properties
	 * @return true if this give request is valid according to this verb's interpretation.
	 * <em>note:</em> the request being valid says nothing about the candidate results that
	 * the verb might return.
	 */
	protected boolean isValidRequest(
	    IRequestHandler request,
	    List errors,
	    Map params,
	    IPropertySource properties) {

		// Parameter errors are appended to the errors list. The result still counts even when a
		// resumption token later bypasses the metadataPrefix check.
		boolean mutualCheck = checkMutallyExclusiveParameters(params, LISTRECORDS_REQUIRED_ARGS, LISTRECORDS_RESUMPTION_ARGS, LISTRECORDS_OPTIONAL_ARGS, errors);

		// Check the resumption token of the request, registering any errors.
		checkResumptionToken(request, params, errors);

		// Computed before the token lookup below, which can override it. Any errors it registered
		// stay in the list even when that happens.
		boolean validFrom = validateMetadataPrefix(request, params, errors);

		// Check to see if there is a resumeToken associated with this request.
		// If so, then mark validFrom as true so the metadataPrefix validation
		// is bypassed.
		if (request.getRequestObject("$$resumptionTokenKey$$") != null) {
			// Any object stored under this key counts, whether it was stored by the check above or
			// earlier in the same request.
			validFrom = true;
		}

		// Both the parameter check and the metadataPrefix check (or a stored token) must pass.
		return mutualCheck && validFrom;
	}

	/**
	 * Renders a response without the xml declaration.
	 * This method is invoked if isValidRequest has returned with true.
	 * @param request the IRequestHandler instance
	 * @param errors An empty set of errors. Used for consistancy.
	 * @param params The parameters passed to this verb parsed from the original request.
	 * @param properties The app's global properties
	 * @return true
	 * @throws IOException if any problem not related to the response rendering occurrs.
	 */
	protected boolean renderResponse(
	    IRequestHandler request,
	    List errors,
	    Map params,
	    IPropertySource properties, PrintWriter writer) throws IOException {

		NodeList records;

		// Reuses the token stored during validation when there is one, so validation and rendering
		// share one offset and limit.
		BasicResumptionToken token =
		    checkResumptionToken(request, params, properties);

		boolean hasMoreRecords = true;

		// Written before the document is loaded, so a null document still yields a well-formed
		// empty ListRecords element.
		writer.println("<ListRecords>");
		//Loads the xml document from a url and put it into a document object
		Document doc = getDocument(properties, urlRegistry, token);

		//put the xml file information into a NodeList
		if (doc != null) {
			// Requires at least one ListRecords element below the document element, and only the
			// first one is used. The white space between records is dropped when the document is
			// loaded, so offsets and page size count records.
			records =
			    doc.getDocumentElement().getElementsByTagName("ListRecords").item(0).getChildNodes();

			// Grab start offset and page size.
			int off = (int)(token.getResumptionOffset());
			// Example: offset 20 and limit 10 with 25 child nodes gives a bound of 25 and no more
			// records. With exactly 30 nodes the bound is 30 and no token is issued either.
			int pageSize = token.getResumptionLimit();

			// Test for the appropriate criteria.
			int bound = off+pageSize > records.getLength()?records.getLength():off+pageSize;

			// Set a flag to indicate if there are more records or not.
			hasMoreRecords = off+pageSize < records.getLength();

			for (int i = off; i < bound; i++) {
				Node record = records.item(i);

				//<<<<<<<<<<<<<<<<<<For each record... >>>>>>>>>>>>>>>>>>>>>>
				if (record.getChildNodes().getLength() > 0) {
					writer.println("<record>");

					writer.println("<header>");
					// A record without oai_dc metadata gets its header closed after the loop.
					boolean headerOpen = true;

					NodeList recordNodeList = record.getChildNodes();

					//get child nodes <record> <header> or <metadata> etc
					for (int x = 0; x < recordNodeList.getLength(); x++) {
						// Only child nodes that have content are scanned for header fields and
						// metadata.
						if (recordNodeList.item(x).getChildNodes().getLength() > 0) {
							//get the child nodes inside <header> or <metadata>
							//ireList get the child nodes of <header> or <metadata>
							NodeList ireList = recordNodeList.item(x).getChildNodes();
							//Get all the required data by examining the node's name
							for (int y = 0; y < ireList.getLength(); y++) {
								// The node name is matched case-insensitively, including its
								// prefix, so the source must use the "oai" prefix literally.
								if (ireList.item(y).getNodeName().equalsIgnoreCase("oai:identifier")) {
									NodeList ireDetail = ireList.item(y).getChildNodes();
									for (int w = 0; w < ireDetail.getLength(); w++) {
										// Each child node gets its own identifier line, so an
										// identifier split across several text nodes produces
										// several elements.
										writer.println("<identifier>" + CoreUtilities.attValueEncode(ireDetail.item(w).getNodeValue()) + "</identifier>");
									}
								}

								if (ireList.item(y).getNodeName().equalsIgnoreCase("oai:datestamp")) {
									NodeList ireDetail = ireList.item(y).getChildNodes();
									for (int w = 0; w < ireDetail.getLength(); w++) {
										writer.println("<datestamp>" + CoreUtilities.attValueEncode(ireDetail.item(w).getNodeValue()) + "</datestamp>");
									}
								}

								if (ireList.item(y).getNodeName().equalsIgnoreCase("oai_dc:dc")) {
									//Set names
									writer.println("<setSpec></setSpec>");
									// This closes the header opened for the record, just before
									// the metadata begins.
									writer.println("</header>");
									headerOpen = false;

									writer.println("<metadata>");
									writer.println("<oai_dc:dc\n" +
									    "    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
									    "    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
									    "    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
									NodeList dcList = ireList.item(y).getChildNodes();
									for (int z = 0; z < dcList.getLength(); z++) {
										// Element names are copied from the source unchanged,
										// prefix included. Only the values are encoded.
										writer.print("<" + dcList.item(z).getNodeName() + ">");
										NodeList rawValues = dcList.item(z).getChildNodes();
										for (int u = 0; u < rawValues.getLength(); u++) {
											writer.print(CoreUtilities.attValueEncode(rawValues.item(u).getNodeValue()));
										}
										writer.println("</" + dcList.item(z).getNodeName() + ">");
									}

									writer.println("</oai_dc:dc>");
									writer.println("</metadata>");
								}
							}
						}
					}
					if (headerOpen)
						writer.println("</header>");
					writer.println("</record>");
				}
			}
		} else {
			// This goes to standard output, not to the response. The client receives an empty list
			// with no resumption token.
			System.out.println("document does not exist");

			hasMoreRecords = false;
		}

		// Build a new resumption token.
		int newOffset = token.getResumptionLimit()+(int)(token.getResumptionOffset());
		// The format is resume::offset::limit::setSize::prefix. For example, offset 20, limit 10,
		// size 57 and prefix oai_dc give "resume::30::10::57::oai_dc". The offset advances by the
		// full limit whatever number was written.
		String freshToken = TOKEN_PREFIX + TOKEN_SEPARATOR +
			newOffset + TOKEN_SEPARATOR + token.getResumptionLimit() +
			TOKEN_SEPARATOR + token.getSetSize() + TOKEN_SEPARATOR + token.getMetadataPrefix();

		if (hasMoreRecords) {
			// The cursor reports the offset of this page, not the offset in the new token.
			writer.println("<resumptionToken completeListSize=\"" + token.getSetSize() +"\" cursor=\"" + token.getResumptionOffset() + "\">" + freshToken + "</resumptionToken>");
		}

		writer.println("</ListRecords>");

		return true;
	}

	/**
	 * Returns the token stored on the request or creates one. A missing or non-numeric
	 * "fetch.pagesize" property makes Integer.parseInt throw NumberFormatException.
	 */
	protected BasicResumptionToken checkResumptionToken(IRequestHandler request, Map params, IPropertySource properties) {
		// Check to see if this request should reuse a
		// resumptionToken object or whether it should
		// build a new one.
		BasicResumptionToken tok =
		    (BasicResumptionToken)request.getRequestObject("$$resumptionTokenKey$$");

		if (tok == null) {
			tok = new BasicResumptionToken(
			    Integer.parseInt(properties.getProperty("fetch.pagesize")),
			    (String)params.get("metadataPrefix"));
			// Storing the token lets later calls within the same request reuse it instead of
			// building another.
			request.setRequestObject("$$resumptionTokenKey$$", tok);
		}

		return tok;
	}
}
