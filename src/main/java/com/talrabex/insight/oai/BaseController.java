package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IViewFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/**
* Answers an OAI request by rendering the view that the subclass selects for it.
*/
public abstract class BaseController extends AbstractController
{
    /**
     * Verb name to IVerbHandler; the handler of a missing or unknown verb is kept under "Error".
     */
    protected Map verbMap = new HashMap();
    protected IViewFactory viewFactory;

    protected abstract OAIView getView(HttpServletRequest req, HttpServletResponse resp) throws Exception;

    protected ModelAndView handleRequestInternal(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        return new ModelAndView(getView(req, resp));
    }

    /**
     * Registers each handler under its verb name.
     */
    public void setVerbHandlers(List verbHandlers)
    {
        for (Iterator i = verbHandlers.iterator(); i.hasNext();) {
            IVerbHandler verbHandler = (IVerbHandler)i.next();
            verbMap.put(verbHandler.getVerbName(), verbHandler);
        }
    }

    public void setViewFactory(IViewFactory viewFactory)
    {
        this.viewFactory = viewFactory;
    }
}
