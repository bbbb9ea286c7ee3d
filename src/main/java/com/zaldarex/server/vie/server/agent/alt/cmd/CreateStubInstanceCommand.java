/*
 * Describes one stub instance to create as an immutable value. The Builder needs a non-empty
 * instance id up front, either given or a random UUID, and collects optional settings in nullable
 * fields. The constructor turns unset values into defaults or absent Optionals and copies inputs
 * and passthrough events into immutable collections. It then checks that a stub definition id is
 * present and that the state fits the remote task id.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Maps.transformValues;

public class CreateStubInstanceCommand {

    public final String instanceId;
    public final String stubRequestId;
    /**
     * Absent when managedStubId was never set or was set to null.
     */
    public final Optional<String> managedStubId;
    public final String groupId;
    public final String stubDefinitionId;
    public final StubInstanceState state;
    public final Integer remoteTaskId;
    public final StubInstance.LogLevel logLevel;
    public final Optional<StubInstance.ResponseTimeDistribution> responseTimeDistribution;
    public final Optional<Integer> workerThreadCount;
    public final Optional<Boolean> disablePerformanceOptimisations;
    /**
     * Each input keeps its key even when its value is null; a null value becomes an absent
     * Optional instead of being dropped.
     */
    public final Map<String, Optional<String>> inputs;
    public final List<WireEvent> passthroughEvents;
    public final int invocationCount;
    public final int invocationCountAtReset;

    private CreateStubInstanceCommand(final Builder builder) {
        instanceId = builder.instanceId;
        stubRequestId = builder.stubRequestId;
        managedStubId = Optional.fromNullable(builder.managedStubId);
        groupId = builder.groupId;
        stubDefinitionId = builder.stubDefinitionId;
        // An unset state falls back to REQUESTED, so the switch below never sees null.
        state = Optional.fromNullable(builder.state).or(StubInstanceState.REQUESTED);
        remoteTaskId = builder.remoteTaskId;
        // An unset log level takes StubConfiguration's default.
        logLevel = Optional.fromNullable(builder.logLevel).or(StubConfiguration.DEFAULT_LOG_LEVEL);
        responseTimeDistribution = Optional.fromNullable(builder.responseTimeDistribution);
        workerThreadCount = Optional.fromNullable(builder.workerThreadCount);
        disablePerformanceOptimisations = Optional.fromNullable(builder.disablePerformanceOptimisations);
        // ImmutableMap.copyOf throws on null values, so each value is first wrapped as an
        // Optional; for example inputs {"a"=null} becomes {"a"=absent}. The transformed view is
        // copied at once, so later Builder changes do not show through.
        inputs = ImmutableMap.copyOf(transformValues(builder.inputs, new Function<String, Optional<String>>() {
            @Override
            public Optional<String> apply(final String value) {
                return Optional.fromNullable(value);
            }
        }));
        // Null events are filtered out before copying, so a list holding null does not make the
        // copy fail; the other events keep their order.
        passthroughEvents = ImmutableList.copyOf(filter(builder.passthroughEvents, notNull()));
        // Counts left unset become 0; no range check is made, so negative values pass.
        invocationCount = Optional.fromNullable(builder.invocationCount).or(0);
        invocationCountAtReset = Optional.fromNullable(builder.invocationCountAtReset).or(0);

        // Only the stub definition id is required here; stubRequestId, groupId and the other ids
        // may stay null.
        checkArgument(!Strings.isNullOrEmpty(stubDefinitionId), "Missing stub definition id");

        // FAILED and REQUESTED need nothing more, while RUNNING and STOPPING need a remote task
        // id. For example, state RUNNING with no remoteTaskId throws IllegalArgumentException, and
        // any other state throws IllegalStateException.
        switch (state) {
            case FAILED:
            case REQUESTED:
                break;
            case RUNNING:
            case STOPPING:
                checkArgument(remoteTaskId != null, "Remote id must not be null when state is running/stopping");
                break;
            default:
                throw new IllegalStateException("Unknown state: " + state);
        }
    }

    public static Builder builder(final String instanceId) {
        return new Builder(instanceId);
    }

    public static Builder builder() {
        // Generates a random UUID instance id, which always passes the Builder's non-empty check.
        return new Builder(UUID.randomUUID().toString());
    }

    public static class Builder {

        public final String instanceId;
        private String stubRequestId;
        private String managedStubId;
        private String groupId;
        private String stubDefinitionId;
        private StubInstanceState state;
        private Integer remoteTaskId;
        private StubInstance.LogLevel logLevel;
        private StubInstance.ResponseTimeDistribution responseTimeDistribution;
        private Integer workerThreadCount;
        private Boolean disablePerformanceOptimisations;
        /**
         * A HashMap, so the built map does not keep the order inputs were given; a repeated name
         * keeps the last value.
         */
        private final Map<String, String> inputs = new HashMap<>();
        private final List<WireEvent> passthroughEvents = new ArrayList<>();
        private Integer invocationCount;
        private Integer invocationCountAtReset;

        protected Builder(final String instanceId) {
            // Checked when the Builder is created, so a null or empty id fails before any setter
            // runs.
            checkArgument(!Strings.isNullOrEmpty(instanceId), "Missing instance id");
            this.instanceId = instanceId;
        }

        public Builder stubRequestId(final String stubRequestId) {
            this.stubRequestId = stubRequestId;
            return this;
        }

        public Builder managedStubId(final String managedStubId) {
            this.managedStubId = managedStubId;
            return this;
        }

        public Builder groupId(final String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder stubDefinitionId(final String stubDefinitionId) {
            this.stubDefinitionId = stubDefinitionId;
            return this;
        }

        public Builder state(final StubInstanceState state) {
            this.state = state;
            return this;
        }

        public Builder remoteTaskId(final Integer remoteTaskId) {
            this.remoteTaskId = remoteTaskId;
            return this;
        }

        public Builder logLevel(final StubInstance.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder responseTimeDistribution(final StubInstance.ResponseTimeDistribution responseTimeDistribution) {
            this.responseTimeDistribution = responseTimeDistribution;
            return this;
        }

        public Builder workerThreadCount(final Integer workerThreadCount) {
            this.workerThreadCount = workerThreadCount;
            return this;
        }

        public Builder disablePerformanceOptimisations(final Boolean disablePerformanceOptimisations) {
            this.disablePerformanceOptimisations = disablePerformanceOptimisations;
            return this;
        }

        /**
         * Returns the live map; entries put here directly, including null values, are picked up at
         * build().
         */
        public Map<String, String> inputs() {
            return inputs;
        }

        public Builder inputs(final Map<String, String> inputs) {
            this.inputs.putAll(inputs);
            return this;
        }

        public Builder inputs(final String name, final String value) {
            inputs.put(name, value);
            return this;
        }

        /**
         * Stores into a nullable field, so when this setter is never called the field stays null
         * and the constructor puts in 0.
         */
        public Builder invocationCount(final int invocationCount) {
            this.invocationCount = invocationCount;
            return this;
        }

        public Builder invocationCountAtReset(final int invocationCountAtReset) {
            this.invocationCountAtReset = invocationCountAtReset;
            return this;
        }

        /**
         * Appends to events already added; null elements are accepted here and dropped at build().
         */
        public Builder passthroughEvents(List<WireEvent> passthroughEvents){
            this.passthroughEvents.addAll(passthroughEvents);
            return this;
        }
        public CreateStubInstanceCommand build() {
            return new CreateStubInstanceCommand(this);
        }
    }

}
