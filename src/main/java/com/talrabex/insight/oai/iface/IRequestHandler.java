package com.talrabex.insight.oai.iface;

/**
 *  Abstractly represent the handler of one OAI request.
 */
public interface IRequestHandler {

	/** Get the request scoped object registered under the key, or null. */
	public Object getRequestObject(String key);

	/** Register a request scoped object under the key, returning the previous one. */
	public Object setRequestObject(String key, Object obj);

	/** Tell whether the metadata prefix is one this server supports. */
	public boolean isValidMetadataPrefix(String prefix);

	/** Get the earliest datestamp of this server. */
	public String getEarliestDatestamp();
}
