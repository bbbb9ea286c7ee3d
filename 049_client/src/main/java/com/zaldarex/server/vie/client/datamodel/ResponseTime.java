/*
 * Immutable triple of a response distribution kind with its min and max bounds; StubDefinition
 * holds one as its default response time.
 */
package com.zaldarex.server.vie.client.datamodel;

public class ResponseTime {
    private final ResponseDistribution type;
    private final long min;
    private final long max;

    public ResponseTime(ResponseDistribution type, long min, long max) {
        this.type = type;
        this.min = min;
        this.max = max;
    }

    public ResponseDistribution getType() {
        return type;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }
}
