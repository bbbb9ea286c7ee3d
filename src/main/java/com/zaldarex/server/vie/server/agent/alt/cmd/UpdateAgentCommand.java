/*
 * Carries a partial update for an existing agent. Apart from the id, every field is an Optional
 * that is absent when its Builder setter was never called or was given null. The Builder offers
 * state shortcuts alongside state(AgentState). build() rejects only a negative maximum engine
 * count; no other field is range-checked.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.zaldarex.server.vie.server.agent.alt.AgentState;

import static com.google.common.base.Preconditions.checkArgument;

public class UpdateAgentCommand {

    /**
     * Not checked, so a null or empty id is accepted.
     */
    public final String id;
    public final Optional<AgentState> state;
    public final Optional<Integer> maxEngineCount;
    public final Optional<Long> lastPollTimestamp;
    public final Optional<Long> freeMemory;
    public final Optional<Double> loadAverage;
    public final Optional<String> osName;
    public final Optional<String> osVersion;
    public final Optional<String> architecture;
    public final Optional<Integer> processorCount;

    private UpdateAgentCommand(final Builder builder) {
        id = builder.id;
        // Whichever of state, active, inactive or lost ran last on the Builder decides this value.
        state = Optional.fromNullable(builder.state);
        maxEngineCount = Optional.fromNullable(builder.maxEngineCount);
        lastPollTimestamp = Optional.fromNullable(builder.lastPollTimestamp);
        freeMemory = Optional.fromNullable(builder.freeMemory);
        loadAverage = Optional.fromNullable(builder.loadAverage);
        osName = Optional.fromNullable(builder.osName);
        osVersion = Optional.fromNullable(builder.osVersion);
        architecture = Optional.fromNullable(builder.architecture);
        processorCount = Optional.fromNullable(builder.processorCount);

        // Zero passes; for example maxEngineCount(-2) makes build() throw
        // IllegalArgumentException, while maxEngineCount(null) leaves the value absent and skips
        // the check.
        if (maxEngineCount.isPresent()) {
            checkArgument(maxEngineCount.get() >= 0, "Maximum engine count must not be negative");
        }
    }

    public static Builder builder(final String id) {
        return new Builder(id);
    }

    public static class Builder {

        public final String id;
        private AgentState state;
        private Integer maxEngineCount;
        private Long lastPollTimestamp;
        private Long freeMemory;
        private Double loadAverage;
        private String osName;
        private String osVersion;
        private String architecture;
        private Integer processorCount;

        protected Builder(final String id) {
            this.id = id;
        }

        public Builder state(final AgentState state) {
            this.state = state;
            return this;
        }

        /**
         * Same as state(AgentState.ACTIVE); it overwrites any state set earlier.
         */
        public Builder active() {
            state = AgentState.ACTIVE;
            return this;
        }

        public Builder inactive() {
            state = AgentState.INACTIVE;
            return this;
        }

        public Builder lost() {
            state = AgentState.LOST;
            return this;
        }

        /**
         * Null clears a previously set value, so the update leaves it absent.
         */
        public Builder maxEngineCount(final Integer maxEngineCount) {
            this.maxEngineCount = maxEngineCount;
            return this;
        }

        public Builder lastPollTimestamp(final Long lastPollTimestamp) {
            this.lastPollTimestamp = lastPollTimestamp;
            return this;
        }

        public Builder osName(final String osName) {
            this.osName = osName;
            return this;
        }

        public Builder osVersion(final String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder architecture(final String architecture) {
            this.architecture = architecture;
            return this;
        }

        public Builder processorCount(final Integer processorCount) {
            this.processorCount = processorCount;
            return this;
        }

        public Builder freeMemory(final Long freeMemory) {
            this.freeMemory = freeMemory;
            return this;
        }

        public Builder loadAverage(final Double loadAverage) {
            this.loadAverage = loadAverage;
            return this;
        }

        /**
         * Each call makes a new command from the current Builder values, so the Builder can be
         * reused after fields are changed.
         */
        public UpdateAgentCommand build() {
            return new UpdateAgentCommand(this);
        }
    }

}
