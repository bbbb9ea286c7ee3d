/*
 * Immutable request to run a named test against a project artifact, optionally narrowed by agent
 * tags or an agent override. The Builder collects values, with tags accumulating in a set, and
 * build() passes it to a private constructor that snapshots the tags and requires only the
 * artifact. Test name and security token may be null.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class TestExecutionRequest {
    public final String testName;
    public final ProjectArtifact artifact;
    public final String securityToken;
    public final Set<String> agentTags;
    public final Optional<AgentOverride> agentOverride;

    private TestExecutionRequest(final Builder builder) {
        testName = builder.testName;
        artifact = builder.projectArtifact;
        securityToken = builder.securityToken;
        // Immutable copy of the builder's tags; a null tag makes ImmutableSet.copyOf throw
        // NullPointerException.
        agentTags = ImmutableSet.copyOf(builder.agentTags);
        agentOverride = Optional.fromNullable(builder.agentOverride);

        // The artifact is the only checked field, and toString relies on it being present.
        Preconditions.checkArgument(artifact != null, "Missing project");
    }

    @Override
    public String toString() {
        // String.format renders a null test name as "null".
        return String.format("TestExecutionRequest[%s in artifact %s]",
                testName, artifact.artifactId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Has no explicit constructor, so it is publicly constructible with new, unlike the other
     * builders.
     */
    public static class Builder {
        private String testName;
        private ProjectArtifact projectArtifact;
        private String securityToken;
        /**
         * Duplicate tags collapse, and HashSet gives no defined order to the copied tags.
         */
        private final Set<String> agentTags = new HashSet<String>();
        private AgentOverride agentOverride;

        public Builder testName(final String testName) {
            this.testName = testName;
            return this;
        }

        public Builder projectArtifact(final ProjectArtifact projectArtifact) {
            this.projectArtifact = projectArtifact;
            return this;
        }

        public Builder securityToken(final String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        /**
         * Returns the live set, so callers can edit tags directly before build().
         */
        public Set<String> agentTags() {
            return agentTags;
        }

        /**
         * Both overloads add to the tags already collected rather than replacing them.
         */
        public Builder agentTags(String ... agentTags) {
            this.agentTags.addAll(Arrays.asList(agentTags));
            return this;
        }

        public Builder agentTags(final Collection<String> agentTags) {
            this.agentTags.addAll(agentTags);
            return this;
        }

        public Builder agentOverride(final AgentOverride agentOverride) {
            this.agentOverride = agentOverride;
            return this;
        }

        public TestExecutionRequest build() {
            return new TestExecutionRequest(this);
        }
    }
}
