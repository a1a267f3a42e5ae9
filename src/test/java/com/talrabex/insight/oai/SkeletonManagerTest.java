/*
 * Loads request templates and checks that prepare puts the given values into the template's
 * markers by position and ends each line with NL. The manager keeps values between calls, which
 * the second test relies on.
 */
package com.talrabex.insight.oai;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * OAIRequestSkeletonManager.prepare on templates.
 */
public class SkeletonManagerTest
{
    @Test
    public void prepareFillsEveryMarkerByPosition() throws Exception
    {
        // A plain path and a "classpath:" one are both accepted as template locations.
        OAIRequestSkeletonManager manager = new OAIRequestSkeletonManager("skeletons/ListIdentifiers.xml");
        String request = manager.prepare(new Object[]{"DublinCore", "1::MAPS::1::1", "10", "20"});
        String nl = OAIRequestSkeletonManager.NL;
        // The four values land in order as mapping, cid, pageSize and offset.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl + "<gatewayRequest>" + nl
                + "<search mapping=\"DublinCore\" cid=\"1::MAPS::1::1\" pageSize=\"10\" offset=\"20\"/>" + nl
                + "</gatewayRequest>" + nl, request);
    }

    @Test
    public void repeatedMarkersShareAValueAndBadBracesAreDropped() throws Exception
    {
        OAIRequestSkeletonManager manager = new OAIRequestSkeletonManager("classpath:skeleton-rules.txt");
        String nl = OAIRequestSkeletonManager.NL;
        assertEquals("a-x-b-x-c" + nl + "d}e" + nl + "f open" + nl,
                manager.prepare(new Object[]{"x"}));
        // a marker past the values given keeps the last value it had
        manager.prepare(new Object[]{"y", "z"});
        // Only the one value given shows in the text, so the z passed in the call before leaves no
        // trace here.
        assertEquals("a-q-b-q-c" + nl + "d}e" + nl + "f open" + nl, manager.prepare(new Object[]{"q"}));
    }
}
