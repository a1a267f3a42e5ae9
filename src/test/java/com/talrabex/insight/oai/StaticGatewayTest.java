/*
 * Starts a JDK HttpServer on a loopback port that serves a repository file, a variant of it and a
 * non-XML file. The tests then drive the static repository gateway through its soai paths and
 * through StaticRepositoryRegistry directly. The server's Last-Modified time is static state
 * shared by all tests: conditional requests get 304 while it stands still, and one test moves it
 * forward to force a fresh download, then puts it back. Because every path ending in /repo.xml
 * serves the same file, tests register and drop URLs under their own paths, such as /initiate/ and
 * /terminate/.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrabex.insight.oai.util.StaticRepository;
import com.talrabex.insight.oai.util.StaticRepositoryRegistry;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The static repository gateway against a repository file served on a loopback port.
 */
public class StaticGatewayTest extends ProviderTestBase
{
    private static HttpServer server;
    /**
     * The server's host and port as "localhost:port", used inside gateway paths and URLs.
     */
    private static String host;
    /**
     * Bytes of the /static-repo.xml test resource.
     */
    private static byte[] repository;
    /** The repository with an empty earliestDatestamp and a record without metadata. */
    private static byte[] variant;
    /**
     * Milliseconds of the Last-Modified date; volatile because the server's dispatcher thread
     * reads it while a test thread changes it.
     */
    private static volatile long lastModified = 1000000000000L;

    /** Serves the repository file at every path ending in /repo.xml (its variant at /variant.xml), with its Last-Modified date, answering 304 when it is unchanged. */
    @BeforeClass
    public static void serve() throws Exception
    {
        // A missing resource makes getResourceAsStream return null, and the read then throws,
        // failing the class setup.
        try (InputStream in = StaticGatewayTest.class.getResourceAsStream("/static-repo.xml")) {
            repository = in.readAllBytes();
        }
        // The first replace empties earliestDatestamp. In the regex, (?s) lets the dot cross lines
        // and the lazy .*? stops at the first match, so rec3's header is kept and only the
        // metadata element right after it is removed.
        variant = new String(repository, "UTF-8").replace("<oai:earliestDatestamp>2002-01-01</oai:earliestDatestamp>", "<oai:earliestDatestamp/>")
                .replaceFirst("(?s)(rec3</oai:identifier>.*?</oai:header>)\\s*<oai:metadata>.*?</oai:metadata>", "$1").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StaticGatewayTest::answer);
        server.start();
        host = "localhost:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException
    {
        // A new formatter on each call, since a SimpleDateFormat keeps mutable state.
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String path = exchange.getRequestURI().getPath();
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        // Any path ending in /repo.xml gets the repository, only the exact paths /variant.xml and
        // /bad.xml get the others, and anything else gets null and then 404.
        byte[] body = path.endsWith("/repo.xml") ? repository : path.equals("/variant.xml") ? variant
                : path.equals("/bad.xml") ? "not xml".getBytes() : null;
        // The header is set before the branch, so it goes out with 404 and 304 answers as well.
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(lastModified)));
        try {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (since != null && http.parse(since).getTime() >= lastModified) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (java.text.ParseException e) {
            // An If-Modified-Since value the formatter cannot parse gets 400.
            exchange.sendResponseHeaders(400, -1);
        }
        // A length of -1 sends no body; close ends the exchange after every branch.
        exchange.close();
    }

    @AfterClass
    public static void stop()
    {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String verb(String query) throws Exception
    {
        // The file's host, port and path follow /soai/ in the request path.
        return body("/harvester/soai/" + host + "/repo.xml?" + query);
    }

    @Test
    public void initiateRegistersTheUrlAndTellsWhatItFound() throws Exception
    {
        String page = body("/harvester/soai?initiate=http://" + host + "/initiate/repo.xml");
        assertTrue(page, page.contains("<p class='message'>oai.request.initiate.ok</p>"));
        assertTrue(page.contains("href='css/oai_styles.css'"));
        // A second initiate of the unchanged file reports notchanged.
        assertTrue(body("/harvester/soai?initiate=http://" + host + "/initiate/repo.xml").contains("oai.request.initiate.notchanged"));
        // The 404 from answer comes out of the gateway as status 502, while the non-XML file below
        // gets an error message in a normal page.
        assertEquals(502, request("/harvester/soai?initiate=http://" + host + "/missing.xml").getStatus());
        assertTrue(body("/harvester/soai?initiate=http://" + host + "/bad.xml").contains("oai.request.initiate.error"));
    }

    @Test
    public void terminateDropsTheUrl() throws Exception
    {
        body("/harvester/soai?initiate=http://" + host + "/terminate/repo.xml");
        assertTrue(body("/harvester/soai?terminate=http://" + host + "/terminate/repo.xml").contains("oai.request.terminate.ok"));
        assertTrue(body("/harvester/soai?terminate=http://" + host + "/terminate/repo.xml").contains("oai.request.terminate.not.registered"));
        // A terminate verb without a URL is reported as missing its parameter.
        assertTrue(body("/harvester/soai?verb=terminate").contains("oai.request.terminate.no.param"));
    }

    @Test
    public void identifyAndListMetadataFormatsAnswerFromTheFile() throws Exception
    {
        String identify = verb("verb=Identify");
        assertTrue(identify, identify.contains("<repositoryName>Static Test Repository</repositoryName>"));
        assertTrue(identify.contains("<adminEmail>static@example.org</adminEmail>"));
        assertTrue(identify.contains("<earliestDatestamp>2002-01-01</earliestDatestamp>"));
        // baseURL joins the test request's own host to the soai path, and the file's host and port
        // sit inside that path.
        assertTrue(identify.contains("<baseURL>http://localhost/harvester/soai/" + host + "/repo.xml</baseURL>"));

        assertTrue(verb("verb=ListMetadataFormats").contains("<metadataFormat><metadataPrefix>oai_dc</metadataPrefix>"
                + "<schema>http://www.openarchives.org/OAI/2.0/oai_dc.xsd</schema>"
                + "<metadataNamespace>http://www.openarchives.org/OAI/2.0/oai_dc/</metadataNamespace></metadataFormat>"));

        String empty = body("/harvester/soai/" + host + "/variant.xml?verb=Identify");
        assertTrue(empty, empty.contains("<adminEmail>static@example.org</adminEmail>"));
        // An empty earliestDatestamp is left out of the answer entirely.
        assertFalse(empty.contains("<earliestDatestamp>"));
        for (String verb : new String[]{"Identify", "ListMetadataFormats"}) {
            String missing = body("/harvester/soai/" + host + "/missing.xml?verb=" + verb);
            // For a file that is not there, both verbs still answer, ending right after the
            // request element with no body element.
            assertTrue(missing, missing.endsWith("/missing.xml</request>\n</OAI-PMH>\n"));
        }
    }

    @Test
    public void listSetsAnswersWithTheRequestAndNoSets() throws Exception
    {
        String body = verb("verb=ListSets");
        assertTrue(body, body.contains("verb='ListSets'>http://localhost/harvester/soai/" + host + "/repo.xml</request>"));
        assertFalse(body.contains("<set>"));
    }

    @Test
    public void getRecordFindsEachRecordByIdentifier() throws Exception
    {
        String third = verb("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:static.example.org:rec3");
        assertTrue(third, third.contains("<identifier>oai:static.example.org:rec3</identifier><datestamp>2002-03-01</datestamp>"));
        assertTrue(third.contains("<dc:title>Record 3 &amp; more</dc:title>"));
        String seventh = verb("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:static.example.org:rec7");
        assertTrue(seventh.contains("<dc:title>Record 7 &amp; more</dc:title>"));
        assertFalse(seventh.contains("Record 3"));
        assertTrue(verb("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:nowhere:1").contains("idDoesNotExist"));
    }

    @Test
    public void listRecordsPagesThroughTheFile() throws Exception
    {
        String first = verb("verb=ListRecords&metadataPrefix=oai_dc");
        // Twelve records in pages of 10: the first page holds 10 records and a token with
        // completeListSize 12 and cursor 0, and the page it leads to holds the last 2 and no
        // token.
        assertEquals(10, first.split("<record>").length - 1);
        assertTrue(first, first.contains("<resumptionToken completeListSize=\"12\" cursor=\"0\">resume::10::10::12::oai_dc</resumptionToken>"));
        String last = verb("verb=ListRecords&resumptionToken=resume::10::10::12::oai_dc");
        assertEquals(2, last.split("<record>").length - 1);
        assertTrue(last, last.contains("<dc:title>Record 12 &amp; more</dc:title>"));
        assertFalse(last.contains("<resumptionToken"));
        String noMetadata = body("/harvester/soai/" + host + "/variant.xml?verb=ListRecords&metadataPrefix=oai_dc");
        // In the variant, rec3's record closes straight after its header, with no metadata
        // element.
        assertTrue(noMetadata, noMetadata.contains("<datestamp>2002-03-01</datestamp>\n</header>\n</record>"));

        // Neither a prefix nor a token gives badArgument; a non-numeric number in the token gives
        // badResumptionToken.
        assertTrue(verb("verb=ListRecords").contains("<error code=\"badArgument\">"));
        assertTrue(verb("verb=ListRecords&resumptionToken=resume::ten::10::12::oai_dc").contains("<error code=\"badResumptionToken\">"));
    }

    @Test
    public void listIdentifiersPagesThroughTheHeaders() throws Exception
    {
        String first = verb("verb=ListIdentifiers&metadataPrefix=oai_dc");
        assertEquals(10, first.split("<header>").length - 1);
        // ListIdentifiers carries headers only, and its second page starts at rec11.
        assertFalse(first.contains("<metadata>"));
        assertTrue(first, first.contains(">resume::10::10::12::oai_dc</resumptionToken>"));
        String last = verb("verb=ListIdentifiers&resumptionToken=resume::10::10::12::oai_dc");
        assertTrue(last, last.contains("<identifier>oai:static.example.org:rec11</identifier>\n<datestamp>2002-11-01</datestamp>"));
        assertEquals(2, last.split("<header>").length - 1);
        assertFalse(last.contains("<resumptionToken"));
    }

    @Test
    public void theRegistryKeepsTheDocumentWhileTheFileIsUnchanged() throws Exception
    {
        StaticRepositoryRegistry registry = new StaticRepositoryRegistry();
        StaticRepository repo = registry.refreshRegistryUrl("http://" + host + "/repo.xml");
        // Status 0 after a good load; the bad file and the unreachable port below both give 1.
        assertEquals(0, repo.getStatus());
        assertEquals(200, repo.getResponseResult().getResponseCode());
        assertEquals(12, repo.getRecordCount());
        Document document = repo.getRepositoryDocument();

        assertSame(repo, registry.refreshRegistryUrl(host + "/repo.xml"));
        assertEquals(304, repo.getResponseResult().getResponseCode());
        assertSame(document, repo.getRepositoryDocument());

        // A minute later Last-Modified makes the next request's If-Modified-Since date older,
        // forcing a 200 and a new document; finally restores it for the other tests.
        lastModified += 60000;
        try {
            registry.refreshRegistryUrl(host + "/repo.xml");
            assertEquals(200, repo.getResponseResult().getResponseCode());
            assertNotSame(document, repo.getRepositoryDocument());
        } finally {
            lastModified -= 60000;
        }

        StaticRepository bad = registry.refreshRegistryUrl(host + "/bad.xml");
        assertEquals(1, bad.getStatus());
        assertNull(bad.getRepositoryDocument());
        // Nothing listens on port 1 of localhost, so no valid response comes back.
        StaticRepository down = registry.refreshRegistryUrl("localhost:1/repo.xml");
        assertFalse(down.getResponseResult().isValidResponse());
        assertEquals(1, down.getStatus());

        assertNotNull(registry.remove(host + "/repo.xml"));
        // remove returns the entry once and null after it is gone.
        assertNull(registry.remove(host + "/repo.xml"));
    }
}
