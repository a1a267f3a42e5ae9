/*
 * Lists record headers from a static repository document one page at a time. isValidRequest checks
 * the argument combination, the resumption token and the metadata prefix. renderResponse rebuilds
 * the previous token from the request and prints headers for the slice of ListRecords children
 * that token covers. It ends with a new resumption token when more children remain. Paging state
 * travels only in the token string, whose fields are joined with TOKEN_SEPARATOR.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListIdentifiers
    extends ListRecords
{
    protected IRegistry urlRegistry;

    /**
     * A token looks like resume::offset::limit::setSize::metadataPrefix, for example
     * resume::20::10::57::oai_dc.
     */
    protected static final String TOKEN_PREFIX = "resume";
    protected static final String TOKEN_SEPARATOR = "::";

    public ListIdentifiers(IRegistry registry)
    {
        super("ListIdentifiers");
        Assert.notNull(registry);
        urlRegistry = registry;
    }

    public boolean isValidRequest(IRequestHandler handler, List errorList, Map queryArgs, IPropertySource props)
    {
        boolean metadataOK = true;
        // All three checks run before their results are combined, so a failure in one does not
        // stop the others.
        boolean mutallyOK = checkMutallyExclusiveParameters(queryArgs, LISTIDENTIFIERS_REQUIRED_ARGS,
            LISTIDENTIFIERS_RESUMPTION_ARGS, LISTIDENTIFIERS_OPTIONAL_ARGS, errorList);

        checkResumptionToken(handler, queryArgs, errorList);

        metadataOK = validateMetadataPrefix(handler, queryArgs, errorList);

        // if token was ok, the arguments do not need to be validated
        if (handler.getRequestObject("$$resumptionTokenKey$$") != null) {
            metadataOK = true;
        }
        return (mutallyOK && metadataOK);
    }

    protected boolean renderResponse(IRequestHandler handler, List errorList, Map queryArgs,
        IPropertySource props, PrintWriter out)
        throws IOException
    {
        // get the previous resumptionToken format
        BasicResumptionToken previousResToken = checkResumptionToken(handler, queryArgs, props);

        boolean showRT = true;
        out.println("<ListIdentifiers>");

        // now get the doc again if we need to
        Document doc = getDocument(props, urlRegistry, previousResToken);

        if (doc != null) {

            Node record;

            //find The ListRecords Element
            NodeList listRecordsList = doc.getDocumentElement().getElementsByTagName("ListRecords");
            Node listRecords = listRecordsList.item(0);
            NodeList records = listRecords.getChildNodes();

            // check to see if we are going to show the end of the list.
            int startIndex = (int)previousResToken.getResumptionOffset();
            // Offsets count every child node of ListRecords, including the nodes skipped below, so
            // a page with limit 10 can show fewer than 10 headers. Example: offset 20, limit 10
            // and 25 children give stopIndex 30. That is clamped to 25, and no further token is
            // shown.
            int stopIndex = startIndex + previousResToken.getResumptionLimit();
            if (stopIndex >= records.getLength()) {
                stopIndex = records.getLength();
                showRT = false;
            }

            for (int i = startIndex; i < stopIndex; i++) {
                record = records.item(i);

                //skip nodes without children
                if (record.getChildNodes().getLength() > 0) {
                    out.println("<header>");
                    NodeList recItem = record.getChildNodes();

                    //go thru the record and print it out
                    for (int k = 0; k < recItem.getLength(); k++) {
                        if (recItem.item(k).getChildNodes().getLength() > 0) {
                            NodeList oaiRec = recItem.item(k).getChildNodes();

                            for (int m = 0; m < oaiRec.getLength(); m++) {
                                if (oaiRec.item(m).getNodeName().
                                    equalsIgnoreCase("oai:identifier")) {
                                    NodeList tempid = oaiRec.item(m).getChildNodes();
                                    for (int n = 0; n < tempid.getLength(); n++) {
                                        out.println("<identifier>" +
                                            CoreUtilities.attValueEncode(tempid.item(n).
                                            getNodeValue()) + "</identifier>");
                                    }
                                }

                                if (oaiRec.item(m).getNodeName().equalsIgnoreCase("oai:datestamp")) {
                                    NodeList tempid = oaiRec.item(m).getChildNodes();
                                    for (int n = 0; n < tempid.getLength(); n++) {
                                        out.println("<datestamp>" +
                                            CoreUtilities.attValueEncode(tempid.item(n).
                                            getNodeValue()) + "</datestamp>");
                                    }
                                }
                            }
                        }
                    }
                    // Each header ends with an empty setSpec.
                    out.println("<setSpec></setSpec>");

                    out.println("</header>");
                }
            }
        }
        else {
            System.out.println("document does not exist");
            // Without a document, the list element is written empty and no token is shown.
            showRT = false;
        }

        // construct a new resumptionToken
        int newOffset = previousResToken.getResumptionLimit() + (int)previousResToken.getResumptionOffset();
        // The next offset is the old offset plus the limit, while limit, set size and prefix carry
        // over unchanged. For example, offset 0 with limit 10 gives
        // resume::10::10::setSize::prefix.
        String resumptionToken = TOKEN_PREFIX +
            TOKEN_SEPARATOR + newOffset +
            TOKEN_SEPARATOR + previousResToken.getResumptionLimit() +
            TOKEN_SEPARATOR + previousResToken.getSetSize() +
            TOKEN_SEPARATOR + previousResToken.getMetadataPrefix();

        if (showRT) {
            // The cursor attribute reports the offset of the page just written, while the token
            // itself holds the next offset.
            out.println("<resumptionToken" +
                " completeListSize=\"" + previousResToken.getSetSize() + "\"" +
                " cursor=\"" + previousResToken.getResumptionOffset() + "\"" +
                ">" + resumptionToken + "</resumptionToken>");
        }

        out.println("</ListIdentifiers>");

        return true;
    }

}
