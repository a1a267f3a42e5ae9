/*
 * Builds each page of a resumable list response from the request manager's XML skeletons.
 * renderResponse keeps one OAIResumptionToken on the request handler and creates it on the first
 * page from the set argument, the metadata prefix and the page size. It fills a skeleton from
 * getArgumentList and has the handler process it, and updateResumptionToken parses the result,
 * sets the set size once from the matching record count and advances the offset. Subclasses write
 * the records through insertResults, and a resumptionToken element follows while the offset is
 * still below the set size.
 */
package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class EditingResumableVerb extends BaseResumableVerb
{

    /**
     * Must be set through setDocumentBuilder before any page is parsed; it is shared across calls,
     * so parsing locks on it.
     */
    protected DocumentBuilder builder;

    protected IOAISkeletonManager requestManager;

    protected EditingResumableVerb(String inVerbName, IOAISkeletonManager inReqManager)
    {
        super(inVerbName);
        requestManager = inReqManager;
    }

    protected IOAISkeletonManager getRequestManager()
    {
        return requestManager;
    }

    protected BasicResumptionToken createResumptionToken(IRequestHandler inRequestHandler, String inSearchTerms)
                                            throws InvalidTokenException
    {
        return new OAIResumptionToken((IOAIRequestHandler)inRequestHandler, inSearchTerms);
    }

    protected boolean renderResponse(IRequestHandler inRequestHandler, List inErrorList,
                Map inReqArguments, IPropertySource inProps, PrintWriter inOut )
    {
        // A token already stored on the handler is reused, so its offset and set size carry over.
        OAIResumptionToken resumeToken =
                    (OAIResumptionToken)inRequestHandler.getRequestObject("$$resumptionTokenKey$$");

        if(resumeToken == null)
        {
            // if no set param,  then offset will start with collection, getting ALL collections.
            String setTerms = (String)inReqArguments.get("set");
            if(setTerms == null)
                setTerms = "collection:-1:ALL:-1:-1";

            // The page size comes from fetch.pagesize; a missing or non-numeric value makes
            // parseInt throw before anything is written.
            resumeToken = new OAIResumptionToken(Integer.parseInt(inProps.getProperty("fetch.pagesize")),
                                             (String)inReqArguments.get("metadataPrefix"), setTerms);

            inRequestHandler.setRequestObject("$$resumptionTokenKey$$", resumeToken);
        }

        // The arguments come from the token, so a resumed request fetches the page at the stored
        // offset.
        String skeletonStr = getRequestManager().prepare(
                                        getArgumentList(resumeToken, (IOAIRequestHandler)inRequestHandler, inReqArguments));
        try
        {
            String results = ((IOAIRequestHandler)inRequestHandler).processRequest(skeletonStr);

            inOut.println("<" + getVerbName() + ">");

            Document resultsDoc = updateResumptionToken(results, resumeToken);
            insertResults(resultsDoc, resumeToken, (IOAIRequestHandler)inRequestHandler, inReqArguments, inOut);

            // Checked after the offset has been advanced, so no token is written on the last page.
            if(resumeToken.getResumptionOffset() < resumeToken.getSetSize())
                inOut.println("<resumptionToken>" + resumeToken.getTokenKey() + "</resumptionToken>");

            inOut.println("</" + getVerbName() + ">");
        }
        catch(Exception e)
        {
            // A page that could not be built fails the request rather than ending half written.
            logger.writeError("oai.process.result.exception", e);
            // Wrapping the error in an unchecked exception lets it leave a method that declares no
            // checked exceptions.
            throw new IllegalStateException(e);
        }

        // True only if no errors were recorded, including any added before this call.
        return (inErrorList.size() == 0);

    }

    public void setDocumentBuilder( DocumentBuilder inBuilder )
    {
        builder = inBuilder;
    }

    protected org.w3c.dom.Document updateResumptionToken( String inXMLString,
                                                                 IResumptionToken inResumeToken )
    {
        org.w3c.dom.Document xmlDoc = null;

        try
        {
            // DocumentBuilder is not safe for concurrent use, so every parse runs under this lock.
            synchronized(builder)
            {
                // Read as characters, so the platform charset plays no part.
                xmlDoc = builder.parse(new InputSource(new StringReader(inXMLString)));
            }

            // Take the set size from the matching record count when it is not known yet
            if( inResumeToken.getSetSize() == IResumptionToken.UNINITIALIZED_MARKER )
            {
                 // Reads matchingRecordCount from the first collectionResultSet element; if that
                 // element or attribute is absent, the exception is logged and the offset is not
                 // advanced.
                 long resultCount = Long.parseLong(xmlDoc.getDocumentElement().
                                                                    getElementsByTagName("collectionResultSet").
                                                            item(0).getAttributes().
                                                                    getNamedItem("matchingRecordCount").getNodeValue());
                inResumeToken.setSetSize(resultCount);
            }

            // Advances only after the size is known, so each parsed page moves the token on once.
            inResumeToken.incrementOffset();
        }
        catch(Exception e)
        {
            logger.writeError("oai.process.result.exception", e);
        }

        // Null when parsing failed, so insertResults can receive null.
        return xmlDoc;
    }

    /**
     * The markers of the ListIdentifiers and ListRecords templates alike. The token must be an
     * OAIResumptionToken. The order is fixed: mapping, collection id, limit, offset, with the last
     * two as strings. For example, limit 50 and offset 100 give "50" and "100".
     */
    protected Object[] getArgumentList( IResumptionToken inToken, IOAIRequestHandler inHandler,
                                        Map inReqArguments)
    {
        // The collection id is resolved first because the mapping lookup needs it along with the
        // metadata prefix.
        String cid = inHandler.translateSetSpecToCID(((OAIResumptionToken)inToken).getSetSpec());
        String mapping = inHandler.translateCIDToMapping(cid, inToken.getMetadataPrefix());
        return new Object[]{mapping, cid, ""+inToken.getResumptionLimit(), ""+inToken.getResumptionOffset()};
    }

    /**
     * Writes the records of one page; the document may be null after a parse failure.
     */
    protected abstract void insertResults( Document inResults, IResumptionToken inToken, IOAIRequestHandler inHandler,
                                           Map inReqArguments, PrintWriter inOut );

}
