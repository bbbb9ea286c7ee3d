/*
 * Adds rules to a BasicClashDetector for domain "d" through onRuleAdded. conditionClash then
 * reports the source of a stored rule that a new condition collides with, or null if there is
 * none. leaf and or build protobuf conditions. store wraps a condition in an HTTP ProxyRule for
 * environment "e", whose originator resource id is the source compared later. Each test gets a new
 * detector, because it is an instance field and JUnit creates a new instance per test.
 */
package com.zaldarex.server.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaldarex.server.proxies.clashdetect.BasicClashDetector;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.Proxy.Condition;

import org.junit.jupiter.api.Test;

/**
 * Which conditions the rule clash detection of a domain refuses.
 */
class ClashDetectionTest {

    private final BasicClashDetector detector = new BasicClashDetector("d");

    private static Condition leaf(final Condition.Type type, final String value) {
        return Condition.newBuilder().setType(type).setStringCondition(value).build();
    }

    private static Condition or(final Condition first, final Condition second) {
        return Condition.newBuilder().setType(Condition.Type.OR).setFirstCondition(first).setSecondCondition(second).build();
    }

    private void store(final String source, final Condition condition, final Proxy.Activity activity) {
        // The originator's resource id is the source that conditionClash returns and that rules of
        // the same source are matched on.
        detector.onRuleAdded(new ProxyRule(Proxy.ProxyType.HTTP, "d", "e", condition, activity,
                Proxy.Originator.newBuilder().setResourceId(source).build(), false));
    }

    private void storeRouting(final String source, final Condition condition) {
        store(source, condition, Proxy.Activity.newBuilder().setType(Proxy.Activity.Type.HTTP)
                .setHttpActivity(Proxy.HTTPRoutingActivity.newBuilder()).build());
    }

    @Test
    void urlUnderAStoredPrefixClashes() {
        storeRouting("a", leaf(Condition.Type.URL_PREFIX, "/api"));
        // The exact URL /api/v1 falls under the stored prefix /api, so source "a" is reported;
        // /web falls under no stored prefix.
        assertEquals("a", detector.conditionClash("b", leaf(Condition.Type.URL, "/api/v1")));
        assertNull(detector.conditionClash("b", leaf(Condition.Type.URL, "/web")));
    }

    @Test
    void anyMatchingOrBranchClashesWhicheverOrderTheBranchesHave() {
        storeRouting("a", or(leaf(Condition.Type.HOST, "x"), leaf(Condition.Type.URL, "/a")));
        // The stored rule has the host first and the URL second, the new one the reverse; the
        // shared URL /a branch alone makes them clash.
        assertEquals("a", detector.conditionClash("b", or(leaf(Condition.Type.URL, "/a"), leaf(Condition.Type.HOST, "z"))));
        // Host y matches neither branch of the stored OR.
        assertNull(detector.conditionClash("b", leaf(Condition.Type.HOST, "y")));
    }

    @Test
    void aNotBranchIsLeftOutAndTheOtherBranchStillClashes() {
        storeRouting("a", or(leaf(Condition.Type.HOST, "x"),
                Condition.newBuilder().setType(Condition.Type.NOT).setFirstCondition(leaf(Condition.Type.URL, "/a")).build()));
        // The stored rule's NOT branch is ignored, but its host x branch still matches.
        assertEquals("a", detector.conditionClash("b", leaf(Condition.Type.HOST, "x")));
    }

    @Test
    void rulesOfTheSameSourceAndRecordingRulesNeverClash() {
        storeRouting("a", leaf(Condition.Type.HOST, "x"));
        store("r", leaf(Condition.Type.HOST, "y"), Proxy.Activity.newBuilder().setType(Proxy.Activity.Type.RECORDING)
                .setRecording(Proxy.RecordingActivity.newBuilder()).build());
        // The new condition equals a's stored rule but comes from the same source "a", so nothing
        // is reported.
        assertNull(detector.conditionClash("a", leaf(Condition.Type.HOST, "x")));
        // Host y matches only the recording rule from "r", which does not count as a clash.
        assertNull(detector.conditionClash("b", leaf(Condition.Type.HOST, "y")));
    }
}
