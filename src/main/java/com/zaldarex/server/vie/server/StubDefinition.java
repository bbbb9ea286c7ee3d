/*
 * Describes one stub as an immutable value assembled through a Builder. The builder carries a
 * fixed id plus mutable fields and sets of operation ids, component ids and lifecycle tasks.
 * build() hands the builder to the private constructor, which copies the values, fills in defaults
 * and validates. StubType and LifecycleTask are small value types held by the definition.
 */
package com.zaldarex.server.vie.server;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.stub.StubConfiguration;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class StubDefinition {
    public final String id;
    public final String environmentName;
    public final String artifactId;
    public final Version version;

    public final String name;
    public final String description;
    public final StubType type;
    public final Optional<String> externalId;

    public final Activity created;
    public final Activity lastUpdated;
    public final Activity published;

    public final String parentId;
    public final Set<String> operationIds;
    public final Set<String> componentIds;
    public final Set<LifecycleTask> lifecycleTasks;

    public final StubConfiguration configuration;

    private StubDefinition(final Builder builder) {
        this.id = builder.id;
        this.environmentName = builder.environmentName;
        this.artifactId = builder.artifactId;
        this.version = builder.version;

        this.name = builder.name;
        this.description = builder.description;
        // Optional.or supplies the default, so both type(null) and never calling type() yield API.
        this.type = Optional.fromNullable(builder.type).or(StubType.API);
        // A null external id becomes Optional.absent(); any other value is present.
        this.externalId = Optional.fromNullable(builder.externalId);
        this.created = builder.created;
        this.lastUpdated = builder.lastUpdated;
        this.published = builder.published;
        this.parentId = builder.parentId;
        // The sets are copied into ImmutableSets, so later builder changes do not reach the built
        // definition. Guava's copyOf throws NullPointerException if a set holds a null element.
        this.operationIds = ImmutableSet.copyOf(builder.operationIds);
        this.componentIds = ImmutableSet.copyOf(builder.componentIds);
        this.lifecycleTasks = ImmutableSet.copyOf(builder.lifecycleTasks);

        this.configuration = builder.configuration;

        // These checks follow the copying and throw IllegalArgumentException for an empty or null
        // artifact id, environment name, id or name, or for a null version, activity or
        // configuration. description and parentId may stay null.
        checkArgument(!Strings.isNullOrEmpty(artifactId), "Artifact id must be defined");
        checkArgument(version != null, "Version must be provided");
        checkArgument(!Strings.isNullOrEmpty(environmentName), "Environment name must be defined");
        checkArgument(!Strings.isNullOrEmpty(id), "Id must be defined");
        checkArgument(!Strings.isNullOrEmpty(name), "Name must be defined");
        checkArgument(created != null, "Creation activity must be defined");
        checkArgument(lastUpdated != null, "Last updated activity must be defined");
        checkArgument(published != null, "Published activity must be defined");
        checkArgument(configuration != null, "Configuration must be defined");
    }

    @Override
    public String toString() {
        // Prints the id, the name and both id sets, e.g. StubDefinition[s1 Orders c:[c1],
        // o:[op1]]. Set order follows the copied HashSet, not insertion order.
        return String.format("StubDefinition[%s %s c:%s, o:%s]", id, name, componentIds, operationIds);
    }

    /**
     * Generates a fresh random UUID string as the id on every call.
     */
    public static Builder builder() {
        return builder(UUID.randomUUID().toString());
    }

    /**
     * The id is stored as given and is checked for null or empty only at build().
     */
    public static Builder builder(final String id) {
        return new Builder(id);
    }

    public static class Builder {
        /**
         * Public, so callers can read the id, random or supplied, before building.
         */
        public final String id;
        private String environmentName;
        private String artifactId;
        private Version version;

        private String name;
        private String description;
        private StubType type;
        private String externalId;
        private Activity created;
        private Activity lastUpdated;
        private Activity published;
        private String parentId;
        private final Set<String> operationIds = new HashSet<>();
        private final Set<String> componentIds = new HashSet<>();
        private final Set<LifecycleTask> lifecycleTasks = new HashSet<>();
        private StubConfiguration configuration;

        protected Builder(final String id) {
            this.id = id;
        }

        public Builder environmentName(final String environmentName) {
            this.environmentName = environmentName;
            return this;
        }

        public Builder artifactId(final String artifactId) {
            this.artifactId = artifactId;
            return this;
        }

        public Builder version(final Version version) {
            this.version = version;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder type(StubType type) {
            this.type = type;
            return this;
        }

        public Builder externalId(final String externalId) {
            this.externalId = externalId;
            return this;
        }

        public Builder created(final Activity created) {
            this.created = created;
            return this;
        }

        public Builder lastUpdated(final Activity lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        public Builder published(final Activity published) {
            this.published = published;
            return this;
        }

        public Builder parentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        /**
         * Returns the live set, so callers can change it directly before build(). The
         * componentIds() and lifecycleTasks() accessors work the same way.
         */
        public Set<String> operationIds() {
            return operationIds;
        }

        /**
         * Adds to the set rather than replacing it, so repeated calls accumulate and duplicates
         * collapse.
         */
        public Builder operationIds(final String... operationIds) {
            this.operationIds.addAll(Arrays.asList(operationIds));
            return this;
        }

        public Builder operationIds(final Collection<String> operationIds) {
            this.operationIds.addAll(operationIds);
            return this;
        }

        public Set<String> componentIds() {
            return componentIds;
        }

        public Builder componentIds(final String... componentIds) {
            this.componentIds.addAll(Arrays.asList(componentIds));
            return this;
        }

        public Builder componentIds(final Collection<String> componentIds) {
            this.componentIds.addAll(componentIds);
            return this;
        }

        public Set<LifecycleTask> lifecycleTasks() {
            return lifecycleTasks;
        }

        public Builder lifecycleTasks(final LifecycleTask... lifecycleTasks) {
            this.lifecycleTasks.addAll(Arrays.asList(lifecycleTasks));
            return this;
        }

        public Builder lifecycleTasks(final Collection<LifecycleTask> lifecycleTasks) {
            this.lifecycleTasks.addAll(lifecycleTasks);
            return this;
        }

        public Builder configuration(final StubConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public StubDefinition build() {
            return new StubDefinition(this);
        }
    }

    public static enum StubType {
        API,
        DATABASE
    }

    /**
     * Pairs a required task name with a resource id that may be null. The class does not override
     * equals or hashCode, so the builder's HashSet keeps two tasks with identical fields as
     * separate entries.
     */
    public static class LifecycleTask {
        public final String name;
        public final String resourceId;

        public LifecycleTask(String name, String resourceId) {
            this.name = name;
            this.resourceId = resourceId;

            // The check runs after assignment, so a null or empty name makes the constructor throw
            // IllegalArgumentException.
            checkArgument(!Strings.isNullOrEmpty(name), "Missing task name");
        }
    }
}
