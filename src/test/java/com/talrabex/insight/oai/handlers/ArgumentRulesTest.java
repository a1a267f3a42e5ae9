/*
 * Calls a BadFormatHandler's checkValidParameters and checkMutallyExclusiveParameters directly,
 * with argument maps built by args and the verbs' required, resumption and optional lists from
 * IOAIConstants. Both methods report each problem as an IOAIError added to the list passed in, and
 * the tests share that list across calls. The count read after a call therefore covers every call
 * before it, and an error left from an earlier call also makes a later check return false.
 */
package com.talrabex.insight.oai.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of checkValidParameters and checkMutallyExclusiveParameters on the verbs' argument lists.
 */
public class ArgumentRulesTest implements IOAIConstants
{
    /**
     * JUnit makes a new test object for each test method, so each test starts with a fresh handler
     * and an empty errors list.
     */
    private final BaseVerbHandler handler = new BadFormatHandler();
    private final List errors = new ArrayList();

    /**
     * Names and values alternate, and a repeated name keeps its last value; an odd count runs past
     * the array and throws.
     */
    private static Map args(String... pairs)
    {
        Map map = new HashMap();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void validParametersAcceptTheVerbsListsAndReportEachStranger()
    {
        assertTrue(handler.checkValidParameters(args("verb", "GetRecord", "identifier", "x", "metadataPrefix", "oai_dc"),
                GETRECORD_REQUIRED_ARGS, GETRECORD_OPTIONAL_ARGS, errors));
        assertTrue(handler.checkValidParameters(args("verb", "ListMetadataFormats", "identifier", "x"),
                LISTMETADATFORMATS_REQUIRED_ARGS, LISTMETADATFORMATS_OPTIONAL_ARGS, errors));

        assertFalse(handler.checkValidParameters(args("verb", "Identify", "foo", "1", "bar", "2"),
                IDENTIFY_REQUIRED_ARGS, IDENTIFY_OPTIONAL_ARGS, errors));
        // foo and bar each add their own badArgument error, so the two unknown arguments give 2.
        assertEquals(2, errors.size());
        assertEquals("badArgument", ((IOAIError)errors.get(0)).getErrorCode());

        // an earlier error in the list makes a clean request fail too
        assertFalse(handler.checkValidParameters(args("verb", "Identify"), IDENTIFY_REQUIRED_ARGS, IDENTIFY_OPTIONAL_ARGS, errors));
    }

    @Test
    public void exclusiveParametersClashOnceAndSkipTheVerb()
    {
        // set is accepted as optional beside metadataPrefix, and the verb argument itself is never
        // reported.
        assertTrue(handler.checkMutallyExclusiveParameters(args("verb", "ListRecords", "metadataPrefix", "oai_dc", "set", "a:b"),
                LISTRECORDS_REQUIRED_ARGS, LISTRECORDS_RESUMPTION_ARGS, LISTRECORDS_OPTIONAL_ARGS, errors));
        // A token on its own fits the resumption list.
        assertTrue(handler.checkMutallyExclusiveParameters(args("verb", "ListIdentifiers", "resumptionToken", "t"),
                LISTIDENTIFIERS_REQUIRED_ARGS, LISTIDENTIFIERS_RESUMPTION_ARGS, LISTIDENTIFIERS_OPTIONAL_ARGS, errors));

        assertFalse(handler.checkMutallyExclusiveParameters(
                args("verb", "ListIdentifiers", "metadataPrefix", "oai_dc", "resumptionToken", "t"),
                LISTIDENTIFIERS_REQUIRED_ARGS, LISTIDENTIFIERS_RESUMPTION_ARGS, LISTIDENTIFIERS_OPTIONAL_ARGS, errors));
        // A prefix given beside a token adds a single error, not one for each argument.
        assertEquals(1, errors.size());
        assertEquals("badArgument", ((IOAIError)errors.get(0)).getErrorCode());

        // Cleared so that the next result and error reflect only the call that follows.
        errors.clear();
        assertFalse(handler.checkMutallyExclusiveParameters(args("verb", "ListRecords", "metadataPrefix", "oai_dc", "foo", "1"),
                LISTRECORDS_REQUIRED_ARGS, LISTRECORDS_RESUMPTION_ARGS, LISTRECORDS_OPTIONAL_ARGS, errors));
        // The unknown argument's name is the error message, and the verb is not among the errors.
        assertEquals("foo", ((IOAIError)errors.get(0)).getErrorMessage());
    }
}
