/*
 * Stand-in for the collection server's XML gateway (the host can't be had here). It keeps the
 * collections it is given by unique key, reads each request with the configured SAX parser and
 * answers it from the objects of the data file under stubs/.
 *
 * A request holds one element <search mapping=".." cid=".." pageSize=".." offset=".."/>, and
 * may add objectID and imageID to ask for one object, and fields="true" to have each object's
 * fields of the mapping. The answer:
 * <gatewayResponse><collectionResultSet matchingRecordCount="N">
 *   <object cid=".." objectID=".." imageID=".."><field name="..">..</field></object>
 * </collectionResultSet></gatewayResponse>
 */
package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class InsightRequestHandler
{
    /** The key that asks for the objects of every collection. */
    public static final String ALL_COLLECTIONS_KEY = "-1::ALL::-1::-1";

    protected String nameSpace;
    protected XMLReader reader;
    protected Map collectionMap = new LinkedHashMap();
    protected String invalidXMLReplacement = "?";

    public InsightRequestHandler(List collections, String parserClassName, Object unused,
            String userName, String serverAddress, boolean validate) throws SAXException
    {
        reader = XMLReaderFactory.createXMLReader(parserClassName);
        for (Iterator i = collections.iterator(); i.hasNext();) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)i.next();
            collectionMap.put(getUniqueCollectionKey(tci), tci);
        }
    }

    public String getUniqueCollectionKey(TrinityCollectionInfo tci)
    {
        return String.join("::", tci.getKeyParts());
    }

    public void setInvalidXMLReplacement(String replacement)
    {
        invalidXMLReplacement = replacement;
    }

    /** The stand-in keeps no field standards: the data file names each field itself. */
    public void initializeFieldStandards()
    {
    }

    public String processRequest(String request) throws Exception
    {
        final AttributesImpl search = new AttributesImpl();
        reader.setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String local, String qName, Attributes atts) {
                if (qName.equals("search"))
                    search.setAttributes(atts);
            }
        });
        reader.parse(new InputSource(new StringReader(request)));

        String cid = search.getValue("cid");
        String objectID = search.getValue("objectID");
        String imageID = search.getValue("imageID");

        // every matching object in the data file's order, as {cid, object element}
        List matches = new ArrayList();
        for (Iterator i = collectionMap.values().iterator(); i.hasNext();) {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)i.next();
            String key = getUniqueCollectionKey(tci);
            if (!cid.equals(ALL_COLLECTIONS_KEY) && !cid.equals(key))
                continue;
            for (Iterator o = tci.getObjects().iterator(); o.hasNext();) {
                Element object = (Element)o.next();
                if ((objectID == null || objectID.equals(object.getAttribute("objectID")))
                        && (imageID == null || imageID.equals(object.getAttribute("imageID"))))
                    matches.add(new Object[]{key, object});
            }
        }

        int offset = search.getValue("offset") == null ? 0 : Integer.parseInt(search.getValue("offset"));
        int end = search.getValue("pageSize") == null ? matches.size()
                        : Math.min(matches.size(), offset + Integer.parseInt(search.getValue("pageSize")));
        boolean fields = "true".equals(search.getValue("fields"));

        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gatewayResponse>\n");
        out.append("<collectionResultSet matchingRecordCount=\"").append(matches.size()).append("\">\n");
        for (int i = offset; i < end; i++) {
            Object[] match = (Object[])matches.get(i);
            Element object = (Element)match[1];
            out.append("<object cid=\"").append(encode((String)match[0]))
               .append("\" objectID=\"").append(encode(object.getAttribute("objectID")))
               .append("\" imageID=\"").append(encode(object.getAttribute("imageID"))).append("\">");
            if (fields)
                appendFields(out, object, search.getValue("mapping"));
            out.append("</object>\n");
        }
        out.append("</collectionResultSet>\n</gatewayResponse>\n");
        return out.toString();
    }

    private void appendFields(StringBuilder out, Element object, String mapping)
    {
        for (Node m = object.getFirstChild(); m != null; m = m.getNextSibling()) {
            if (!(m instanceof Element) || !m.getNodeName().equals(mapping))
                continue;
            for (Node f = m.getFirstChild(); f != null; f = f.getNextSibling())
                if (f instanceof Element)
                    out.append("<field name=\"").append(encode(f.getNodeName())).append("\">")
                       .append(encode(f.getTextContent())).append("</field>");
        }
    }

    private String encode(String text)
    {
        return text.replaceAll("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD]", invalidXMLReplacement)
                   .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
