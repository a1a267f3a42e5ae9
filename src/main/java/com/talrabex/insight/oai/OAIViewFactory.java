/*
 * Supplies pooled views for the OAI harvester: each view is an OAIViewWrapper, a request handler
 * that renders one request and then puts itself back in this factory's pool. The setters must run
 * before init, which builds an InsightUserClient from the server address, user name and password
 * and loads its collections into the vector handed to each wrapper's constructor. getViewInstance
 * takes a wrapper from the pool, binds the verb handler chosen for the request and returns it. The
 * standards cache setting decides whether the first wrapper loads field standards when it is
 * created.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IView;
import com.talrabex.insight.oai.iface.IViewFactory;
import com.talrabex.insight.server.InsightUserClient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * This is a view factory class for the insight OAI harvester.
 */

public class OAIViewFactory
	extends BaseViewFactory
	implements IViewFactory, IOAIConstants
{

    /**
     * Known standards cache settings; only "servlet-init" changes what allocateNewObject does.
     */
    public static final Set STANDARDS_CACHE_OPTIONS = new HashSet();

    protected int maxClientProxies = 0;

    protected String userServerAddress;
    protected String username;
    protected String password;
    protected String standardsCache;

    protected InsightUserClient userClient;

    /**
     * Filled in init and passed to each wrapper's constructor.
     */
    protected Vector collections = new Vector();

    static
    {
        STANDARDS_CACHE_OPTIONS.add("servlet-init");
        STANDARDS_CACHE_OPTIONS.add("collection-lazy");
    }


    public OAIViewFactory(EntityResolver inResolver)
    {
        super(inResolver);
    }

    public IView getViewInstance( HttpServletRequest inUnused,
                                  IVerbHandler inVerbHandler ) throws Exception
    {
        // The cast relies on allocateNewObject producing OAIViewWrapper objects.
        OAIViewWrapper objInstance = (OAIViewWrapper)super.getObjectInstance();
        objInstance.setVerbHandler(inVerbHandler);
        return objInstance;
    }

    public boolean init() throws Exception
    {
        // the result of the base initialisation is not used here
        boolean failsafeMode = true;
        // Uses the values from the setters, so they must be called before init.
        userClient = new InsightUserClient(userServerAddress, username, password);
        collections.addAll(userClient.getCollections());
        super.init();
        logger.writeInfo("oai.vf.started", new Object[]{new Boolean(!failsafeMode)});
        // Always true here, so the start message logs false.
        return failsafeMode;
    }

    public void setUserServerAddress(String userServerAddress)
    {
        this.userServerAddress = userServerAddress;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setStandardsCache(String standardsCache)
    {
        this.standardsCache = standardsCache;
    }

    protected Object allocateNewObject(IMessageWriter inLogger) throws Exception
    {
        OAIViewWrapper viewWrapper = new OAIViewWrapper(inLogger, this);
        // Only the first allocation, with the cache set to "servlet-init", loads field standards;
        // later wrappers and other settings skip this step. Example: with "collection-lazy" no
        // wrapper loads them here.
        if( (currPoolAllocations == 0) &&
            (standardsCache != null) &&
            standardsCache.equals("servlet-init"))
        {
            inLogger.writeInfo("oai.config.init_fieldstandards");
            viewWrapper.initializeFieldStandards();
            inLogger.writeInfo("oai.config.init_fieldstandards_ret");
        }
        // Counting after the check keeps the first-allocation test true for the first wrapper
        // only.
        currPoolAllocations++;
        return viewWrapper;
    }
    

    private class OAIViewWrapper extends OAIRequestHandler implements IView
    {
        OAIViewFactory factory;

        OAIViewWrapper (IMessageWriter inLogger, OAIViewFactory inFactory) throws SAXException
        {
            super(inLogger, inFactory.configProps, inFactory.collections, inFactory.parserClassName
                        , inFactory.username, inFactory.userServerAddress, inFactory.resolver);              

            factory = inFactory;
            // The replacement is applied only when configured, and the inherited setting stays
            // untouched otherwise.
            if(inFactory.invalidXMLReplacement != null)
                setInvalidXMLReplacement(inFactory.invalidXMLReplacement);
        }


        public void render(Map inUrlMapping, HttpServletRequest inRequest,
                        HttpServletResponse inResponse) throws Exception
        {
            super.render(inUrlMapping, inRequest, inResponse);
            // Returns itself to the pool once the response is rendered, so the caller must not use
            // it after render.
            factory.returnToPool( this );
        }
        
    }

}
