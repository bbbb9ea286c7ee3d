package com.zaldarex.server.vie.server.stub.request;

/**
 * The number of invocations a stub instance reported for the sample period starting at startTime.
 */
public class InvocationSample {

    public final long startTime;
    public final String instanceId;
    public final int count;

    public InvocationSample(final long startTime, final String instanceId, final int count) {
        this.startTime = startTime;
        this.instanceId = instanceId;
        this.count = count;
    }

    @Override
    public String toString() {
        return "InvocationSample [startTime=" + startTime + ", instanceId=" + instanceId + ", count=" + count + "]";
    }
}
