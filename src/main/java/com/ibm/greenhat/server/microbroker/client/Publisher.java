package com.ibm.greenhat.server.microbroker.client;

import java.util.Set;

/**
 * Publishes messages on broker topics.
 */
public class Publisher extends BrokerClient {

    public Publisher(final String clientId) throws Exception {
        super(clientId);
    }

    /**
     * Publishes the payload on each of the topics.
     */
    public void publishMessage(final Set<String> topics, final byte[] payload) throws Exception {
        for (String topic : topics) {
            client.publish(topic, payload, 0, false);
        }
    }
}
