/*
 * Lists of the argument names each OAI-PMH verb accepts, split into required and optional lists,
 * with a separate resumption list for the two paged list verbs. All are immutable, and several
 * names share one list object.
 */
package com.talrabex.insight.oai.iface;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *  The arguments of each verb, after the OAI-PMH 2.0 argument tables. Every required list holds
 *  "verb", as checkValidParameters does not skip it.
 */
public interface IOAIConstants {

	/**
	 * Identify, ListMetadataFormats and ListSets all take this list as their required arguments,
	 * so a change here changes all three.
	 */
	public static final List BASE_VALID_ARGS = Collections.unmodifiableList(Arrays.asList("verb"));
	/**
	 * Collections.EMPTY_LIST is immutable; it marks a verb with no optional arguments.
	 */
	public static final List DUMMY_ARG_LIST = Collections.EMPTY_LIST;

	public static final List IDENTIFY_REQUIRED_ARGS = BASE_VALID_ARGS;
	public static final List IDENTIFY_OPTIONAL_ARGS = DUMMY_ARG_LIST;

	public static final List LISTMETADATFORMATS_REQUIRED_ARGS = BASE_VALID_ARGS;
	public static final List LISTMETADATFORMATS_OPTIONAL_ARGS = Collections.unmodifiableList(Arrays.asList("identifier"));

	public static final List LISTSETS_REQUIRED_ARGS = BASE_VALID_ARGS;
	public static final List LISTSETS_OPTIONAL_ARGS = DUMMY_ARG_LIST;

	public static final List GETRECORD_REQUIRED_ARGS = Collections.unmodifiableList(Arrays.asList("verb", "identifier", "metadataPrefix"));
	public static final List GETRECORD_OPTIONAL_ARGS = DUMMY_ARG_LIST;

	public static final List LISTIDENTIFIERS_REQUIRED_ARGS = Collections.unmodifiableList(Arrays.asList("verb", "metadataPrefix"));
	/**
	 * In OAI-PMH 2.0, resumptionToken is an exclusive argument, so it sits apart from the required
	 * and optional lists.
	 */
	public static final List LISTIDENTIFIERS_RESUMPTION_ARGS = Collections.unmodifiableList(Arrays.asList("resumptionToken"));
	public static final List LISTIDENTIFIERS_OPTIONAL_ARGS = Collections.unmodifiableList(Arrays.asList("from", "until", "set"));

	/**
	 * ListRecords reuses the ListIdentifiers lists themselves, so both verbs accept exactly the
	 * same arguments.
	 */
	public static final List LISTRECORDS_REQUIRED_ARGS = LISTIDENTIFIERS_REQUIRED_ARGS;
	public static final List LISTRECORDS_RESUMPTION_ARGS = LISTIDENTIFIERS_RESUMPTION_ARGS;
	public static final List LISTRECORDS_OPTIONAL_ARGS = LISTIDENTIFIERS_OPTIONAL_ARGS;

	// The static gateway's pages, chosen by their parameter or by the verb parameter.
	public static final List INITIATE_REQUIRED_ARGS = Collections.unmodifiableList(Arrays.asList("verb", "initiate"));
	public static final List INITIATE_OPTIONAL_ARGS = DUMMY_ARG_LIST;

	/**
	 * Like the initiate page, the terminate page needs both "verb" and its own parameter.
	 */
	public static final List TERMINATE_REQUIRED_ARGS = Collections.unmodifiableList(Arrays.asList("verb", "terminate"));
	public static final List TERMINATE_OPTIONAL_ARGS = DUMMY_ARG_LIST;
}
