package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IViewRenderer;
import com.talrabex.insight.oai.util.Assert;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.xml.InsightRequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * The request handler manages the main flow of print or streaming the output of 
 * the response to a request.
 * This is the heart of the servlet, but delegates most work to either the SAX parser
 * or the Handler.
 */
public class OAIRequestHandler extends InsightRequestHandler
    implements IViewRenderer, IPropertySource, IOAIConstants, IOAIRequestHandler {

    protected IVerbHandler verbHandler;
    protected HttpServletRequest activeRequest;
    protected Properties configProps;
    protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;
    protected List collections;
    protected HashMap requestContextMap;

    OAIRequestHandler(IMessageWriter logger, Properties configProps,
            List collections, String parserClassName, String urlStringXSLTPath,
            String urlStringXSLDir, EntityResolver resolver) throws SAXException {

        // The entity resolver is set on the inherited reader only after super has returned.
        super(collections, parserClassName, null, urlStringXSLTPath, urlStringXSLDir, true);

        nameSpace = "insight";

        this.logger = logger;
        this.configProps = configProps;
        this.collections = collections;

        reader.setEntityResolver(resolver);
    }

    /**
     * sets the verbhandler for this Request handle, an is reset for
     * next requeset.
     */
    public void setVerbHandler(IVerbHandler verbHandler) {
        this.verbHandler = verbHandler;
        // A new map on each call keeps objects registered during one request out of the next.
        // Until this runs, getRequestObject and setRequestObject have no map to use.
        requestContextMap = new HashMap();
    }

    /**
     * processes a request and writes to the output stream provided.
     */
    public void render(Map urlMapping, HttpServletRequest request, HttpServletResponse response) throws Exception {

        long stTime = System.currentTimeMillis();
        // getProperty reads this field. The response is not kept, so getObject can only hand out
        // this handler.
        activeRequest = request;
        // The content type is set before getWriter, because the servlet API ignores a charset that
        // is set after the writer has been obtained.
        response.setContentType(verbHandler.getResponseContentType());
        PrintWriter out = response.getWriter();
        verbHandler.renderResponseHeader(out);
        // The body is rendered into memory so that a write error can be replaced by the error list
        // without sending a partial body. A request turned away keeps the request element written
        // before validation, followed by the error list. Header and footer are always written.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream(4096);
        PrintWriter tempOut = new PrintWriter(bOut);

        Map params = new HashMap();

        // Only the first value of a repeated parameter is kept.
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
            String param = (String)e.nextElement();
            params.put(param, request.getParameter(param));
        }

        Vector errorList = new Vector();

        if (verbHandler.render(this, errorList, params, this, tempOut)) {
            tempOut.flush();

            // PrintWriter swallows write failures, and checkError is the only way to see them.
            if (!tempOut.checkError()) {
                out.print(bOut.toString());
                tempOut.close();
            } else {
                verbHandler.renderErrorList(out, errorList);
            }
        } else {
            tempOut.flush();
            out.print(bOut.toString());
            verbHandler.renderErrorList(out, errorList);
        }

        verbHandler.renderResponseFooter(out);

        logger.writeInfo("oai.process.result.timing", new Object[]{""+(System.currentTimeMillis() - stTime)});
    }


    ////// IPropertySource interface implementation

    /**
     * Gets the property value in the OAI property file or servlet request
     * for the key specified.
     */
    public String getProperty(String property) {
        return getProperty(property, null);
    }

    /**
     * Gets the property value in the OAI property file or servlet request
     * for the key specified.
     */
    public String getProperty(String property, String defaultValue) {
        // The property name must be non-null. "$$requesturl$$" gives the request URL without its
        // query string.
        if (property.equals("$$requesturl$$")) {
            return activeRequest.getRequestURL().toString();
        } else {
            // A request parameter with the same name takes precedence over the configured
            // property.
            String value = activeRequest.getParameter(property);
            if (value == null) {
                value = configProps.getProperty(property, defaultValue);
            }
            return value;
        }
    }

    /**
     * Gets the object identified by the key specified in the IPropertySource's
     * object map.
     */
    public Object getObject(String key) {
        // Only "$$requesthandler$$" is answered. Every other key, including request and response,
        // gives null.
        if (key.equals("$$requesthandler$$")) {
            return this;
        } else {
            return null;
        }
    }

    /**
     * Get an enumeration of properties available for retrieval.
     */
    public Enumeration propertyNames() {
        return null;
    }

    /**
     * Set the properties to be used for retrieving configuration data.
     */
    public void setConfigurationProperties(Properties props) {
        configProps = props;
    }


    ////// IOAIRequestHandler interface implementation

    /**
     * Gets an object registered in this handler for retrieval later under the
     * key specified.
     */
    public Object getRequestObject(String key) {
        return requestContextMap.get(key);
    }

    /**
     * Registers an object in this handler for retrieval later under the
     * key specified.
     */
    public Object setRequestObject(String key, Object obj) {
        return requestContextMap.put(key, obj);
    }

    /**
     * Returns the list of collections for use in this request handler.
     */
    public List getCollectionList() {
        return collections;
    }

    /**
     * Determines if the collection ID given is valid for this instance of server.
     * It is valid if it is on the list of collection provided when this object was
     * created.
     * @param cid The collection ID or setSpec to be validated.
     * @return <code>true</code> if the collection ID given is a valid one
     * for this instance of server.
     */
    public boolean isValidCollectionID(String cid) {
        // The setSpec is translated before comparing. For example, "collection:a:b" is checked as
        // "a::b". A null cid fails the assertion.
        Assert.notNull(cid);

        cid = translateSetSpecToCID(cid);

        for (Iterator i = collections.iterator(); i.hasNext();) {
            if (cid.equals(getUniqueCollectionKey((TrinityCollectionInfo)i.next())))
                return true;
        }

        return false;
    }

    /**
     * Determines if the metadata prefix given is one of the ones for this OAI server.
     *
     * @param metaPrefix The metadata prefix to be validated.
     * @return <code>true</code> if the metadata prefix is one supported by
     * this OAI server.
     */
    public boolean isValidMetadataPrefix(String metaPrefix) {
        // Only "oai_dc" and "insight" are accepted, and the case must match. A null prefix gives
        // false.
        return (metaPrefix != null && (metaPrefix.equals("oai_dc") || metaPrefix.equals("insight")));
    }

    /**
     * Gets the oldest datestamp for all records in this OAI server.
     * @return The current earliest datestamp for this OAI server.
     */
    public String getEarliestDatestamp() {
        // The scan starts from a sentinel larger than any real yyyymmdd value, so the first dated
        // collection always replaces it.
        String earliestTimeStamp  = "99991231";
        int earliestDateStamp = Integer.parseInt(earliestTimeStamp);
        String tmpTimeStamp;

        for (int i=0; i < collections.size(); i++) {
            if ((tmpTimeStamp = ((TrinityCollectionInfo)collections.get(i)).getCreatedTimestamp()) != null) {

                // Strip off the time, and take the smallest date
                tmpTimeStamp = tmpTimeStamp.substring(0, 8);

                // The first eight characters are compared as a number. For example, "20030415..."
                // gives 20030415. A shorter timestamp throws, and non-digits throw
                // NumberFormatException.
                if (Integer.parseInt(tmpTimeStamp) < earliestDateStamp) {

                    earliestTimeStamp = tmpTimeStamp;
                    earliestDateStamp = Integer.parseInt(tmpTimeStamp);
                }
            }
        }

        // If there are no dates given for min search just set to Epoch (closest thing)
        return (earliestTimeStamp.equals("99991231") ? "19700101" : earliestTimeStamp);
    }

    /**
     * Translates the setSpec parameter used in OAI requests into an internal
     * translatable collection ID (CID).
     * @param setSpec The setSpec to translate into a CID
     * @return The collection ID (cid) format of a set "." path
     */
    public String translateSetSpecToCID(String setSpec) {
        Assert.notNull(setSpec);

        if (setSpec.startsWith("collection:")) {
            setSpec = setSpec.substring("collection:".length());
        }

        // Every single colon is doubled. For example, "collection:a:b" becomes "a::b", and "a:b"
        // without the prefix gives the same result.
        setSpec = setSpec.replaceAll(":", "::");

        return setSpec;
    }

    /**
     * Generates the setSpec used in OAI responses for the given collection.
     * @param tci A TCI to get the setSpec for.
     * @return The "collection:" prefixed setSpec of the collection.
     */
    public String generateSetSpec(TrinityCollectionInfo tci) {
        // This is the reverse of translateSetSpecToCID. For example, the key "a::b" becomes
        // "collection:a:b".
        return "collection:" + getUniqueCollectionKey(tci).replaceAll("::", ":");
    }

    /**
     * Translates the metadata prefix given into the request mapping name
     * used for the collection ID (cid).
     * @param cid The collection ID.
     * @param metadataPrefix The metadata prefix to translate.
     * @return "DublinCore" for the "oai_dc" prefix, otherwise the prefix itself.
     */
    public String translateCIDToMapping(String cid, String metadataPrefix) {
        Assert.notNull(cid);
        Assert.notNull(metadataPrefix);

        // Only "oai_dc" is renamed, and other prefixes such as "insight" pass through. The cid is
        // only checked for null.
        if (metadataPrefix.equals("oai_dc")) {
            metadataPrefix = "DublinCore";
        }

        return metadataPrefix;
    }

    /**
     * Retrieves the TCI corresponding to the given CollectionID
     *
     * @param cid The Collection ID to use for the lookup.
     * @return The TrinityCollectionInfo corrsponding the the cid given,
     * or null if the same does not exist.
     */
    public TrinityCollectionInfo getTCIForCID(String cid) {

        // Returns null for a cid that is not in collectionMap.
        return (TrinityCollectionInfo)collectionMap.get(cid);
    }

    /**
     * Gets the date of the object in the collection given.
     *
     * @param cid The collection ID of the object in question
     * @param objectID The object's ID within the collection (not used).
     * @param imageID The object's image ID (not used).
     * @return The server defined date for the objects represented.
     */
    public String getObjectDate(String cid, String objectID, String imageID) {

        // Collection specific

        TrinityCollectionInfo tci;

        // Falls back to the server-wide earliest datestamp when the collection is unknown or has
        // no created timestamp.
        if ((tci = getTCIForCID(cid)) != null && tci.getCreatedTimestamp() != null) {

            return tci.getCreatedTimestamp();

        } else {

            return getEarliestDatestamp();
        }
    }
}
