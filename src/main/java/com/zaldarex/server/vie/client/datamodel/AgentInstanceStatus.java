package com.zaldarex.server.vie.client.datamodel;

/**
 * Connection health of an agent as shown on the dashboard.
 */
public enum AgentInstanceStatus {
    DISCONNECTED, OK, WARNING
}
