/*
 * Round-trips resumption tokens through their string keys and checks that the parsing constructors
 * reject malformed keys with InvalidTokenException. Parsing needs a request handler, which
 * handler() takes from the oaiViewFactory bean of the shared context with a BadFormatHandler. Keys
 * are judged against that handler, so an unsupported prefix or an unknown collection makes an
 * otherwise well-formed key invalid.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrabex.insight.oai.handlers.BadFormatHandler;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IViewFactory;
import com.talrabex.insight.oai.util.InvalidTokenException;

import org.junit.Test;

/**
 * The encode and parse rules of the resumption tokens, against the provider's own request handler.
 */
public class ResumptionTokenTest extends ProviderTestBase
{
    private IOAIRequestHandler handler() throws Exception
    {
        return (IOAIRequestHandler)context.getBean("oaiViewFactory", IViewFactory.class)
                    .getViewInstance(null, new BadFormatHandler());
    }

    private void assertInvalid(String token) throws Exception
    {
        try {
            new OAIResumptionToken(handler(), token);
            // fail throws an AssertionError, which the InvalidTokenException catch does not take,
            // so an accepted key fails the test.
            fail("accepted " + token);
        } catch (InvalidTokenException e) {
        }
    }

    @Test
    public void aTokenReadsBackWhatItWrote() throws Exception
    {
        BasicResumptionToken basic = new BasicResumptionToken(10, "oai_dc");
        basic.setSetSize(57);
        basic.incrementOffset();
        BasicResumptionToken read = new BasicResumptionToken(handler(), basic.getTokenKey());
        // The offset, one page of 10 after incrementOffset, and the page size both read back as
        // 10, followed by the set size 57 and the prefix.
        assertEquals("resume::10::10::57::oai_dc", read.getTokenKey());
        assertEquals(10, read.getResumptionOffset());

        OAIResumptionToken token = new OAIResumptionToken(5, "insight", "collection:2:PHOTO:1:1");
        token.incrementOffset();
        OAIResumptionToken back = new OAIResumptionToken(handler(), token.getTokenKey());
        // With no set size given, -1 takes its place, and the "collection:" part of the set is
        // dropped both from the key and from getSetSpec.
        assertEquals("resume::5::5::-1::insight::2:PHOTO:1:1", back.getTokenKey());
        assertEquals("2:PHOTO:1:1", back.getSetSpec());
    }

    @Test
    public void malformedTokensAreTurnedAway() throws Exception
    {
        // Rejected in turn: too few fields, a non-numeric number, an unsupported prefix, a wrong
        // leading word, an unknown collection, and a key without the set part, which
        // BasicResumptionToken accepts but OAIResumptionToken does not.
        assertInvalid("resume::0::10::-1");
        assertInvalid("resume::zero::10::-1::oai_dc::1:MAPS:1:1");
        assertInvalid("resume::0::10::-1::xyz::1:MAPS:1:1");
        assertInvalid("begin::0::10::-1::oai_dc::1:MAPS:1:1");
        assertInvalid("resume::0::10::-1::oai_dc::9:NONE:1:1");
        assertInvalid("resume::0::10::-1::oai_dc");
    }
}
