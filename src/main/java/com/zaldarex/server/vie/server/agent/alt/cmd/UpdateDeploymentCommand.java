/*
 * Carries a change to an existing deployment, keyed by deploymentId, as an immutable value. The
 * revision object is passed through unchanged and never inspected. build() demands a deployment id
 * and refuses a command that both sets a new expiry and resets it.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.zaldarex.server.vie.server.agent.alt.DeploymentState;

import static com.google.common.base.Preconditions.checkArgument;

public class UpdateDeploymentCommand {

    public final Object revision;
    public final String deploymentId;
    public final DeploymentState state;
    public final Optional<String> error;
    public final Optional<Long> expiresAt;
    public final boolean resetExpiresAt;

    private UpdateDeploymentCommand(final Builder builder) {
        revision = builder.revision;
        deploymentId = builder.deploymentId;
        // State is not checked here and stays null when never set.
        state = builder.state;
        error = Optional.fromNullable(builder.error);
        expiresAt = Optional.fromNullable(builder.expiresAt);
        resetExpiresAt = builder.resetExpiresAt;

        checkArgument(!Strings.isNullOrEmpty(deploymentId), "Missing deployment id");
        // Allowed combinations are neither, expiresAt alone, or resetExpiresAt alone; for example
        // expiresAt(1000L) together with resetExpiresAt() throws IllegalArgumentException.
        checkArgument(!expiresAt.isPresent() || !resetExpiresAt, "Can't reset and set expiry");
    }

    public static Builder builder() {
        // Leaves deploymentId unset, so deploymentId(...) must be called before build() or build()
        // fails.
        return new Builder();
    }

    public static Builder builder(String deploymentId) {
        return new Builder().deploymentId(deploymentId);
    }

    public static class Builder {

        private Object revision;
        private String deploymentId;
        private DeploymentState state;
        private String error;
        private Long expiresAt;
        private boolean resetExpiresAt;

        public Builder revision(final Object revision) {
            this.revision = revision;
            return this;
        }

        public Builder deploymentId(final String deploymentId) {
            this.deploymentId = deploymentId;
            return this;
        }

        public Builder state(final DeploymentState state) {
            this.state = state;
            return this;
        }

        public Builder error(final String error) {
            this.error = error;
            return this;
        }

        public Builder expiresAt(final Long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        /**
         * Once called, the flag stays true for this Builder, so any non-null expiresAt on it makes
         * build() fail.
         */
        public Builder resetExpiresAt() {
            this.resetExpiresAt = true;
            return this;
        }

        public UpdateDeploymentCommand build() {
            return new UpdateDeploymentCommand(this);
        }
    }

}
