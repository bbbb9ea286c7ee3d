/*
 * Describes a deployment to create as an immutable value, built through a Builder that either
 * takes an id or generates a random UUID one. The constructor copies the stub instance list. It
 * then requires id, project and state to be present. While the deployment is REQUESTED or
 * DEPLOYING, every stub instance must still be REQUESTED.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.agent.alt.DeployableProject;
import com.zaldarex.server.vie.server.agent.alt.DeploymentState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import static com.google.common.base.Preconditions.checkArgument;

public class CreateDeploymentCommand {

    public final String id;
    public final DeployableProject project;
    public final DeploymentState state;
    public final Optional<Long> expiresAt;
    public final List<CreateStubInstanceCommand> stubInstances;
    public final String securityToken;

    private CreateDeploymentCommand(final Builder builder) {
        id = builder.id;
        project = builder.project;
        state = builder.state;
        // Null leaves the expiry absent; a given value gets no range check.
        expiresAt = Optional.fromNullable(builder.expiresAt);
        // Keeps the order instances were added, and Guava's copy throws NullPointerException on a
        // null element.
        stubInstances = ImmutableList.copyOf(builder.stubInstances);
        securityToken = builder.securityToken;

        // Checks run after all fields are assigned, and the first failing one throws
        // IllegalArgumentException, so a missing id is reported before a missing project.
        checkArgument(!Strings.isNullOrEmpty(id), "Missing deployment id");
        checkArgument(project != null, "Missing project");
        checkArgument(state != null, "Missing state");
        // For example, a DEPLOYING deployment holding one RUNNING instance fails here; in any
        // other deployment state the instance states are not checked.
        if (state == DeploymentState.REQUESTED || state == DeploymentState.DEPLOYING) {
            for (CreateStubInstanceCommand instance : stubInstances) {
                checkArgument(instance.state == StubInstanceState.REQUESTED,"Stub instance must be requested if deployment is not running yet");
            }
        }
    }

    public static Builder builder() {
        // Each call draws a fresh random UUID, so two builders made this way get distinct ids.
        return new Builder(UUID.randomUUID().toString());
    }

    public static Builder builder(final String id) {
        return new Builder(id);
    }

    public static class Builder {

        public final String id;
        private DeployableProject project;
        private DeploymentState state;
        private Long expiresAt;
        private final List<CreateStubInstanceCommand> stubInstances = Lists.newArrayList();
        private String securityToken;

        protected Builder(final String id) {
            this.id = id;
        }

        public Builder project(final DeployableProject project) {
            this.project = project;
            return this;
        }

        public Builder state(final DeploymentState state) {
            this.state = state;
            return this;
        }

        public Builder expiresAt(final Long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        /**
         * Returns the live list, so callers can edit it directly before build().
         */
        public List<CreateStubInstanceCommand> stubInstances() {
            return stubInstances;
        }

        public Builder stubInstances(final Collection<CreateStubInstanceCommand> stubInstances) {
            this.stubInstances.addAll(stubInstances);
            return this;
        }

        public Builder stubInstances(final CreateStubInstanceCommand... stubInstances) {
            this.stubInstances.addAll(Arrays.asList(stubInstances));
            return this;
        }

        public Builder securityToken(final String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        public CreateDeploymentCommand build() {
            return new CreateDeploymentCommand(this);
        }
    }

}
