/*
 * Immutable description of one deployment of a project onto an engine, assembled through a chained
 * Builder whose build() hands itself to the private constructor. The constructor copies the
 * builder's values, wraps error and expiry in Optional, snapshots the stub instances into an
 * immutable set, and only then validates the required fields. An incomplete builder therefore
 * fails at build() with an IllegalArgumentException instead of yielding a partial object;
 * securityToken, error and expiresAt are never checked and may be null or absent.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.agent.StubInstance;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class Deployment {
    public final String id;
    public final String agentId;
    public final String engineId;
    public final DeployableProject project;
    public final DeploymentState state;
    public final Optional<String> error;
    public final String securityToken;
    public final Set<StubInstance> stubInstances;
    public final Optional<Long> expiresAt;

    /**
     * Fields are assigned before the checks because the checks read the assigned fields rather
     * than the builder.
     */
    private Deployment(Builder builder) {
        this.agentId = builder.agentId;
        this.engineId = builder.engineId;
        this.id = builder.deploymentId;
        this.project = builder.project;
        this.state = builder.state;
        this.error = Optional.fromNullable(builder.error);
        this.securityToken = builder.securityToken;
        // Snapshot of the builder's set, so later changes made through Builder.stubInstances() do
        // not reach this object; insertion order from the LinkedHashSet is kept, and a null
        // element makes ImmutableSet.copyOf throw NullPointerException.
        this.stubInstances = ImmutableSet.copyOf(builder.stubInstances);
        this.expiresAt = Optional.fromNullable(builder.expiresAt);
        // An empty string counts as missing for all three ids; the first failing check throws
        // IllegalArgumentException with its message.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Missing deployment id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(agentId), "Missing agent id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(engineId), "Missing engine id");
        Preconditions.checkArgument(project != null, "Missing project");
        Preconditions.checkArgument(state != null, "Missing state");
    }

    @Override
    public String toString() {
        // Safe to dereference project here because the constructor rejected a null project; e.g.
        // id d1, state FAILED, engine e1, artifact a1 gives "Deployment[d1 FAILED](on engine e1
        // with project artifact a1)".
        return MessageFormat.format(
                "Deployment[{0} {1}](on engine {2} with project artifact {3})",
                id, state, engineId, project.artifact.artifactId);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String deploymentId;
        private String agentId;
        private String engineId;
        private DeployableProject project;
        private DeploymentState state;
        private String error;
        private Long expiresAt;
        private String securityToken;
        /**
         * Accumulates across calls; duplicates by StubInstance equality collapse and insertion
         * order is preserved.
         */
        private final Set<StubInstance> stubInstances = new LinkedHashSet<>();

        protected Builder() {}

        public Builder agentId(final String agentId) {
            this.agentId = agentId;
            return this;
        }

        public Builder engineId(String engineId) {
            this.engineId = engineId;
            return this;
        }

        public Builder deploymentId(String deploymentId) {
            this.deploymentId = deploymentId;
            return this;
        }

        public Builder project(DeployableProject project) {
            this.project = project;
            return this;
        }

        public Builder state(DeploymentState state) {
            this.state = state;
            return this;
        }

        public Builder error(String error) {
            this.error = error;
            return this;
        }

        public Builder expiresAt(Long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        public Builder securityToken(final String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        /**
         * Returns the live set, so callers can add or remove entries directly before build().
         */
        public Set<StubInstance> stubInstances() {
            return stubInstances;
        }

        /**
         * Adds to the entries already collected rather than replacing them.
         */
        public Builder stubInstances(final Collection<? extends StubInstance> stubInstances) {
            this.stubInstances.addAll(stubInstances);
            return this;
        }

        public Builder stubInstances(StubInstance ... stubInstances) {
            return stubInstances(Arrays.asList(stubInstances));
        }

        public Deployment build() {
            return new Deployment(this);
        }
    }
}
