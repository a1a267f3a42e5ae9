/*
 * Base for the provider tests. It loads the web application's own Spring servlet configuration
 * and, before each test, builds a MockMvc over it; request and body issue GET requests through it.
 * The other helpers pull regex groups out of a body and follow resumption tokens until a page
 * comes back without one.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Runs its tests against the application's own Spring configuration, as the web application
 * joins it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/oai-servlet.xml")
public abstract class ProviderTestBase
{
    /**
     * The Spring test framework caches this context across test classes that use the same
     * configuration, so changes to bean state carry over unless a test undoes them.
     */
    @Autowired
    protected WebApplicationContext context;

    protected MockMvc mvc;

    @Before
    public void setUp()
    {
        // A new MockMvc is built before each test, but it wraps the same shared context.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    protected MockHttpServletResponse request(String url) throws Exception
    {
        return mvc.perform(get(url)).andReturn().getResponse();
    }

    protected String body(String url) throws Exception
    {
        return request(url).getContentAsString();
    }

    private static final Pattern TOKEN = Pattern.compile("<resumptionToken>([^<]*)</resumptionToken>");

    /**
     * Collects group 1 of every match, so each pattern passed in needs at least one capturing
     * group.
     */
    protected static List all(Pattern pattern, String body)
    {
        List found = new ArrayList();
        for (Matcher m = pattern.matcher(body); m.find();)
            found.add(m.group(1));
        return found;
    }

    /** Follows the resumption tokens from the first request to the last page. */
    protected List pages(String firstQuery) throws Exception
    {
        List pages = new ArrayList();
        String body = body("/harvester/oai?" + firstQuery);
        pages.add(body);
        // The matcher is rebuilt on each pass against the latest page, so the loop ends on the
        // first page that holds no token.
        for (Matcher m; (m = TOKEN.matcher(body)).find();) {
            // The replaceAll keeps only the verb name, so "verb=ListRecords&metadataPrefix=oai_dc"
            // becomes "ListRecords"; the token is then sent alone with the verb, as an exclusive
            // argument must be.
            body = body("/harvester/oai?verb=" + firstQuery.replaceAll(".*verb=(\\w+).*", "$1") + "&resumptionToken=" + m.group(1));
            pages.add(body);
            // Caps the loop at ten pages, so a token chain that never ends fails the test instead
            // of looping forever.
            assertTrue(pages.size() < 10);
        }
        return pages;
    }
}
