package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Validation shared by the verbs that page through a list with resumption tokens.
 */
public abstract class BaseResumableVerb extends BaseVerbHandler
{

    protected BaseResumableVerb(String inVerbName)
    {
        super(inVerbName);
    }

    protected abstract BasicResumptionToken createResumptionToken(IRequestHandler inRequestHandler, String inToken)
                                            throws InvalidTokenException;

    /**
     * False with no error when the request has no resumptionToken. A valid token is stored under
     * "$$resumptionTokenKey$$"; an invalid one adds badResumptionToken.
     */
    protected boolean checkResumptionToken( IRequestHandler inRequestHandler, Map inRequestMap, List outErrorList )
    {
        String token = (String)inRequestMap.get("resumptionToken");
        if(token == null)
            return false;

        try
        {
            inRequestHandler.setRequestObject("$$resumptionTokenKey$$", createResumptionToken(inRequestHandler, token));
            return true;
        }
        catch(InvalidTokenException e)
        {
            outErrorList.add(new OAIError("badResumptionToken", logger.getMessageSource().getMessage(
                                "oai.badresumptiontoken", new Object[]{token}, e.getMessage(), Locale.getDefault())));
            return false;
        }
    }

    /**
     * A missing metadataPrefix adds badArgument, one the handler doesn't support
     * cannotDisseminateFormat.
     */
    protected boolean validateMetadataPrefix( IRequestHandler inRequestHandler, Map inRequestMap, List outErrorList )
    {
        String prefix = (String)inRequestMap.get("metadataPrefix");
        if(prefix == null)
        {
            outErrorList.add(new OAIError("badArgument", logger.getMessageSource().getMessage(
                                "oai.missingprefix", "missing metadataPrefix")));
            return false;
        }
        if(!inRequestHandler.isValidMetadataPrefix(prefix))
        {
            outErrorList.add(new OAIError("cannotDisseminateFormat", logger.getMessageSource().getMessage(
                                "oai.badprefix", new Object[]{prefix}, prefix, Locale.getDefault())));
            return false;
        }
        return true;
    }

    /**
     * Passes without a set argument; a set that is no collection adds badArgument.
     */
    protected boolean validateSetName( IOAIRequestHandler inRequestHandler, Map inRequestMap, List outErrorList )
    {
        String set = (String)inRequestMap.get("set");
        if(set == null || inRequestHandler.isValidCollectionID(set))
            return true;

        outErrorList.add(new OAIError("badArgument", logger.getMessageSource().getMessage(
                                "oai.badset", new Object[]{set}, set, Locale.getDefault())));
        return false;
    }
}
