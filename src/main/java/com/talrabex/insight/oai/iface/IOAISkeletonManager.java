package com.talrabex.insight.oai.iface;

/**
 *  Fills the markers of a request template.
 */
public interface IOAISkeletonManager {

	/** Fill the markers with the values given, by position, and return the document. */
	public String prepare(Object[] contents);
}
