/*
 * Chooses the verb handler for a request and wraps the factory's view for that handler in an
 * OAIView.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IVerbHandler;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StaticController extends BaseController
{

    protected OAIView getView( HttpServletRequest inRequest,
                               HttpServletResponse inResponse ) throws Exception
    {
        IVerbHandler vh = null;
        String verb;
        if( (verb = inRequest.getParameter("verb")) != null)
            vh = (IVerbHandler)verbMap.get(verb);
        
        // without a verb parameter, any parameter name matching a verb selects the handler
        if(verb == null)
        {
            // Stops at the first parameter name that is a verb key, in the order the container
            // supplies the names.
            for(Enumeration paramNames = inRequest.getParameterNames();
                            (paramNames.hasMoreElements() && (vh == null)); )
            {
                verb = (String)paramNames.nextElement();
                vh = (IVerbHandler)verbMap.get(verb);
            }
        }
        
        // Fallback for a missing or unknown verb; verb=Foo skips the scan above because verb is
        // set, and it lands here.
        if(vh == null)
            vh = (IVerbHandler)verbMap.get("Error");

        return new OAIView( viewFactory.getViewInstance(inRequest, vh) );
    }
}
