/*
 * Holds one published project as an immutable value. A Builder collects the scalar fields and sets
 * of stubs, components and operations, and build() passes the builder to the private constructor.
 * The constructor indexes each collection by element id into an ImmutableMap and then checks the
 * required fields. Setters accept anything, including null, because validation happens only at
 * build time. The built Project keeps no reference to the builder's sets.
 */
package com.zaldarex.server.vie.server;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Project {
	public final Long domainId;
	public final String environmentName;
	public final String externalProjectId;

	public final String name;
	public final String description;
	public final ProjectArtifact artifact;
	public final Activity publication;
	
	public final Map<String, StubDefinition> stubs;
	public final Map<String, Component> components;
	public final Map<String, Operation> operations;
	
	private Project(final Builder builder){
		this.domainId = builder.domainId;
		this.environmentName = builder.environmentName;
		this.externalProjectId = builder.externalProjectId;
		
		this.name = builder.name;
		this.description = builder.description;
		this.artifact = builder.artifact;
		this.publication = builder.publication;

		// Each element's id becomes its key, and Guava's builder throws IllegalArgumentException
		// when two distinct elements share an id. For example, two unequal StubDefinition objects
		// both with id "a" both survive the HashSet and then collide here. Map order follows
		// HashSet iteration, not insertion order.
		final ImmutableMap.Builder<String, StubDefinition> stubsMap = ImmutableMap.builder();
		for(final StubDefinition stub: builder.stubs)
			stubsMap.put(stub.id, stub);
		this.stubs = stubsMap.build();
		
		final ImmutableMap.Builder<String, Component> componentsMap = ImmutableMap.builder();
		for(final Component component: builder.components)
			componentsMap.put(component.id, component);
		this.components = componentsMap.build();
		
		final ImmutableMap.Builder<String, Operation> operationsMap = ImmutableMap.builder();
		for(Operation operation: builder.operations)
			operationsMap.put(operation.id, operation);
		this.operations = operationsMap.build();
		
		// These checks run after the maps are built, so a duplicate id is reported before a
		// missing field. Each failure is an IllegalArgumentException; name and description may
		// stay null.
		checkArgument(domainId != null, "Domain id must be defined");
		checkArgument(!Strings.isNullOrEmpty(environmentName), "Environment id must be defined");
		checkArgument(!Strings.isNullOrEmpty(externalProjectId), "External project id must be defined");
		checkArgument(publication != null, "Publication activity must be defined");
		checkArgument(artifact != null, "Version must be defined");
	}
	
	@Override
	public String toString() {
		// The constructor guarantees artifact is non-null, so it is read unconditionally here. A
		// null name selects the Unnamed form, which still reports the artifact and the stub count.
		if(name != null)
			return MessageFormat.format("Project[{0}]({1}@v{2}: {3} stubs)", artifact.artifactId, name, artifact.version, stubs.size());
		else 
			return MessageFormat.format("Project[{0}](Unnamed@v{1}: {2} stubs)", artifact.artifactId, artifact.version, stubs.size());
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		private Long domainId;
		private String environmentName;
		private String externalProjectId;
		
		private String name;
		private String description; 
		private ProjectArtifact artifact;
		private Activity publication;
		
		/**
		 * HashSets collapse equal entries, so adding the same element twice has no effect.
		 */
		private final Set<StubDefinition> stubs = Sets.newHashSet();
		private final Set<Component> components = Sets.newHashSet();
		private final Set<Operation> operations = Sets.newHashSet();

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
		 * Returns the live set rather than a copy, so callers may add or remove stubs directly
		 * before build(). components() and operations() work the same way.
		 */
		public Set<StubDefinition> stubs() {
			return stubs;
		}

		public Builder stubs(final StubDefinition ... stubDefinitions) {
			return stubs(Arrays.asList(stubDefinitions));
		}

		public Builder stubs(final Collection<? extends StubDefinition> stubDefinitions) {
			stubs.addAll(stubDefinitions);
			return this;
		}

		public Set<Component> components() {
			return components;
		}

		public Builder components(final Component ... components) {
			return components(Arrays.asList(components));
		}

		public Builder components(final Collection<? extends Component> components) {
			this.components.addAll(components);
			return this;
		}

		public Set<Operation> operations() {
			return operations;
		}

		public Builder operations(final Operation ... operations) {
			return operations(Arrays.asList(operations));
		}

		public Builder operations(final Collection<? extends Operation> operations) {
			this.operations.addAll(operations);
			return this;
		}

		/**
		 * May be called repeatedly; each call copies the current sets into new maps and never
		 * changes the builder.
		 */
		public Project build() {
			return new Project(this);
		}
	}
}
