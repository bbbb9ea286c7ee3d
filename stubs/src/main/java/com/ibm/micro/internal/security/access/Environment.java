/*
 * Stand-in for com.ibm.micro.internal.security.access.Environment of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.internal.security.access;

/**
 * The environment a client connects from.
 */
public class Environment {
    public final String clientId;

    public Environment(String clientId) {
        this.clientId = clientId;
    }
}
