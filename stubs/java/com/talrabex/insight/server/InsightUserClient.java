/*
 * Stand-in for the collection server's user client (the host can't be had here). Instead of
 * asking the user server it reads the collections from the data file that the server address
 * names (stubs/collections.xml); the user name and password are not checked.
 */
package com.talrabex.insight.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class InsightUserClient
{
    private final String serverAddress;

    public InsightUserClient(String serverAddress, String username, String password)
    {
        this.serverAddress = serverAddress;
    }

    /** The collections of the data file, in its order. */
    public List getCollections() throws Exception
    {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new File(serverAddress)).getElementsByTagName("collection");
        List collections = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++)
            collections.add(new TrinityCollectionInfo((org.w3c.dom.Element)nodes.item(i)));
        return collections;
    }
}
