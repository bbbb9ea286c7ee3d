/*
 * Compares two stub configurations field by field and records each difference as one bit of an int
 * mask. Callers test the mask with changed, and toString shows each changed field as a pair of its
 * value before and after.
 */
package com.zaldarex.server.vie.server.stub.store;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.zaldarex.server.vie.server.stub.StubConfiguration;

public class StubConfigurationUpdate {
    /**
     * Separator printed between a field's old and new value.
     */
    private static final char TO = 187; // raquo
    /**
     * Each flag is a distinct power of two, so flags combine with bitwise OR; ALL is their sum,
     * 511, with every bit from 1 to 256 set.
     */
    public static final int AGENT_TAGS = 1;
    public static final int DEDICATED_ENGINE = 2;
    public static final int JVM_ARGS = 4;
    public static final int DISABLE_PERF_OPS = 8;
    public static final int INPUTS = 16;
    public static final int LOG_LEVEL = 32;
    public static final int RESPONSE_TIME_DIST = 64;
    public static final int WORKER_THREAD_COUNT = 128;
    public static final int PASSTHROUGH_EVENTS = 256;
    public static final int ALL = 511;

    public final StubConfiguration before;
    public final StubConfiguration after;
    public final int changes;

    /**
     * A null argument fails with IllegalArgumentException; a field's bit is set when Objects.equal
     * finds its two values different, which also copes with null fields.
     */
    public StubConfigurationUpdate(final StubConfiguration before,final StubConfiguration after) {
        checkArgument(before!=null, "Missing before");
        checkArgument(after!=null, "Missing after");
        this.before = before;
        this.after = after;
        int changes = 0;
        changes|= !Objects.equal(before.agentTags,after.agentTags)?AGENT_TAGS:0;
        changes|= !Objects.equal(before.dedicatedEngine,after.dedicatedEngine)?DEDICATED_ENGINE:0;
        changes|= !Objects.equal(before.jvmArguments,after.jvmArguments)?JVM_ARGS:0;
        changes|= !Objects.equal(before.disablePerformanceOptimisations,after.disablePerformanceOptimisations)?DISABLE_PERF_OPS:0;
        changes|= !Objects.equal(before.inputs,after.inputs)?INPUTS:0;
        changes|= !Objects.equal(before.logLevel,after.logLevel)?LOG_LEVEL:0;
        changes|= !Objects.equal(before.responseTimeDistribution,after.responseTimeDistribution)?RESPONSE_TIME_DIST:0;
        changes|= !Objects.equal(before.workerThreadCount,after.workerThreadCount)?WORKER_THREAD_COUNT:0;
        changes|= !Objects.equal(before.passthroughEvents,after.passthroughEvents)?PASSTHROUGH_EVENTS:0;
        this.changes = changes;
    }

    /**
     * True if any of the given flags changed, not only if all did. Example:
     * changed(JVM_ARGS|INPUTS) on a mask of 16 returns true. A value above ALL is rejected.
     */
    public boolean changed(int changes) {
        checkArgument(changes<=ALL, "Invalid change specified");
        return (this.changes&changes)!=0;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("StubConfigurationUpdate(");
        // Visits the set bits from lowest to highest: changes & -changes isolates the lowest set
        // bit, and changes &= changes-1 clears it. Example: a mask of 18 gives 2
        // (DEDICATED_ENGINE), then 16 (INPUTS), then stops at 0.
        for (int changes = this.changes; changes != 0; changes &= changes-1) {
            // Only the first pass sees the untouched mask, so every entry except the first is
            // preceded by a comma.
            if (changes != this.changes) {
                buffer.append(",");
            }
            final int change = changes&-changes;
            switch (change) {
            case AGENT_TAGS:
                // An empty tag set prints as none.
                final String tagsFrom = before.agentTags.isEmpty()?"none":Joiner.on(',').join(before.agentTags);
                final String tagsTo = after.agentTags.isEmpty()?"none":Joiner.on(',').join(after.agentTags);
                buffer.append("tags[").append(tagsFrom).append(TO).append(tagsTo).append("]");
                break;
            case DEDICATED_ENGINE:
                buffer.append("dedicatedEngine[").append(before.dedicatedEngine).append(TO).append(after.dedicatedEngine).append("]");
                break;
            case JVM_ARGS:
                buffer.append("jvmArguments[").append(before.jvmArguments).append(TO).append(after.jvmArguments).append("]");
                break;
            case DISABLE_PERF_OPS:
                // Optional fields are unwrapped with orNull, so an absent value prints as null.
                buffer.append("disablePerformanceOptimisations[").append(before.disablePerformanceOptimisations.orNull()).append(TO).append(after.disablePerformanceOptimisations.orNull()).append("]");
                break;
            case INPUTS:
                buffer.append("inputs[").append(before.inputs).append(TO).append(after.inputs).append("]");
                break;
            case LOG_LEVEL:
                buffer.append("logLevel[").append(before.logLevel).append(TO).append(after.logLevel).append("]");
                break;
            case RESPONSE_TIME_DIST:
                buffer.append("responseTimeDistribution[").append(before.responseTimeDistribution.orNull()).append(TO).append(after.responseTimeDistribution.orNull()).append("]");
                break;
            case WORKER_THREAD_COUNT:
                buffer.append("workerThreadCount[").append(before.workerThreadCount.orNull()).append(TO).append(after.workerThreadCount.orNull()).append("]");
                break;
            case PASSTHROUGH_EVENTS:
                buffer.append("passThroughEvents[").append(before.passthroughEvents).append(TO).append(after.passthroughEvents).append("]");
                break;
            }
        }
        return buffer.append(")").toString();
    }
}
