/*
 * Immutable snapshot of one engine on an agent, built through chained Builder setters. build()
 * passes the builder to a private constructor that copies each field, wraps the deployment and the
 * previous deployment id in Optional, and rejects a missing or empty agent id, engine id or name
 * with IllegalArgumentException. All other fields may be left null, and exists is false unless
 * set. toString summarises the engine, adding its deployment's id and state when one is attached.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.text.MessageFormat;

public class Engine {
    public final String id;
    public final String agentId;
    public final String name;
    public final String processId;
    public final Long memoryUsage;
    public final boolean exists;
    public final Optional<String> previousDeploymentId;
    public final Optional<Deployment> deployment;
    public final String logsDirectory;
    public final String projectDirectory;

    private Engine(final Builder builder) {
        this.id = builder.id;
        this.agentId = builder.agentId;
        this.name = builder.name;
        this.exists = builder.exists;
        this.processId = builder.processId;
        this.memoryUsage = builder.memoryUsage;
        // A null deployment on the builder becomes Optional.absent(), which toString and listeners
        // test with isPresent().
        this.deployment = Optional.fromNullable(builder.deployment);
        this.previousDeploymentId = Optional.fromNullable(builder.previousDeploymentId);
        this.logsDirectory = builder.logsDirectory;
        this.projectDirectory = builder.projectDirectory;

        // Checked after assignment; processId, memoryUsage and the directories are not validated.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(agentId), "Missing agent id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Missing engine id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Missing engine name");
    }

    @Override
    public String toString() {
        if (deployment.isPresent()) {
            // Placeholders index the arguments, not their order in the pattern: {0} id, {1}
            // agentId, {2} deployment id, {3} name, {4} deployment state.
            return MessageFormat.format("Engine[{0}]({3} on agent {1} with deployment {2} ({4})",
                    id, agentId, deployment.get().id,
                    name, deployment.get().state);
        } else {
            // Here {2} is the name, e.g. id e1, agent a1, name main gives "Engine[e1](main on
            // agent a1 with no deployment)".
            return MessageFormat.format("Engine[{0}]({2} on agent {1} with no deployment)",
                    id, agentId, name);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String id;
        private String agentId;
        private String name;
        private String processId;
        private Long memoryUsage;
        /**
         * Primitive, so it defaults to false when exists(...) is never called.
         */
        private boolean exists;
        private String previousDeploymentId;
        private Deployment deployment;
        private String logsDirectory;
        private String projectDirectory;

        protected Builder() {}

        public Builder agentId(final String agentId) {
            this.agentId = agentId;
            return this;
        }

        public Builder processId(final String processId) {
            this.processId = processId;
            return this;
        }

        public Builder memoryUsage(final Long memoryUsage) {
            this.memoryUsage = memoryUsage;
            return this;
        }

        /**
         * Named engineId but fills field id, which the "Missing engine id" check reads.
         */
        public Builder engineId(final String engineId) {
            this.id = engineId;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder exists(final boolean exists) {
            this.exists = exists;
            return this;
        }

        public Builder previousDeploymentId(final String previousDeploymentId) {
            this.previousDeploymentId = previousDeploymentId;
            return this;
        }

        public Builder deployment(final Deployment deployment) {
            this.deployment = deployment;
            return this;
        }

        public Builder logsDirectory(final String logsDirectory) {
            this.logsDirectory = logsDirectory;
            return this;
        }

        public Builder projectDirectory(final String projectDirectory) {
            this.projectDirectory = projectDirectory;
            return this;
        }

        public Engine build() {
            return new Engine(this);
        }
    }
}
