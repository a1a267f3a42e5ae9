/*
 * Stand-in for the collection server's collection description (the host's class can't be had
 * here). It holds what the data file under stubs/ says of one collection, and its objects.
 */
package com.talrabex.insight.server;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class TrinityCollectionInfo
{
    private final Element collection;
    private final List objects = new ArrayList();

    TrinityCollectionInfo(Element collection)
    {
        this.collection = collection;
        for (org.w3c.dom.Node n = collection.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals("object"))
                objects.add(n);
    }

    private String attribute(String name)
    {
        return collection.hasAttribute(name) ? collection.getAttribute(name) : null;
    }

    /** The parts of the collection's unique key, in order. */
    public String[] getKeyParts()
    {
        return collection.getAttribute("parts").split(",");
    }

    /** The object elements of the data file, each with objectID, imageID and its fields. */
    public List getObjects()
    {
        return objects;
    }

    public String getCollectionName()
    {
        return attribute("name");
    }

    public String getCreatedTimestamp()
    {
        return attribute("created");
    }

    public String getShortDescription()
    {
        return attribute("shortDescription");
    }

    public String getLongDescriptionURL()
    {
        return attribute("longDescriptionURL");
    }

    public String getCopyrightStatement()
    {
        return attribute("copyright");
    }
}
