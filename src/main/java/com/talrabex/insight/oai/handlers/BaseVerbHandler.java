/*
 * Supplies the shared request flow and XML output for OAI-PMH verb handlers. render stores the
 * request's properties, echoes the request as a request element, and calls the subclass's
 * renderResponse only when its isValidRequest passes. The argument checks add badArgument errors
 * to the caller's list and report success only when that list is empty, so errors the caller added
 * earlier also count. The header, footer and error list write the OAI-PMH envelope, and request
 * data and error text go through escapeXml first.
 */
package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIError;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.util.StaticRepository;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

public abstract class BaseVerbHandler implements IVerbHandler, IOAIConstants
{

    /**
     * Key the handler is known by, supplied by the subclass constructor.
     */
    protected String verbName;
    /**
     * Replaced on each render call, so it holds the most recent request's properties.
     */
    protected IPropertySource propSource;
    /**
     * Starts as the null writer, and setLogger never stores null, so calls on it need no null
     * check.
     */
    protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;


    protected BaseVerbHandler(String inVerbName)
    {
        verbName = inVerbName;

    }

    /**
     * Blocks no-argument construction, so every handler must pass its verb name.
     */
    protected BaseVerbHandler ()
    {
        throw new RuntimeException("invalid bean instantiation");
    }
    

    public String getVerbName()
    {
        return verbName;
    }

    public boolean render(  IRequestHandler inReqHandler, List inErrorList,
                            Map inRequestMap, IPropertySource inProps, PrintWriter inOut )
                throws IOException
    {
        propSource = inProps;

        // The request echo is written before validation, so error responses carry it too.
        insertRequestParameters(inProps.getProperty("$$requesturl$$"), inRequestMap, inOut);

        // Short-circuit: renderResponse runs only for a valid request, and the result is false if
        // either step fails.
        return isValidRequest(inReqHandler, inErrorList, inRequestMap, inProps)
                            && renderResponse(inReqHandler, inErrorList, inRequestMap, inProps, inOut);
    }

    protected void insertRequestParameters( String inRequestUrl, Map inRequestMap, PrintWriter inWriter)
    {
        // Counts attributes so that a space goes before every pair after the first.
        int pCount = 0;
        inWriter.println("<request");
        for(Iterator i = inRequestMap.keySet().iterator(); i.hasNext(); )
        {
            String requestArg = (String)i.next();
            String requestVal = (String)inRequestMap.get(requestArg);
            // Values are single-quoted, so escaping the apostrophe keeps a value from ending the
            // attribute. Example: a=x'y becomes a='x&apos;y'.
            inWriter.print((pCount++ > 0 ? " " : "") + escapeXml(requestArg) + "='" + escapeXml(requestVal) + "'");
        }

        // todo: this isn't validating either!!
        inWriter.println( ">" + escapeXml(inRequestUrl) + "</request>");
    }

    // Escapes request data written into the XML response
    private static String escapeXml(String inText)
    {
        // A null value is written as the text null instead of failing.
        if(inText == null)
            return "null";
        StringBuffer buf = new StringBuffer(inText.length());
        for(int i = 0; i < inText.length(); i++)
        {
            char c = inText.charAt(i);
            // Each character is handled once, so an already escaped &lt; becomes &amp;lt;.
            // Example: a<"b" becomes a&lt;&quot;b&quot;.
            switch(c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '\'': buf.append("&apos;"); break;
                case '"': buf.append("&quot;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    protected abstract boolean isValidRequest( IRequestHandler inReqHandler, List inErrorList,
                                               Map inRequestMap, IPropertySource inProps );

    protected abstract boolean renderResponse( IRequestHandler inReqHandler, List inErrorList,
                                               Map inRequestMap, IPropertySource inProps, PrintWriter inOut )
                throws IOException;

    /**
     * Each request key in neither list adds one badArgument error; with keys verb and foo and only
     * verb allowed, one error is added for foo. The result is true only if the whole list,
     * including errors added before the call, is empty.
     */
    protected boolean checkValidParameters( Map inRequestMap, List inValidArgs,
                                            List inExtraArgs, List outErrorList)
    {
// TODO: this currently doesn't check the max number of args allowed
        for(Iterator reqArgs = inRequestMap.keySet().iterator(); reqArgs.hasNext();)
        {
            String arg = (String)reqArgs.next();
            if(!(inValidArgs.contains(arg) || inExtraArgs.contains(arg)))
            {
                String errMsg = logger.getMessageSource().getMessage("oai.badarg", new Object[]{arg},
                                                                            arg, Locale.getDefault());
                outErrorList.add(new OAIError("badArgument", errMsg));
            }
        }

        return (outErrorList.size() == 0);
    }

    protected boolean checkMutallyExclusiveParameters( Map inRequestMap, List inFirstArgs,
                                            List inSecondArgs, List inExtraArgs, List outErrorList)
    {
        // Counts the keys in each group; the loop ends once both counts are nonzero, so later keys
        // are not examined, and verb is skipped without being counted.
        int firstArgCount = 0,
            secondArgCount = 0;
// TODO: this currently doesn't check the max number of args allowed
        for(Iterator reqArgs = inRequestMap.keySet().iterator(); reqArgs.hasNext() &&
                                        ((firstArgCount == 0) || (secondArgCount == 0));)
        {
            String arg = (String)reqArgs.next();
            if(arg.equals("verb"))
                continue;
            else if(!(inFirstArgs.contains(arg) || inSecondArgs.contains(arg) || inExtraArgs.contains(arg)))
            {
                String errMsg = logger.getMessageSource().getMessage("oai.badarg", new Object[]{arg},
                                                                            arg, Locale.getDefault());
                outErrorList.add(new OAIError("badArgument", errMsg));
            }


            // A key listed in both groups raises both counts and so triggers the clash error by
            // itself.
            if(inFirstArgs.contains(arg))
                firstArgCount++;
            if(inSecondArgs.contains(arg))
                secondArgCount++;

        }

        // Example: with first list [identifier] and second list [from], the keys identifier and
        // from give one clash error.
        if((firstArgCount != 0) && (secondArgCount != 0))
        {
            String errMsg = logger.getMessageSource().getMessage("oai.clashargs");
            outErrorList.add(new OAIError("badArgument", errMsg));
        }

        return (outErrorList.size() == 0);
    }

    protected org.w3c.dom.Document getDocument(
                                IPropertySource inProps, IRegistry inRegistry,
                                BasicResumptionToken inToken) throws IOException
    {
        String requestUrl = inProps.getProperty("$$requesturl$$");
        // The search terms are the part after the marker path; for .../harvester/soai/abc they are
        // abc.
        String searchTerms = requestUrl.substring(requestUrl.indexOf("/harvester/soai/")
                                                        + "/harvester/soai/".length());

        StaticRepository repos = inRegistry.refreshRegistryUrl(searchTerms);

        // A supplied token takes the repository's record count as its set size.
        if( inToken != null )
            inToken.setSetSize(repos.getRecordCount());

        return repos.getRepositoryDocument();
    }
    
    
    /**
     * Holds an OAI error code and message, which renderErrorList reads back.
     */
    protected class OAIError implements IOAIError
    {
        private String errorCode;
        private String errorMessage;
        
        OAIError( String inErrCode, String inErrMessage )
        {
            errorCode = inErrCode;
            errorMessage = inErrMessage;
        }
        
        public String getErrorCode()
        {
            return errorCode;
        }
        
        public String getErrorMessage()
        {
            return errorMessage;
        }
        
    }

    public void setLogger( IMessageWriter inLogger )
    {
        logger = (inLogger != null) ? inLogger : IMessageWriter.NULL_MESSAGE_WRITER;
    }


    public String getResponseContentType()
    {
        return "text/xml; charset=UTF-8";

    }

    public void renderResponseHeader(PrintWriter inOut)
    {
        // Opens the OAI-PMH root element that renderResponseFooter closes, so the two calls must
        // bracket the body.
        inOut.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        inOut.println("");
        inOut.println("<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\"\n"
                   + "         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                   + "         xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/"
                   + "         http://www.openarchives.org/OAI/2.0/OAI-PMH.xsd\">");

        // The response date is the current time, formatted as UTC.
        String tStampStr = CoreUtilities.formatUTCDateZ(System.currentTimeMillis());
        inOut.println("<responseDate>" + tStampStr + "</responseDate>");
    }

    public void renderResponseFooter(PrintWriter inOut)
    {
        inOut.println("</OAI-PMH>");
    }

    public void renderErrorList(PrintWriter inOut, List inErrorList)
    {
        for (Iterator errors = inErrorList.iterator(); errors.hasNext();)
        {
            IOAIError error = (IOAIError)errors.next();
            // Both the code and the message are escaped, so message text built from request
            // arguments cannot break the markup.
            inOut.println("<error code=\"" + escapeXml(error.getErrorCode()) + "\">");
            inOut.println(escapeXml(error.getErrorMessage()));
            inOut.println("</error>");
        }
    }


}
