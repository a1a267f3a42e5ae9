/*
 * Answers a GetRecord request from a static repository document fetched through the registry.
 * renderResponse reads the identifier argument. findRecord then finds the matching child of the
 * first ListRecords element and returns its position, and getRecord rebuilds that child as a
 * record element with a header and Dublin Core metadata. Both helpers walk the same child list of
 * the same document, which is what lets the position from findRecord be reused by getRecord. The
 * record is written to the writer as a single XML fragment string.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetRecord
    extends BaseVerbHandler
{

    /**
     * Registry used by getDocument to look up the repository document; it is set once in the
     * constructor and checked to be non-null there.
     */
    protected IRegistry urlRegistry;

    public GetRecord(IRegistry registry)
    {
        super("GetRecord");
        Assert.notNull(registry);
        urlRegistry = registry;
    }


    protected boolean isValidRequest(IRequestHandler handler, List errorList, Map queryArgs, IPropertySource props)
    {
        // make sure all the parts needed are valid
        return checkValidParameters(queryArgs, GETRECORD_REQUIRED_ARGS, GETRECORD_OPTIONAL_ARGS, errorList);
    }

    /**
     * Returns false only when no document is available. An unknown identifier still returns true,
     * after writing an idDoesNotExist error element in place of the record.
     */
    protected boolean renderResponse(IRequestHandler handler, List errorList, Map queryArgs,
        IPropertySource props, PrintWriter out)
        throws IOException
    {
        int index = 0;

        String identifier = getIdentifierValue(queryArgs);

        // No resumption token is passed here, unlike in ListIdentifiers, because this verb returns
        // a single record.
        Document doc = getDocument(props, urlRegistry, null);
        if (doc != null) {

            index = findRecord(identifier, doc);
            if (index != -1) {
                out.println(getRecord(index, doc));
            }
            else {
                out.println("<error code=\"idDoesNotExist\">No matching identifier in this repository</error>");
            }
        }
        else {
            System.out.println("document does not exist");
            return false;
        }

        return true;
    }

    //#### Private helpers methods

    private static String getIdentifierValue(Map queryArgs)
    {
        // Keys are matched ignoring case, so identifier and IDENTIFIER both count. If several such
        // keys exist, the last one iterated wins. Returns the empty string when the argument is
        // absent.
        String identifier = "";

        for (Iterator iter = queryArgs.keySet().iterator(); iter.hasNext();) {
            String key = (String)iter.next();
            String value = (String)queryArgs.get(key);
            if (key.equalsIgnoreCase("identifier")) {
                identifier = value;
            }
        }

        return identifier;
    }

    /**
     * Returns the position of the first child of ListRecords whose identifier matches, or -1 if
     * none does. The position counts all child nodes, including any text nodes, so it can be
     * passed straight to records.item in getRecord. The document must contain a ListRecords
     * element; otherwise listRecords is null and getChildNodes throws.
     */
    private static int findRecord(String identifier, Document doc)
    {
        //find The ListRecords Element
        NodeList listRecordsList = doc.getDocumentElement().getElementsByTagName("ListRecords");
        Node listRecords = listRecordsList.item(0);

        NodeList records = listRecords.getChildNodes();

        Node record;

        for (int i = 0; i < records.getLength(); i++) {
            record = records.item(i);

            //skip nodes without children
            if (record.getChildNodes().getLength() > 0) {
                // The identifier is read as the first text under the first child of the record's
                // first child. This assumes each record starts with a header whose first element
                // holds the identifier: record > header > identifier > text "x" yields "x". That
                // value is encoded with CoreUtilities.attValueEncode before the exact,
                // case-sensitive comparison with the requested identifier.
                NodeList recItem = record.getChildNodes();

                //get the header
                String IDstring = CoreUtilities.attValueEncode(
                    recItem.item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
                if (IDstring.equals(identifier)) {
                    return i;
                }
            }
        }

        System.out.println("did not find identifier");
        return -1;
    }

    /**
     * Builds the record at the given child position as one string. Header fields are copied from
     * the oai:identifier and oai:datestamp elements, and an oai_dc:dc element becomes the metadata
     * block. Element names are matched ignoring case. Text values pass through
     * CoreUtilities.attValueEncode, while the Dublin Core element names are copied as they stand.
     */
    private static String getRecord(int index, Document doc)
    {
        StringBuffer returnValue = new StringBuffer();
        returnValue.append("<record>");
        //find The ListRecords Element
        NodeList listRecordsList = doc.getDocumentElement().getElementsByTagName("ListRecords");
        Node listRecords = listRecordsList.item(0);
        NodeList records = listRecords.getChildNodes();
        Node record;

        returnValue.append("<header>");
        // A record without oai_dc metadata gets its header closed at the end.
        boolean headerOpen = true;

        record = records.item(index);

        //skip nodes without children
        if (record.getChildNodes().getLength() > 0) {
            NodeList recItem = record.getChildNodes();

            //go thru the record and print it out
            for (int i = 0; i < recItem.getLength(); i++) {
                // Each child of the record that itself has children, such as the header or a
                // metadata wrapper, is scanned for the three element names below.
                if (recItem.item(i).getChildNodes().getLength() > 0) {

                    NodeList oaiRec = recItem.item(i).getChildNodes();

                    for (int k = 0; k < oaiRec.getLength(); k++) {
                        if (oaiRec.item(k).getNodeName().equalsIgnoreCase("oai:identifier")) {
                            NodeList tempid = oaiRec.item(k).getChildNodes();
                            // One identifier element is written per child node, so an identifier
                            // stored as several text nodes produces several identifier elements.
                            for (int m = 0; m < tempid.getLength(); m++) {
                                returnValue.append("<identifier>" + CoreUtilities.
                                    attValueEncode(tempid.item(m).getNodeValue()) +
                                    "</identifier>");
                            }
                        }

                        if (oaiRec.item(k).getNodeName().equalsIgnoreCase("oai:datestamp")) {
                            NodeList tempid = oaiRec.item(k).getChildNodes();
                            for (int m = 0; m < tempid.getLength(); m++) {
                                returnValue.append("<datestamp>" + CoreUtilities.
                                    attValueEncode(tempid.item(m).getNodeValue()) +
                                    "</datestamp>");
                            }
                        }

                        // Meeting the Dublin Core element closes the header. Identifier and
                        // datestamp therefore land inside the header only when they come before it
                        // in document order. An empty setSpec is written just before the header
                        // closes.
                        if (oaiRec.item(k).getNodeName().equalsIgnoreCase("oai_dc:dc")) {
                            //make header
                             returnValue.append("<setSpec></setSpec>");
                             returnValue.append("</header>");
                             headerOpen = false;
                             returnValue.append("<metadata>");
                             returnValue.append("<oai_dc:dc\n    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
                             NodeList tempDC = oaiRec.item(k).getChildNodes();
                             // Each Dublin Core child is rewritten as an element with the same
                             // name, wrapping the encoded values of its own child nodes.
                             for (int x = 0; x < tempDC.getLength(); x++) {
                                 returnValue.append("<" + tempDC.item(x).getNodeName() + ">");
                                 NodeList tempnode = tempDC.item(x).getChildNodes();

                                 for (int y = 0; y < tempnode.getLength(); y++) {
                                     returnValue.append(CoreUtilities.attValueEncode(tempnode.item(y).
                                         getNodeValue()));
                                 }
                                 returnValue.append("</" + tempDC.item(x).getNodeName() + ">");
                             }

                             returnValue.append("</oai_dc:dc>");

                             returnValue.append("</metadata>");
                          }
                    }
                }
            }
        }
        if (headerOpen)
            returnValue.append("</header>");
        returnValue.append("</record>");

        return returnValue.toString();
    }
}
