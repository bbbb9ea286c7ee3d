/*
 * Holds an immutable snapshot of an agent: identity, state, network address, configuration, tags,
 * registrations, machine statistics and engines. A mutable Builder gathers these values first.
 * Scalar setters overwrite a value, while the collection methods merge into live collections that
 * can also be edited directly. build() hands the builder to the private constructor. It copies the
 * collections into Guava immutable copies, wraps nullable values in Optional, defaults
 * acceptsNewTasks to true, and then validates id, revision, state and maxEngineCount. toString
 * gives a one-line summary that counts engines holding a non-failed deployment.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.net.HostAndPort;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Immutable description of an agent, created through {@link Builder}.
 */
public class Agent {

    /**
     * Thresholds in seconds; the lost threshold is two seconds beyond the inactive one.
     */
    public static final long SECONDS_TILL_CONSIDERED_INACTIVE = 29L;
    public static final long SECONDS_TILL_CONSIDERED_LOST = 31L;

    public final String id;
    /**
     * Typed as Object and only checked for null, so any non-null value is accepted as a revision.
     */
    public final Object revision;
    public final AgentState state;
    /**
     * True whenever the builder never set this flag.
     */
    public final boolean acceptsNewTasks;

    // Agent access information
    public final Optional<HostAndPort> hostAndPort;

    // Agent version information
    public final String version;
    public final String configurationLocation;
    public final Map<String, String> configurationMetadata;

    // Details about the specific intent of the agent
    public final Set<String> capabilities;
    public final Set<String> tags;

    // The registration of the agent
    public final Set<AgentRegistration> registration;

    // Agent machine information
    public final String identifierName;
    /**
     * Absent when the builder held null; when present, the constructor guarantees it is zero or
     * greater.
     */
    public final Optional<Integer> maxEngineCount;
    public final String osName;
    public final String osVersion;
    public final String architecture;
    /**
     * These boxed statistics are copied as given and may be null; nothing here validates them.
     */
    public final Integer processorCount;
    public final Long freeMemory;
    public final Double loadAverage;
    public final Long lastPollTimestamp;

    // Set of engines of the agent
    public final Set<Engine> engines;

    /**
     * Fields are assigned before the checks run. A null element, key or value in a builder
     * collection therefore makes Guava's copyOf throw NullPointerException before any
     * IllegalArgumentException from the checks below.
     */
    private Agent(final Builder builder) {
        this.id = builder.id;
        this.revision = builder.revision;
        this.state = builder.state;
        // The builder stores a Boolean, so null means "never set" and turns into true here.
        this.acceptsNewTasks = Optional.fromNullable(builder.acceptsNewTasks).or(true);

        this.hostAndPort = Optional.fromNullable(builder.hostAndPort);

        this.version = builder.version;
        this.configurationLocation = builder.configurationLocation;
        // copyOf takes a snapshot in the LinkedHashMap's insertion order, so later edits to the
        // builder do not reach this agent.
        this.configurationMetadata = ImmutableMap.copyOf(builder.configurationMetadata);

        this.capabilities = ImmutableSet.copyOf(builder.capabilities);
        this.tags = ImmutableSet.copyOf(builder.tags);

        this.registration = ImmutableSet.copyOf(builder.registration);

        this.identifierName = builder.identifierName;

        this.maxEngineCount = Optional.fromNullable(builder.maxEngineCount);

        this.osName = builder.osName;
        this.osVersion = builder.osVersion;
        this.architecture = builder.architecture;
        this.processorCount = builder.processorCount;
        this.freeMemory = builder.freeMemory;
        this.loadAverage = builder.loadAverage;
        this.lastPollTimestamp = builder.lastPollTimestamp;

        this.engines = ImmutableSet.copyOf(builder.engines);

        // Both null and "" fail this check, each with an IllegalArgumentException carrying the
        // given message.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Missing agent id");
        Preconditions.checkArgument(null != revision, "Missing agent revision");
        Preconditions.checkArgument(null != state, "Missing agent state");

        // Example: a maxEngineCount of 0 passes, -1 throws, and an absent value skips the check.
        if (maxEngineCount.isPresent()) {
            Preconditions.checkArgument(maxEngineCount.get() >= 0, "Maximum engine count must not be negative");
        }
    }

    @Override
    public String toString() {

        // An engine counts as used only if it has a deployment whose state is not FAILED. Example:
        // with three engines (one undeployed, one FAILED, one in any other state), the output ends
        // "1/3 engines in use)".
        int enginesUsed = 0;
        for (Engine engine : this.engines) {
           if (engine.deployment.isPresent()) {
               if (engine.deployment.get().state != DeploymentState.FAILED) {
                   enginesUsed++;
               }
           }
        }
        StringBuilder msg = new StringBuilder();
        // Produces e.g. "Agent[a1 S](host:80; osName; identifierName; t1,t2; 1/3 engines in use)",
        // where S is the state's own string form. Each optional part, with its "; " separator, is
        // omitted when absent or empty.
        msg.append("Agent[").append(id).append(' ').append(state).append("](");
        if (hostAndPort.isPresent()) {
            msg.append(hostAndPort.get()).append("; ");
        }
        if (!Strings.isNullOrEmpty(osName)) {
            msg.append(osName).append("; ");
        }
        if (!Strings.isNullOrEmpty(identifierName)) {
            msg.append(identifierName).append("; ");
        }
        if (!tags.isEmpty()) {
            // Tags are joined in insertion order because the set was copied from a LinkedHashSet.
            msg.append(Joiner.on(',').join(tags)).append("; ");
        }
        msg.append(enginesUsed).append('/').append(engines.size()).append(" engines in use)");
        return msg.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable collector of agent values. Instances come from Agent.builder(), or from subclasses
     * through the protected constructor. The same builder can be built several times, each time
     * yielding an independent immutable snapshot.
     */
    public static class Builder {

        private String id;
        private Object revision;
        private AgentState state;
        /**
         * Boxed so that the constructor can tell an unset flag (null) from an explicit false.
         */
        private Boolean acceptsNewTasks;

        private HostAndPort hostAndPort;

        private String version;
        private String configurationLocation;
        /**
         * The collections are final and created eagerly, so the plural setters below add to them
         * rather than replace them.
         */
        private final Map<String, String> configurationMetadata = new LinkedHashMap<>();


        private final Set<String> capabilities = new LinkedHashSet<>();
        private final Set<String> tags = new LinkedHashSet<>();

        private final Set<AgentRegistration> registration = new LinkedHashSet<>();


        private String identifierName;
        private Integer maxEngineCount;
        private String osName;
        private String osVersion;
        private String architecture;
        private Integer processorCount;
        private Long freeMemory;
        private Double loadAverage;
        private Long lastPollTimestamp;

        private final Set<Engine> engines = new LinkedHashSet<>();

        protected Builder() {
        }

        public Builder agentId(final String agentId) {
            this.id = agentId;
            return this;
        }

        public Builder revision(final Object revision) {
            this.revision = revision;
            return this;
        }

        public Builder hostAndPort(final HostAndPort hostAndPort) {
            this.hostAndPort = hostAndPort;
            return this;
        }

        public Builder state(final AgentState state) {
            this.state = state;
            return this;
        }

        public Builder acceptsNewTasks(final boolean acceptsNewTasks) {
            this.acceptsNewTasks = acceptsNewTasks;
            return this;
        }

        public Builder version(final String version) {
            this.version = version;
            return this;
        }

        public Builder configurationLocation(final String configurationLocation) {
            this.configurationLocation = configurationLocation;
            return this;
        }

        /**
         * Returns the live map. Entries put into it by the caller appear in every agent built
         * afterwards.
         */
        public Map<String, String> configurationMetadata() {
            return configurationMetadata;
        }

        public Builder configurationMetadata(final Map<String, String> configurationMetadata) {
            // Merges with putAll, so a key supplied again overwrites its earlier value while
            // keeping its original position.
            this.configurationMetadata.putAll(configurationMetadata);
            return this;
        }

        public Set<String> capabilities() {
            return capabilities;
        }

        /**
         * Calling this twice yields the union of both sets; there is no way to remove entries
         * except through capabilities().
         */
        public Builder capabilities(final Set<String> capabilities) {
            this.capabilities.addAll(capabilities);
            return this;
        }

        public Set<String> tags() {
            return tags;
        }

        public Builder tags(final Set<String> tags) {
            this.tags.addAll(tags);
            return this;
        }

        public Set<AgentRegistration> registration() {
            return registration;
        }

        /**
         * The varargs and Collection overloads both append, and duplicates collapse according to
         * the element's equals.
         */
        public Builder registration(final AgentRegistration... registrations) {
            this.registration.addAll(Arrays.asList(registrations));
            return this;
        }

        public Builder registration(final Collection<AgentRegistration> registrations) {
            this.registration.addAll(registrations);
            return this;
        }

        public Builder identifierName(final String identifierName) {
            this.identifierName = identifierName;
            return this;
        }

        /**
         * Null is allowed and becomes an absent Optional; a negative value is only rejected later,
         * in build().
         */
        public Builder maxEngineCount(final Integer maxEngineCount) {
            this.maxEngineCount = maxEngineCount;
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

        public Builder lastPollTimestamp(final Long lastPollTimestamp) {
            this.lastPollTimestamp = lastPollTimestamp;
            return this;
        }

        public Set<Engine> engines() {
            return engines;
        }

        /**
         * Appends engines in order; an engine already present is not added twice.
         */
        public Builder engines(final Engine... engines) {
            this.engines.addAll(Arrays.asList(engines));
            return this;
        }

        public Builder engines(final Collection<Engine> engines) {
            this.engines.addAll(engines);
            return this;
        }

        /**
         * Each call constructs a new Agent, so missing id, revision or state, or a negative
         * maxEngineCount, surfaces here as IllegalArgumentException.
         */
        public Agent build() {
            return new Agent(this);
        }
    }
}
