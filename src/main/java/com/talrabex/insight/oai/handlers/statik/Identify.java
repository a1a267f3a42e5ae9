/*
 * Answers an Identify request from the Identify section of a static repository document.
 * renderResponse reads the repository name, admin email and earliest datestamp from that section
 * through getValueFromDocument. It adds the request URL from the properties and several fixed
 * protocol values. It then appends an optional friends list read from a URL named in the
 * properties.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Identify
    extends BaseVerbHandler
{

    protected IRegistry urlRegistry;

    public Identify(IRegistry registry)
    {
        super("Identify");
        Assert.notNull(registry);
        urlRegistry = registry;
    }

    protected boolean isValidRequest(IRequestHandler handler, List errorList, Map queryArgs, IPropertySource props)
    {
        // make sure all the parts needed are valid
        return checkValidParameters(queryArgs, IDENTIFY_REQUIRED_ARGS, IDENTIFY_OPTIONAL_ARGS, errorList);
    }

    protected boolean renderResponse(IRequestHandler handler, List errorList, Map queryArgs,
        IPropertySource props, PrintWriter out)
        throws IOException
    {
        Document doc = getDocument(props, urlRegistry, null);
        // Without a document, nothing is written and the method returns false.
        if (doc == null) {
            System.out.println("document does not exist");
            return false;
        }

        out.println("<Identify>");
        String value;

        value = getValueFromDocument(doc, "oai:repositoryName");
        out.println("<repositoryName>" + CoreUtilities.attValueEncode(value) + "</repositoryName>");

        // The base URL comes from the $$requesturl$$ property, not from the document.
        value = props.getProperty("$$requesturl$$");
        out.println("<baseURL>" + value + "</baseURL>");

        out.println("<protocolVersion>2.0</protocolVersion>");

        value = getValueFromDocument(doc, "oai:adminEmail");
        out.println("<adminEmail>" + CoreUtilities.attValueEncode(value) + "</adminEmail>");

        // getValueFromDocument returns null for a missing element and "" for an empty one; in both
        // cases the optional earliestDatestamp element is left out.
        value = getValueFromDocument(doc, "oai:earliestDatestamp");
        if (value != null && !value.equals(""))
            out.println("<earliestDatestamp>" + value + "</earliestDatestamp>");

        // Fixed values: no deleted records are reported, and datestamps are declared at one-second
        // UTC granularity.
        out.println("<deletedRecord>no</deletedRecord>");

        out.println("<granularity>YYYY-MM-DDThh:mm:ssZ</granularity>");

        insertFriendList(props, out);
        out.println("</Identify>");

        return true;
    }

    //#### Private helpers methods

    private static String getValueFromDocument(Document doc, String elementName)
    {
        // Searches only the direct children of the first Identify element, matching names ignoring
        // case. Returns the first text child's value of the first match, or null when no child
        // matches. The document must contain an Identify element; otherwise idn is null and
        // getChildNodes throws.
        Element root = doc.getDocumentElement();
        NodeList identList = root.getElementsByTagName("Identify");
        Node idn = identList.item(0);

        Node item;

        NodeList itemList = idn.getChildNodes();

        for (int i = 0; i < itemList.getLength(); i++) {
            item = itemList.item(i);

            NodeList subChildList = item.getChildNodes();

            if (item.getNodeName().equalsIgnoreCase(elementName)) {

                // An empty element has no text node and gives an empty value.
                Node value = subChildList.item(0);
                return value == null ? "" : value.getNodeValue();
            }
        }

        return null;
    }

    /**
     * Runs only when oai.identify.friend_list is set to something other than none, compared
     * ignoring case. Each non-blank line of the resource at that URL is trimmed and becomes one
     * baseURL entry; for example, the line "  x  " gives <baseURL>x</baseURL>. A malformed URL or
     * a read failure is caught, and the Identify element is then completed without a description.
     */
    protected void insertFriendList(IPropertySource props, PrintWriter out)
    {
        if (!props.getProperty("oai.identify.friend_list", "none").equalsIgnoreCase("none")) {
            URL source = null;
            try {
                source = new URL(props.getProperty("oai.identify.friend_list", "none"));
                String line;
                StringBuffer friends = new StringBuffer();

                // the list is written only once it has been read to its end
                try (BufferedReader reader =
                    new BufferedReader(new InputStreamReader(source.openStream()))) {
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            friends.append("<baseURL>" + line.trim() + "</baseURL>\n");
                        }
                    }
                }

                out.println("<description>");
                out.println(
                    "<friends          xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/friends/         http://www.openarchives.org/OAI/2.0/friends.xsd\">");
                out.print(friends);
                out.println("</friends>");
                out.println("</description>");
            }
            catch (Exception e) {
            }
        }
    }
}
