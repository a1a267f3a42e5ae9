package com.talrabex.insight.oai.iface;

import com.talrabex.insight.oai.util.StaticRepository;

/**
 *  The registry of static repository urls, keyed by the url without "http://".
 */
public interface IRegistry {

	/** Register the url if it is new, fetch it again, and return its repository. */
	public StaticRepository refreshRegistryUrl(String url);

	/** Drop the url; the result is non-null when the url was registered. */
	public Object remove(String url);
}
