/*
 * Sends GET requests to the dynamic /harvester/oai path and checks what comes back. ListSets must
 * describe each collection, ListIdentifiers must page through every object exactly once, a set
 * argument must narrow the list to one collection, and Identify must report the earliest
 * collection date.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dynamic provider's answers from the collections of the collection server's stand-in.
 */
public class DynamicProviderTest extends ProviderTestBase
{
    @Test
    public void listSetsDescribesEachCollection() throws Exception
    {
        String body = body("/harvester/oai?verb=ListSets");
        // Splitting on "<set>" gives one more piece than there are occurrences, so three sets give
        // four pieces, minus one makes 3.
        assertEquals(3, body.split("<set>").length - 1);
        assertTrue(body, body.contains("<setSpec>collection:1:MAPS:1:1</setSpec>\n<setName>Historic Maps</setName>"));
        assertTrue(body.contains("<dc:title>Historic Maps</dc:title>\n<dc:date>20030415</dc:date>\n"
                + "<dc:description>Survey maps of the river valley</dc:description>\n"
                + "<dc:publisher>http://example.org/maps.html</dc:publisher>\n<dc:rights>Public domain</dc:rights>"));
        // An ampersand in a collection title must come out as "&amp;", and a collection without a
        // description ends its dc record straight after the date.
        assertTrue(body.contains("<dc:title>Posters &amp; Prints</dc:title>\n<dc:date>20110102</dc:date>\n</oai_dc:dc>"));
    }

    @Test
    public void listIdentifiersPagesThroughEveryObjectOnce() throws Exception
    {
        List pages = pages("verb=ListIdentifiers&metadataPrefix=oai_dc");
        assertEquals(2, pages.size());
        // Only the last page has no resumptionToken, and that is what stops the loop in pages.
        assertFalse(((String)pages.get(1)).contains("<resumptionToken>"));
        assertTrue(((String)pages.get(1)).contains("</request>\n<ListIdentifiers>\n<header>"));
        List ids = new ArrayList();
        for (Object page : pages)
            ids.addAll(all(Pattern.compile("<identifier>([^<]*)</identifier>"), (String)page));
        // Twelve identifiers that are also twelve distinct values means no object shows up on two
        // pages.
        assertEquals(12, ids.size());
        assertEquals(12, new HashSet(ids).size());
        // Without a set argument, each header carries the all-collections setSpec rather than the
        // setSpec of its own collection.
        assertTrue(((String)pages.get(0)).contains("<header>\n<identifier>oai:1::MAPS::1::1:1:101</identifier>\n"
                + "<datestamp>20030415093000</datestamp>\n<setSpec>collection:-1:ALL:-1:-1</setSpec>\n</header>"));
        assertTrue(((String)pages.get(1)).contains("<identifier>oai:3::POSTERS::2::1:12:112</identifier>\n<datestamp>20110102080000</datestamp>"));
        // a page the gateway can't answer fails the request rather than answering without a list
        assertThrows(Exception.class, () -> request("/harvester/oai?verb=ListIdentifiers&resumptionToken=resume::-10::10::12::oai_dc::-1:ALL:-1:-1"));
    }

    @Test
    public void aSetListsThatCollectionOnly() throws Exception
    {
        String body = body("/harvester/oai?verb=ListIdentifiers&metadataPrefix=oai_dc&set=collection:2:PHOTO:1:1");
        // The group captures the text between "oai:" and the next colon; for
        // "oai:2::PHOTO::1::1:7:107" that is "2". Four matches with a single distinct value
        // therefore mean one collection.
        List ids = all(Pattern.compile("<identifier>oai:([^:]*)"), body);
        assertEquals(4, ids.size());
        assertEquals(1, new HashSet(ids).size());
        assertTrue(body, body.contains("<setSpec>collection:2:PHOTO:1:1</setSpec>"));
        // The set's four objects fit on one page, so no token is handed out.
        assertFalse(body.contains("<resumptionToken>"));
    }

    @Test
    public void identifyGivesTheEarliestCollectionsDate() throws Exception
    {
        assertTrue(body("/harvester/oai?verb=Identify").contains("<earliestDatestamp>19990701</earliestDatestamp>"));
    }
}
