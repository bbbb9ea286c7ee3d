/*
 * Defines six named states for a stub instance, with no behaviour or transitions.
 */
package com.zaldarex.server.vie.server.agent;

public enum StubInstanceState {
    REQUESTED, RUNNING, STOPPING, FAILED, CANCELLED, COMPLETE;
}
