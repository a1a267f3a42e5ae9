/*
 * Checks the Identify and ListMetadataFormats answers and the badVerb and badArgument errors,
 * sending requests through the dynamic /oai path and the static /soai path. One test points the
 * friend-list property at a temporary file and restores it afterwards, since the properties bean
 * is shared.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Identify, ListMetadataFormats and the verb and argument errors of both front ends.
 */
public class ProviderTest extends ProviderTestBase
{
    @Test
    public void identifyDescribesTheRepository() throws Exception
    {
        MockHttpServletResponse response = request("/harvester/oai?verb=Identify");
        String body = response.getContentAsString();
        // Both sides are parsed as media types so that spacing and letter case in the header value
        // don't decide the result.
        assertTrue(MediaType.parseMediaType("text/xml; charset=UTF-8").equals(MediaType.parseMediaType(response.getContentType())));
        // The (?s) flag lets "." match newlines; the responseDate must be UTC to the second with a
        // trailing Z.
        assertTrue(body, body.matches("(?s).*<responseDate>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ</responseDate>.*"));
        assertTrue(body.contains("<request\nverb='Identify'>http://localhost/harvester/oai</request>"));
        assertTrue(body.contains("<repositoryName>Insight OAI Repository</repositoryName>"));
        assertTrue(body.contains("<adminEmail>oai-admin@example.org</adminEmail>"));
        assertTrue(body.contains("<protocolVersion>2.0</protocolVersion>"));
        assertTrue(body.contains("<granularity>YYYY-MM-DDThh:mm:ssZ</granularity>"));
        assertTrue(body.contains("<earliestDatestamp>"));
        // With no friend list configured, Identify writes no description element.
        assertFalse(body.contains("<description>"));
    }

    @Test
    public void identifyListsTheFriendsOfTheFriendList() throws Exception
    {
        File friends = File.createTempFile("friends", ".txt");
        // The file has a blank line and a URL padded with spaces, so the expected output shows
        // that blank lines are skipped and each URL is trimmed.
        Files.write(friends.toPath(), "http://one.example.org/oai\n\n  http://two.example.org/oai  \n".getBytes());
        Properties props = context.getBean("oaiProperties", Properties.class);
        props.setProperty("oai.identify.friend_list", friends.toURI().toString());
        try {
            String body = body("/harvester/oai?verb=Identify");
            assertTrue(body, body.contains("<friends"));
            assertTrue(body.contains("<baseURL>http://one.example.org/oai</baseURL>\n<baseURL>http://two.example.org/oai</baseURL>\n</friends>"));
        } finally {
            // The properties bean belongs to the shared context, so the original value is put back
            // even when an assertion fails.
            props.setProperty("oai.identify.friend_list", "none");
            friends.delete();
        }
    }

    @Test
    public void listMetadataFormatsOffersOaiDcAndInsight() throws Exception
    {
        String body = body("/harvester/oai?verb=ListMetadataFormats");
        assertTrue(body.contains("<metadataPrefix>oai_dc</metadataPrefix>"));
        assertTrue(body.contains("<metadataPrefix>insight</metadataPrefix>"));
    }

    @Test
    public void anUnknownOrMissingVerbIsABadVerb() throws Exception
    {
        // The badVerb error repeats the rejected verb as its text.
        assertTrue(body("/harvester/oai?verb=Nonsense").contains("<error code=\"badVerb\">\nNonsense\n</error>"));
        assertTrue(body("/harvester/oai").contains("<error code=\"badVerb\">"));
        // The static front end also answers an unknown verb with badVerb, inside the OAI-PMH
        // envelope.
        String body = body("/harvester/soai?verb=Nonsense");
        assertTrue(body, body.contains("<error code=\"badVerb\">"));
        assertTrue(body.contains("<OAI-PMH"));
    }

    @Test
    public void anUnknownArgumentIsABadArgumentAfterTheRequestElement() throws Exception
    {
        String body = body("/harvester/oai?verb=Identify&foo=1");
        // The unknown argument is reported by name, the Identify body is left out, and the request
        // element is still written before the error.
        assertTrue(body, body.contains("<error code=\"badArgument\">\nfoo\n</error>"));
        assertTrue(body.contains("verb='Identify'>http://localhost/harvester/oai</request>"));
        assertFalse(body.contains("<Identify>"));
        assertEquals(1, body.split("<error ").length - 1);
    }
}
