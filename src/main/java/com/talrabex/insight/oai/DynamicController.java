package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IVerbHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* An extended version of the BaseController class that selects the verb handler
* from the request's "verb" parameter.
*/
public class DynamicController extends BaseController
{
    /**
    * Retrieves a configured instance of <code>OAIView</code>.
    * 
    * @param req The <code>HttpServletRequest</code> used to find the appropriate IVerbHandler.
    * @param resp The <code>HttpServletResponse</code> (not used).
    * 
    * @return An instance of the OAI view.
    * @throws Exception If any errors occur.
    * 
    * @see OAIView
    */
    public OAIView getView(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        // find verb and set
        IVerbHandler verbHandler = null;
        String verb   = null;

        // A missing or unregistered verb falls back to the handler registered as "Error". Every
        // request therefore gets a handler, as long as "Error" is registered.
        if ((verb = req.getParameter("verb")) != null) {
            verbHandler = (IVerbHandler)verbMap.get(verb);
        }

        // set the default, if none found
        if (verbHandler == null) {
            verbHandler = (IVerbHandler)verbMap.get("Error");
        }

        return new OAIView(viewFactory.getViewInstance(req, verbHandler));
    }
}
