/*
 * Sends ListIdentifiers requests through the provider's OAI endpoint and checks the error codes it
 * returns for a set that is not a collection, a missing or unsupported metadata prefix, and
 * resumption tokens that are unreadable or given alongside other arguments. Every check looks only
 * at the text from the closing request element onward.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The token, metadataPrefix and set rules of the dynamic list verbs.
 */
public class ResumableVerbRulesTest extends ProviderTestBase
{
    private String errors(String query) throws Exception
    {
        String body = body("/harvester/oai?verb=ListIdentifiers&" + query);
        // indexOf gives -1 when no request element closes, and substring then throws, so such a
        // response fails with an exception rather than an assertion.
        return body.substring(body.indexOf("</request>"));
    }

    @Test
    public void aSetMustBeACollection() throws Exception
    {
        String body = errors("metadataPrefix=oai_dc&set=collection:9:NONE:1:1");
        // The rejected set comes back as the error's text, on its own line.
        assertTrue(body, body.contains("<error code=\"badArgument\">\ncollection:9:NONE:1:1\n</error>"));
        // The error is the last element before the document closes, so no list body follows it.
        assertTrue(body.endsWith("</error>\n</OAI-PMH>\n"));
    }

    @Test
    public void aPrefixMustBeGivenAndSupported() throws Exception
    {
        assertTrue(errors("metadataPrefix=xyz").contains("<error code=\"cannotDisseminateFormat\">"));
        assertTrue(errors("set=collection:1:MAPS:1:1").contains("<error code=\"badArgument\">"));
    }

    @Test
    public void aTokenMustBeReadableAndStandAlone() throws Exception
    {
        assertTrue(errors("resumptionToken=resume::0::10").contains("<error code=\"badResumptionToken\">"));
        assertTrue(errors("resumptionToken=resume::10::10::12::oai_dc::9:NONE:1:1").contains("<error code=\"badResumptionToken\">"));
        String clash = errors("metadataPrefix=oai_dc&resumptionToken=resume::10::10::12::oai_dc::-1:ALL:-1:-1");
        // Splitting on the error opener yields one more piece than there are matches, so minus one
        // counts the errors: a prefix beside a token is reported exactly once.
        assertEquals(clash, 1, clash.split("<error code=\"badArgument\">").length - 1);
        // A readable token for a known collection gets an empty list rather than an error.
        assertTrue(errors("resumptionToken=resume::10::10::12::oai_dc::1:MAPS:1:1").contains("<ListIdentifiers>\n</ListIdentifiers>"));
    }
}
