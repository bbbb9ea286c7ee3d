/*
 * Describes an engine to create, optionally with a deployment to put on it, as an immutable value.
 * build() requires a name. When the engine is not marked as existing, any deployment it carries
 * must still be REQUESTED, and CreateDeploymentCommand's own rule then means all its stub
 * instances are REQUESTED too.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.zaldarex.server.vie.server.agent.alt.DeploymentState;

import java.util.UUID;

import static com.google.common.base.Preconditions.checkArgument;

public class CreateEngineCommand {

    public final String id;
    public final String name;
    public final boolean exists;
    public final Optional<CreateDeploymentCommand> deployment;

    private CreateEngineCommand(final Builder builder) {
        id = builder.id;
        name = builder.name;
        exists = builder.exists;
        deployment = Optional.fromNullable(builder.deployment);

        checkArgument(!Strings.isNullOrEmpty(name), "Missing engine name");
        // An existing engine may carry a deployment in any state; with no deployment the check is
        // skipped.
        if (!exists && deployment.isPresent()) {
            checkArgument(deployment.get().state == DeploymentState.REQUESTED, "Deployment must be requested if engine does not exist");
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Generated once per Builder, so repeated build() calls on one Builder share an id.
         */
        public final String id = UUID.randomUUID().toString();
        private String name;
        private boolean exists;
        private CreateDeploymentCommand deployment;

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder exists(final boolean exists) {
            this.exists = exists;
            return this;
        }

        public Builder deployment(final CreateDeploymentCommand deployment) {
            this.deployment = deployment;
            return this;
        }

        public CreateEngineCommand build() {
            return new CreateEngineCommand(this);
        }
    }

}
