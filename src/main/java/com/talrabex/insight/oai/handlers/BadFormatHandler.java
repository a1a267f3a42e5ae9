/*
 * Handles requests whose verb is missing or unrecognised: it records a badVerb error and then
 * checks the remaining arguments.
 */
package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BadFormatHandler extends BaseVerbHandler
{

    public BadFormatHandler ()
    {
        // Registered as "Error", the key that StaticController falls back to.
        super("Error");

    }

    protected boolean isValidRequest( IRequestHandler inUnused, List inErrorList,
                                      Map inRequestMap, IPropertySource inProps )
    {
        String verb  = inProps.getProperty("verb");
        String errMsg;
        if( verb != null )
        {
            // The verb is passed both as the message argument and as the default text.
            errMsg = logger.getMessageSource().getMessage("oai.badverb",
                                new Object[]{verb}, verb, Locale.getDefault());
        }
        else
            errMsg = logger.getMessageSource().getMessage("oai.nullverb");

        inErrorList.add(new OAIError("badVerb", errMsg));

        // Always false, because the list already holds the badVerb error, so render never reaches
        // renderResponse.
        return checkValidParameters(inRequestMap, BASE_VALID_ARGS, DUMMY_ARG_LIST, inErrorList);
    }

    protected boolean renderResponse(  IRequestHandler inUnused, List inUnused2,
                Map inUnused3, IPropertySource inUnused4, PrintWriter inUnused5  )
    {
        return true;
    }


}
