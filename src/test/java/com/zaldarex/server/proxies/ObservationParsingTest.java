/*
 * Parses one JSON-LD message into a shared resource map and statistics map, using a vocabulary
 * loaded from intercept.rdf, under either edition. edition saves the static Edition.self field and
 * clears it through reflection, then constructs an Edition with the wanted flag. restoreEdition
 * puts the saved value back after each test. parse fills the maps and checks each time that the
 * property order and the request count come through.
 */
package com.zaldarex.server.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.Edition;
import com.zaldarex.server.proxies.server.observation.ObservationMessageParser;
import com.zaldarex.server.proxies.server.observation.ObservedResource;
import com.zaldarex.server.proxies.server.vocab.NlsVocabFile;
import com.zaldarex.server.proxies.server.vocab.RdfNlsResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Parsing of the JSON-LD observation messages of a TCP proxy with the server's vocabulary: only the
 * full edition keeps forwarded TCP resources other than MQTT.
 */
class ObservationParsingTest {

    /**
     * %s takes the type of the single resource. The property order lists type and host; the
     * resource also carries "unlisted", which is not in that order, and a count of 2.
     */
    private static final String MESSAGE = "{\"@context\":{\"i\":\"http://jazz.net/ns/qm/rtcp/intercept#\","
            + "\"t\":\"http://jazz.net/ns/qm/rtcp/intercept/tcp#\"},"
            + "\"i:statistics\":{\"i:requests\":3,\"i:routed\":1},"
            + "\"i:resourcePropertyOrder\":{\"@list\":[{\"@id\":\"http://jazz.net/ns/qm/rtcp/intercept/tcp#type\"},"
            + "{\"@id\":\"http://jazz.net/ns/qm/rtcp/intercept/tcp#host\"}]},"
            + "\"i:resource\":[{\"t:type\":\"%s\",\"t:host\":\"mq1\",\"t:unlisted\":\"x\",\"i:count\":2,\"i:lastSeen\":5}]}";

    /**
     * The locale supplier always returns Locale.ROOT, matching the one vocabulary file.
     */
    private final RdfNlsResolver vocabulary = new RdfNlsResolver(Collections.singletonList(new NlsVocabFile(Locale.ROOT,
            getClass().getResourceAsStream("/com/zaldarex/server/proxies/server/vocab/intercept.rdf"))), () -> Locale.ROOT);

    /**
     * Kept for the whole test, so a second parse adds to what the first one stored.
     */
    private final ConcurrentHashMap<String, ObservedResource> resources = new ConcurrentHashMap<>();
    private final Map<String, Integer> statistics = new HashMap<>();

    private Object savedEdition;

    private void edition(final boolean full) throws Exception {
        final Field self = Edition.class.getDeclaredField("self");
        self.setAccessible(true);
        // Saved so that restoreEdition can put the previous value back after the test.
        savedEdition = self.get(null);
        self.set(null, null);
        // The constructed object is not kept here, so the parser can only see the wanted edition
        // through what the constructor itself records.
        new Edition(full);
    }

    @AfterEach
    void restoreEdition() throws Exception {
        final Field self = Edition.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, savedEdition);
    }

    @BeforeEach
    void loadVocabulary() {
        // Runs before each test, so the vocabulary is processed before any parse.
        vocabulary.processFiles();
    }

    private void parse(final String type) {
        final List<String> fieldOrder = new ArrayList<>();
        ObservationMessageParser.parseMessage(String.format(MESSAGE, type), resources, statistics, fieldOrder, vocabulary);
        // The order comes from the message's @list, expanded to full property names.
        assertEquals(List.of("http://jazz.net/ns/qm/rtcp/intercept/tcp#type", "http://jazz.net/ns/qm/rtcp/intercept/tcp#host"),
                fieldOrder);
        // Statistics are keyed by the expanded name, and requests is 3 in the message.
        assertEquals(3, statistics.get("http://jazz.net/ns/qm/rtcp/intercept#requests"));
    }

    @Test
    void fullEditionKeepsANonMqttTcpResourceByItsKeyProperties() throws Exception {
        edition(true);
        parse("ibmmq");
        assertEquals(1, resources.size());
        final ObservedResource resource = resources.values().iterator().next();
        assertEquals("mq1", resource.get("http://jazz.net/ns/qm/rtcp/intercept/tcp#host"));
        assertEquals(2, resource.getCount());
        // "unlisted" is not among the listed properties, so the stored resource leaves it out.
        assertFalse(resource.containsKey("http://jazz.net/ns/qm/rtcp/intercept/tcp#unlisted"));
    }

    @Test
    void otherEditionDropsANonMqttTcpResourceButKeepsMqtt() throws Exception {
        edition(false);
        parse("ibmmq");
        // With the other edition the non-MQTT type is dropped; the same message with type mqtt is
        // kept.
        assertTrue(resources.isEmpty());
        parse("mqtt");
        assertEquals(1, resources.size());
    }
}
