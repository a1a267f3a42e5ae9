/*
 * Answers ListMetadataFormats by copying the formats listed in a static repository document into
 * the response. renderResponse fetches the document through the registry and wraps the result of
 * getMetadataFormats. That helper turns each child of the first ListMetadataFormats element into a
 * metadataFormat element.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListMetadataFormats
    extends BaseVerbHandler
{
    protected IRegistry urlRegistry;

    public ListMetadataFormats(IRegistry registry)
    {
        super("ListMetadataFormats");
        Assert.notNull(registry);
        urlRegistry = registry;
    }


    protected boolean isValidRequest(IRequestHandler handler, List errorList, Map queryArgs, IPropertySource props)
    {
        return checkValidParameters(queryArgs, LISTMETADATFORMATS_REQUIRED_ARGS, LISTMETADATFORMATS_OPTIONAL_ARGS, errorList);
    }

    protected boolean renderResponse(IRequestHandler handler, List errorList, Map queryArgs,
        IPropertySource props, PrintWriter out)
        throws IOException
    {
        Document doc = getDocument(props, urlRegistry, null);
        if (doc == null) {
            System.out.println("document does not exist");
            // Returns false with nothing written when no document is available.
            return false;
        }
        out.println("<ListMetadataFormats>");

        // output all metadata formats
        out.println(getMetadataFormats(doc));

        out.println("</ListMetadataFormats>");
        return true;
    }

    //#### Private helpers methods

    private static String getMetadataFormats(Document doc)
    {
        // Each child of ListMetadataFormats becomes one metadataFormat. Each of that child's
        // children becomes a field named like the source element without its oai: prefix; for
        // example, oai:metadataPrefix becomes metadataPrefix. The field value is the text of the
        // field's first child, copied without encoding. Every field element must have a child
        // node, or item(0) is null and getNodeValue throws.
        StringBuffer returnValue = new StringBuffer();

        //find The ListMetadataFormats Element
        NodeList listMetdataFormatsList = doc.getDocumentElement().getElementsByTagName("ListMetadataFormats");
        Node listMetadataFormats = listMetdataFormatsList.item(0);
        NodeList MDF = listMetadataFormats.getChildNodes();

        for (int i = 0; i < MDF.getLength(); i++) {
            NodeList metadataDetails = MDF.item(i).getChildNodes();

            returnValue.append("<metadataFormat>");
            for (int j = 0; j < metadataDetails.getLength(); j++) {
              String fieldName = metadataDetails.item(j).getNodeName();

              //get rid of oai: part
              if (fieldName.indexOf("oai:") != -1)
                fieldName = fieldName.substring("oai:".length());

                returnValue.append("<" + fieldName + ">");
                returnValue.append(metadataDetails.item(j).getChildNodes().item(0).getNodeValue());
                returnValue.append("</" + fieldName + ">");
            }
            returnValue.append("</metadataFormat>");

        } //end of a MDF

      if (returnValue.length() != 0)
        return returnValue.toString();
      else
        return "";
    }
}
