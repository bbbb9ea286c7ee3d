/*
 * Stand-in for com.ibm.micro.admin.BrokerFactory of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.admin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates and removes broker definitions, by name, for this process.
 */
public final class BrokerFactory {
    public static final BrokerFactory INSTANCE = new BrokerFactory();

    private final Map<String, BrokerDefinition> definitions = new ConcurrentHashMap<>();

    private BrokerFactory() {
    }

    public boolean exists(String name) {
        return definitions.containsKey(name);
    }

    public void delete(String name) {
        definitions.remove(name);
    }

    public BrokerDefinition createBrokerDefinition(String name) {
        return new BrokerDefinition(name);
    }

    public LocalBroker create(BrokerDefinition definition) {
        definitions.put(definition.name, definition);
        return new LocalBroker(definition);
    }
}
