/*
 * Immutable description of a project to deploy, assembled through a mutable Builder. build()
 * copies the builder's tag map and argument list into immutable collections, so later edits to the
 * builder do not change projects already built, and it rejects a missing artifact.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DeployableProject {

    public final ProjectArtifact artifact;
    public final Optional<DatabaseDescriptor> databaseDescriptor;
    public final Map<String, String> environmentTags;
    public final boolean dedicated;
    public final List<String> jvmArgs;

    /**
     * The copies are made before the artifact check; ImmutableMap.copyOf and ImmutableList.copyOf
     * reject null keys, values or elements with a NullPointerException.
     */
    private DeployableProject(Builder builder) {
        this.artifact = builder.artifact;
        this.databaseDescriptor = Optional.fromNullable(builder.databaseDescriptor);
        this.environmentTags = ImmutableMap.copyOf(builder.environmentTags);
        this.dedicated = builder.dedicated;
        this.jvmArgs = ImmutableList.copyOf(builder.jvmArgs);
        Preconditions.checkArgument(artifact != null, "Missing project artifact");
    }

    /**
     * Hashes only the artifact, which stays consistent with equals because equal projects always
     * have equal artifacts.
     */
    @Override
    public int hashCode() {
        return artifact.hashCode();
    }

    /**
     * Compares all five fields; tags compare as maps, so their order does not matter, while the
     * order of jvmArgs does.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final DeployableProject other = (DeployableProject)obj;
        if (!artifact.equals(other.artifact)) return false;
        if (!databaseDescriptor.equals(other.databaseDescriptor)) return false;
        if (dedicated != other.dedicated) return false;
        if (!environmentTags.equals(other.environmentTags)) return false;
        if (!jvmArgs.equals(other.jvmArgs)) return false;
        return true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private ProjectArtifact artifact;
        private DatabaseDescriptor databaseDescriptor;
        /**
         * Insertion-ordered, and the copy in the constructor keeps that order, so the built
         * project iterates tags in the order they were added.
         */
        private final Map<String, String> environmentTags = Maps.newLinkedHashMap();
        private boolean dedicated = false;
        private final List<String> jvmArgs = Lists.newArrayList();

        protected Builder() {
        }

        public Builder artifact(final ProjectArtifact artifact) {
            this.artifact = artifact;
            return this;
        }

        public Builder databaseDescriptor(final DatabaseDescriptor databaseDescriptor) {
            this.databaseDescriptor = databaseDescriptor;
            return this;
        }

        /**
         * Returns the live map, so callers can add tags to it directly before build() takes its
         * copy.
         */
        public Map<String, String> environmentTags() {
            return environmentTags;
        }
        /**
         * Merges into the existing tags rather than replacing them; a repeated key keeps the
         * newest value.
         */
        public Builder environmentTags(final Map<String, String> environmentTags) {
            this.environmentTags.putAll(environmentTags);
            return this;
        }

        public Builder dedicated(final boolean dedicated) {
            this.dedicated = dedicated;
            return this;
        }

        public List<String> jvmArgs() {
            return jvmArgs;
        }
        /**
         * Both jvmArgs overloads append, so repeated calls accumulate arguments in call order.
         */
        public Builder jvmArgs(final Collection<? extends String> jvmArgs) {
            this.jvmArgs.addAll(jvmArgs);
            return this;
        }
        public Builder jvmArgs(final String... jvmArgs) {
            this.jvmArgs.addAll(Arrays.asList(jvmArgs));
            return this;
        }

        public DeployableProject build() {
            return new DeployableProject(this);
        }
    }
}
