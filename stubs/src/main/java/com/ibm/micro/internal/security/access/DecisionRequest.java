/*
 * Stand-in for com.ibm.micro.internal.security.access.DecisionRequest of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.internal.security.access;

/**
 * One access question: resource type 1 topic, 2 queue, 3 broker; action 1 publish, 2 subscribe,
 * 16 connect.
 */
public class DecisionRequest {
    public static final int TOPIC = 1;
    public static final int BROKER = 3;
    public static final int PUBLISH = 1;
    public static final int SUBSCRIBE = 2;
    public static final int CONNECT = 16;

    public int resourceType;
    public int action;
    public String resourceName;

    public DecisionRequest(int resourceType, int action, String resourceName) {
        this.resourceType = resourceType;
        this.action = action;
        this.resourceName = resourceName;
    }
}
