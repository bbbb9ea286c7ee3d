/*
 * Collects the inputs for creating a project through a fluent builder and freezes them into an
 * immutable command. The builder gathers scalar fields and accumulates stubs, components and
 * operations in hash sets; build() hands itself to the private constructor, which copies the
 * scalars, indexes each collection into an immutable map keyed by element id, and then rejects a
 * missing domain id, environment name, external project id, publication or artifact with
 * IllegalArgumentException. Every builder from builder() carries a fresh random UUID as the
 * command id.
 */
package com.zaldarex.server.vie.server.project;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CreateProjectCommand {

    /**
     * Copied from the builder, so every command built from one builder shares this id.
     */
    public final String id;
    public final Long domainId;
    public final String environmentName;
    public final String externalProjectId;
    public final String name;
    public final String description;
    public final ProjectArtifact artifact;
    public final Activity publication;
    /**
     * Keyed by each stub builder's id; entries follow the builder's hash set iteration order, not
     * the order in which stubs were added.
     */
    public final Map<String, StubDefinition.Builder> stubs;
    public final Map<String, Component> components;
    public final Map<String, Operation> operations;

    private CreateProjectCommand(final Builder builder) {
        super();
        this.id = builder.id;
        this.domainId = builder.domainId;
        this.environmentName = builder.environmentName;
        this.externalProjectId = builder.externalProjectId;
        this.name = builder.name;
        this.description = builder.description;
        this.artifact = builder.artifact;
        this.publication = builder.publication;

        // ImmutableMap.Builder.build throws IllegalArgumentException when two distinct elements
        // share an id, for example two stubs both with id "a", and a null id throws
        // NullPointerException; these errors surface before the field checks below run.
        ImmutableMap.Builder<String,StubDefinition.Builder> stubsMap = ImmutableMap.builder();
        for (StubDefinition.Builder stub : builder.stubs) {
            stubsMap.put(stub.id, stub);
        }
        this.stubs = stubsMap.build();
        ImmutableMap.Builder<String,Component> componentsMap = ImmutableMap.builder();
        for (Component component : builder.components) {
            componentsMap.put(component.id, component);
        }
        this.components = componentsMap.build();
        ImmutableMap.Builder<String,Operation> operationsMap = ImmutableMap.builder();
        for (Operation operation : builder.operations) {
            operationsMap.put(operation.id, operation);
        }
        this.operations = operationsMap.build();

        // Only these five fields are required; name and description may stay null, while an empty
        // environment name or external project id fails exactly as null does.
        Preconditions.checkArgument(this.domainId != null, "Domain id must be defined");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(this.environmentName), "Environment id must be defined");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(this.externalProjectId), "External project id must be defined");
        Preconditions.checkArgument(this.publication != null, "Publication activity must be defined");
        Preconditions.checkArgument(this.artifact != null, "Project artifact must be defined");
    }


    public static Builder builder() {
        // A new UUID per call means two separately built commands never share an id, even with
        // identical content.
        return new Builder(UUID.randomUUID().toString());
    }

    public static class Builder {

        public final String id;
        private Long domainId;
        private String environmentName;
        private String externalProjectId;
        private String name;
        private String description;
        private ProjectArtifact artifact;
        private Activity publication;
        /**
         * Hash sets drop an element equal to one already added, so adding the same component twice
         * yields a single map entry.
         */
        private final Set<StubDefinition.Builder> stubs = Sets.newHashSet();
        private final Set<Component> components = Sets.newHashSet();
        private final Set<Operation> operations = Sets.newHashSet();

        Builder(String id) {
            super();
            this.id = id;
        }

        public Builder domainId(final Long domainId) {
            this.domainId = domainId;
            return this;
        }

        public Builder environmentName(final String environmentName) {
            this.environmentName = environmentName;
            return this;
        }

        public Builder externalProjectId(final String externalProjectId) {
            this.externalProjectId = externalProjectId;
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

        public Builder artifact(final ProjectArtifact artifact) {
            this.artifact = artifact;
            return this;
        }

        public Builder publication(final Activity publication) {
            this.publication = publication;
            return this;
        }

        /**
         * Returns the live set, so callers can add or remove stubs directly and those changes show
         * up in the next build.
         */
        public Set<StubDefinition.Builder> stubs() {
            return this.stubs;
        }

        /**
         * Delegates to the collection overload, so repeated calls accumulate elements rather than
         * replacing earlier ones.
         */
        public Builder stubs(final StubDefinition.Builder ... stubDefinitions) {
            return stubs(Arrays.asList(stubDefinitions));
        }

        public Builder stubs(final Collection<? extends StubDefinition.Builder> stubDefinitions) {
            this.stubs.addAll(stubDefinitions);
            return this;
        }

        public Set<Component> components() {
            return this.components;
        }

        public Builder components(final Component ... components) {
            return components(Arrays.asList(components));
        }

        public Builder components(final Collection<? extends Component> components) {
            this.components.addAll(components);
            return this;
        }

        public Set<Operation> operations() {
            return this.operations;
        }

        public Builder operations(final Operation ... operations) {
            return operations(Arrays.asList(operations));
        }

        public Builder operations(final Collection<? extends Operation> operations) {
            this.operations.addAll(operations);
            return this;
        }

        /**
         * Each call builds a new command from the current state and leaves the builder usable;
         * every command it yields carries the same id.
         */
        public CreateProjectCommand build() {
            return new CreateProjectCommand(this);
        }

    }

}
