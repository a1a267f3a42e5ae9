/*
 * Pages through dynamic ListRecords and fetches single records with GetRecord, then checks the
 * headers, the metadata fields, the escaping and the error codes. Listing, set filtering, metadata
 * prefix choice and identifier lookup are each checked against the same twelve objects.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dynamic ListRecords and GetRecord, answered with the records of the stand-in's data file.
 */
public class DynamicRecordsTest extends ProviderTestBase
{
    /**
     * The record text stops at "<oai_dc:dc" followed by a newline, with no closing bracket,
     * because the namespace attributes come next. Its setSpec is the all-collections one; the
     * GetRecord test swaps in the collection's own setSpec.
     */
    private static final String FIRST_RECORD = "<record>\n<header>\n<identifier>oai:1::MAPS::1::1:1:101</identifier>\n"
            + "<datestamp>20030415093000</datestamp>\n<setSpec>collection:-1:ALL:-1:-1</setSpec>\n</header>\n<metadata>\n<oai_dc:dc\n";

    @Test
    public void listRecordsPagesThroughEveryRecord() throws Exception
    {
        List pages = pages("verb=ListRecords&metadataPrefix=oai_dc");
        assertEquals(2, pages.size());
        String first = (String)pages.get(0);
        // The list element must follow the request element directly, and the first record must
        // come first in it.
        assertTrue(first, first.contains("</request>\n<ListRecords>\n" + FIRST_RECORD));
        assertTrue(first.contains("<dc:title>Valley survey, sheet 1</dc:title>\n<dc:creator>Survey Office</dc:creator>\n"
                + "<dc:date>1860</dc:date>\n</oai_dc:dc>\n</metadata>\n</record>"));
        String last = (String)pages.get(1);
        // The angle brackets in a record title must come out escaped as "&lt;" and "&gt;".
        assertTrue(last, last.contains("<dc:title>Poster &lt;3&gt;</dc:title>"));
        assertFalse(last.contains("<resumptionToken>"));
        List ids = new ArrayList();
        for (Object page : pages) {
            ids.addAll(all(Pattern.compile("<identifier>([^<]*)</identifier>"), (String)page));
            // On every page the count of records equals the count of titles, so each record
            // carries exactly one dc:title.
            assertEquals(((String)page).split("<record>").length - 1, ((String)page).split("<dc:title>").length - 1);
        }
        assertEquals(12, new HashSet(ids).size());
    }

    @Test
    public void aSetAndThePrefixChooseTheRecordsAndTheirFields() throws Exception
    {
        // The "insight" prefix renders records as name-attributed field elements, and the set
        // argument keeps only that collection's three records.
        String body = body("/harvester/oai?verb=ListRecords&metadataPrefix=insight&set=collection:3:POSTERS:2:1");
        assertEquals(3, body.split("<record>").length - 1);
        // In a set request, each header carries the requested set's own setSpec instead of the
        // all-collections one.
        assertEquals(3, body.split("<setSpec>collection:3:POSTERS:2:1</setSpec>").length - 1);
        assertTrue(body, body.contains("<metadata>\n<insight>\n<field name=\"Title\">Poster &lt;1&gt;</field>\n"
                + "<field name=\"Work_Creator\">Print Works</field>\n<field name=\"Work_Date\">1971</field>\n</insight>\n</metadata>"));
        assertFalse(body.contains("<dc:"));
    }

    @Test
    public void getRecordGivesTheObjectNamedByTheIdentifier() throws Exception
    {
        String first = body("/harvester/oai?verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:1::MAPS::1::1:1:101");
        // GetRecord puts the object's own collection setSpec into the header, which is why the
        // all-collections setSpec is replaced here.
        assertTrue(first, first.contains("<GetRecord>\n" + FIRST_RECORD.replace(":-1:ALL:-1:-1", ":1:MAPS:1:1")));
        assertTrue(first.contains("<dc:title>Valley survey, sheet 1</dc:title>"));
        String other = body("/harvester/oai?verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:2::PHOTO::1::1:7:107");
        assertTrue(other, other.contains("<identifier>oai:2::PHOTO::1::1:7:107</identifier>"));
        assertTrue(other.contains("<dc:title>Market street, view 2</dc:title>"));
        // GetRecord answers with exactly one record.
        assertEquals(1, other.split("<record>").length - 1);

        // Here the object part names an object from collection 2 while the identifier names
        // collection 1, so the collection part must match the object for the record to be found.
        assertTrue(body("/harvester/oai?verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:1::MAPS::1::1:7:107")
                .contains("<error code=\"idDoesNotExist\">"));
        // A bare number that isn't in the "oai:" form is also reported as idDoesNotExist.
        assertTrue(body("/harvester/oai?verb=GetRecord&metadataPrefix=oai_dc&identifier=107")
                .contains("<error code=\"idDoesNotExist\">"));
        assertTrue(body("/harvester/oai?verb=GetRecord&metadataPrefix=xyz&identifier=oai:1::MAPS::1::1:1:101")
                .contains("<error code=\"cannotDisseminateFormat\">"));
    }

    @Test
    public void listRecordsTurnsAwayWhatListIdentifiersDoes() throws Exception
    {
        // With neither metadataPrefix nor resumptionToken, the request is a badArgument.
        assertTrue(body("/harvester/oai?verb=ListRecords").contains("<error code=\"badArgument\">"));
        // A token with too few parts fails to parse and gives badResumptionToken.
        assertTrue(body("/harvester/oai?verb=ListRecords&resumptionToken=resume::1").contains("<error code=\"badResumptionToken\">"));
        assertTrue(body("/harvester/oai?verb=ListRecords&metadataPrefix=xyz").contains("<error code=\"cannotDisseminateFormat\">"));
    }
}
