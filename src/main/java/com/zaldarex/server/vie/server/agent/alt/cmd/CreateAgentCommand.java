/*
 * Collects everything needed to register an agent into one immutable value. A caller starts with
 * builder(id), fills the mutable Builder through chained setters or the live collection getters,
 * then calls build(). The private constructor reads the Builder once and puts in defaults for an
 * unset state and an empty registration set. It copies every collection into an immutable one and
 * checks the engine limit last. Engine descriptions arrive as already built CreateEngineCommand
 * values, so their own checks have run before this command exists.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.net.HostAndPort;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.agent.alt.AgentState;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Fields are public and final, and the collection fields hold immutable copies, so none of them
 * can be modified after build() returns.
 */
public class CreateAgentCommand {

    public final String id;
    public final AgentState state;
    public final HostAndPort hostAndPort;
    public final String version;
    public final String configurationLocation;
    public final Map<String, String> configurationMetadata;
    public final Set<String> capabilities;
    public final Set<String> tags;
    public final Set<AgentRegistration> registration;
    public final String identifierName;
    public final Optional<Integer> maxEngineCount;
    public final String osName;
    public final String osVersion;
    public final String architecture;
    public final int processorCount;
    public final Set<CreateEngineCommand> engines;

    private CreateAgentCommand(final Builder builder) {
        id = builder.id;
        // An unset state becomes ACTIVE; for example builder("a1").build() yields state ACTIVE.
        state = Optional.fromNullable(builder.state).or(AgentState.ACTIVE);
        hostAndPort = builder.hostAndPort;
        version = builder.version;
        configurationLocation = builder.configurationLocation;
        // Copying detaches the command from the Builder, so later edits through the Builder's
        // getters do not reach it. Guava's copyOf keeps the Builder's insertion order and throws
        // NullPointerException on a null key, value or element.
        configurationMetadata = ImmutableMap.copyOf(builder.configurationMetadata);
        capabilities = ImmutableSet.copyOf(builder.capabilities);
        tags = ImmutableSet.copyOf(builder.tags);
        // An agent with no explicit registration gets exactly one entry, AgentRegistration.any(),
        // so this set is never empty.
        if (builder.registration.isEmpty()) {
            registration = ImmutableSet.of(AgentRegistration.any());
        } else {
            registration = ImmutableSet.copyOf(builder.registration);
        }
        identifierName = builder.identifierName;
        // Null stays absent; zero is present and passes the check below.
        maxEngineCount = Optional.fromNullable(builder.maxEngineCount);
        osName = builder.osName;
        osVersion = builder.osVersion;
        architecture = builder.architecture;
        // Stays 0 when processorCount was never called, since the builder field is a primitive
        // int.
        processorCount = builder.processorCount;
        // Engines come from a HashSet, so their order is not kept. CreateEngineCommand defines no
        // equals, so only the same instance added twice is collapsed.
        engines = ImmutableSet.copyOf(builder.engines);
        // Checked only after every field is assigned, so a negative limit such as -1 makes build()
        // throw IllegalArgumentException and no command is returned.
        if (maxEngineCount.isPresent()) {
            checkArgument(maxEngineCount.get() >= 0, "Maximum engine count must not be negative");
        }
    }

    /**
     * The id is not checked here or in the constructor; a null or empty id passes through to the
     * built command.
     */
    public static Builder builder(final String id) {
        return new Builder(id);
    }

    public static class Builder {

        public final String id;
        private AgentState state;
        private HostAndPort hostAndPort;
        private String version;
        private String configurationLocation;
        /**
         * Insertion-ordered so the copy made in the constructor keeps the order entries were
         * added; a later put with the same key replaces the value.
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
        private int processorCount;
        private final Set<CreateEngineCommand> engines = new HashSet<>();

        protected Builder(final String id) {
            this.id = id;
        }

        public Builder state(final AgentState state) {
            this.state = state;
            return this;
        }

        public Builder hostAndPort(final HostAndPort hostAndPort) {
            this.hostAndPort = hostAndPort;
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
         * Returns the live map, not a copy, so callers may add or remove entries directly before
         * build().
         */
        public Map<String, String> configurationMetadata() {
            return configurationMetadata;
        }

        /**
         * Adds to, rather than replaces, the entries already present; a key given again overwrites
         * its earlier value.
         */
        public Builder configurationMetadata(final Map<String, String> configurationMetadata) {
            this.configurationMetadata.putAll(configurationMetadata);
            return this;
        }

        public Builder configurationMetadata(final String key, final String value) {
            configurationMetadata.put(key, value);
            return this;
        }

        public Set<String> capabilities() {
            return capabilities;
        }

        /**
         * Appends to the existing capabilities; a duplicate collapses and keeps its first
         * insertion position.
         */
        public Builder capabilities(final Collection<? extends String> capabilities) {
            this.capabilities.addAll(capabilities);
            return this;
        }

        public Builder capabilities(final String... capabilities) {
            this.capabilities.addAll(Arrays.asList(capabilities));
            return this;
        }

        public Set<String> tags() {
            return tags;
        }

        public Builder tags(final Collection<? extends String> tags) {
            this.tags.addAll(tags);
            return this;
        }

        public Builder tags(final String... tags) {
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        /**
         * Leaving this set empty at build() makes the command carry AgentRegistration.any()
         * instead.
         */
        public Set<AgentRegistration> registration() {
            return registration;
        }

        public Builder registration(final Collection<AgentRegistration> registration) {
            this.registration.addAll(registration);
            return this;
        }

        public Builder registration(final AgentRegistration... registration) {
            this.registration.addAll(Arrays.asList(registration));
            return this;
        }

        public Builder identifierName(final String identifierName) {
            this.identifierName = identifierName;
            return this;
        }

        /**
         * Null clears a previously set limit; a negative value is accepted here and rejected only
         * by build().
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

        public Builder processorCount(final int processorCount) {
            this.processorCount = processorCount;
            return this;
        }

        public Set<CreateEngineCommand> engines() {
            return engines;
        }

        public Builder engines(final Collection<CreateEngineCommand> engines) {
            this.engines.addAll(engines);
            return this;

        }

        public Builder engines(final CreateEngineCommand... engines) {
            this.engines.addAll(Arrays.asList(engines));
            return this;
        }

        /**
         * Each call creates a new command from the Builder's current contents, so one Builder can
         * yield several commands with the same id.
         */
        public CreateAgentCommand build() {
            return new CreateAgentCommand(this);
        }
    }

}
