/*
 * Supplies pooled views for the static OAI path: each SOAIViewWrapper is a base request handler
 * that renders one request and then returns itself to this factory's pool. Unlike OAIViewFactory
 * it needs no user client or collections, and init passes the base result through unchanged.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IView;
import com.talrabex.insight.oai.iface.IViewFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * This is a view factory class for the insight OAI harvester.
 */

public class SOAIViewFactory
	extends BaseViewFactory
	implements IViewFactory, IOAIConstants
{

    public SOAIViewFactory(EntityResolver inResolver)
    {
        super(inResolver);
    }

    public IView getViewInstance( HttpServletRequest inUnused,
                                  IVerbHandler inVerbHandler ) throws Exception
    {
        // The cast holds because allocateNewObject builds SOAIViewWrapper objects; the verb
        // handler is bound before the view is returned.
        SOAIViewWrapper objInstance = (SOAIViewWrapper)super.getObjectInstance();
        objInstance.setVerbHandler(inVerbHandler);
        return objInstance;
    }

    public boolean init() throws Exception
    {
        boolean failsafeMode = super.init();
        logger.writeInfo("soai.vf.started", new Object[]{new Boolean(!failsafeMode)});
        return failsafeMode;
    }

    protected Object allocateNewObject(IMessageWriter inLogger) throws Exception
    {
        SOAIViewWrapper viewWrapper = new SOAIViewWrapper(inLogger, this);
        // Counts each allocation; no first-allocation work is done here.
        currPoolAllocations++;
        return viewWrapper;
    }
    

    private class SOAIViewWrapper extends BaseRequestHandler implements IView
    {
        SOAIViewFactory factory;

        SOAIViewWrapper (IMessageWriter inLogger, SOAIViewFactory inFactory) throws SAXException
        {
            super(inLogger, inFactory.configProps, inFactory.parserClassName, inFactory.resolver);              

            factory = inFactory;
        }


        public void render(Map inUrlMapping, HttpServletRequest inRequest,
                        HttpServletResponse inResponse) throws Exception
        {
            super.render(inUrlMapping, inRequest, inResponse);
            // Back in the pool after render, so the caller must not keep using this view.
            factory.returnToPool( this );
        }
        
    }

}
