package com.talrabex.insight.oai.iface;

import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.List;

/**
 *  Abstractly represent the handler of an OAI request answered from the collections of
 *  the collection server.
 */
public interface IOAIRequestHandler extends IRequestHandler {

	/** Get the collections served. */
	public List getCollectionList();

	/** Tell whether the collection ID or setSpec names a served collection. */
	public boolean isValidCollectionID(String cid);

	/** Translate a setSpec into a collection ID. */
	public String translateSetSpecToCID(String setSpec);

	/** Translate a metadata prefix into the request mapping of the collection. */
	public String translateCIDToMapping(String cid, String metadataPrefix);

	/** Get the datestamp of an object. */
	public String getObjectDate(String cid, String objectID, String imageID);

	/** Get the unique key of a collection. */
	public String getUniqueCollectionKey(TrinityCollectionInfo tci);

	/** Send an XML request to the collection server's gateway and return its answer. */
	public String processRequest(String request) throws Exception;
}
