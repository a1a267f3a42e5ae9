package com.talrabex.insight.oai.util;

import com.talrabex.insight.oai.iface.IRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of static repository urls that the static handlers share, keyed by the url
 * without "http://".
 */
public class StaticRepositoryRegistry implements IRegistry
{
	private static final String HTTP = "http://";

	private final Map repositories = new ConcurrentHashMap();

	/**
	 * Registers the url the first time, then fetches it again on every call.
	 */
	public StaticRepository refreshRegistryUrl(String url)
	{
		String key = url.startsWith(HTTP) ? url.substring(HTTP.length()) : url;
		StaticRepository repo = (StaticRepository)repositories.computeIfAbsent(key, k -> new StaticRepository(HTTP + k));
		repo.refresh();
		return repo;
	}

	public Object remove(String url)
	{
		return repositories.remove(url);
	}
}
