/*
 * Enumerates request lifecycle states and marks which ones count as finished.
 */
package com.zaldarex.server.vie.server.stub.request;

public enum StubRequestState {
    WAITING,
    STARTING,
    RUNNING,
    RECONFIGURING, 
    BROKEN,
    RESTARTING,
    STOPPING,
    STOPPED,
    ABORTED;

    /**
     * True for STOPPING as well as STOPPED and ABORTED; BROKEN and RESTARTING are not done.
     */
    public boolean isDone() {
        return this == STOPPING || this == STOPPED || this == ABORTED;
    }
}
