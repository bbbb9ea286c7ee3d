/*
 * Describes a stub to be created and validates it: callers fill a Builder, and build() hands it to
 * the private constructor. The constructor copies the collections into immutable sets, applies
 * defaults and then checks required fields with Preconditions. Because the defaults are applied
 * first, a missing state becomes STOPPED and a missing configuration becomes an empty built
 * StubConfiguration instead of failing. Missing ids, project version, artifact id, domain id,
 * environment name, name, criteria, or the created, last-updated or published activities raise
 * IllegalArgumentException from build(). The resulting object is what the store's createStub
 * consumes.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.JigsawPiece;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubState;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public class StubCreation {
	public final String id;
	public final Set<String> stubInstanceIds;
	public final StubState state;
	public final long domainId;
	public final String environmentName;
	public final String projectId;
	public final String stubDefinitionId;
	public final String name;
	public final String description;
	public final Activity created;
	public final Activity lastUpdated;
	public final Activity published;
	public final Version projectVersion;
	public final String artifactId;
	public final Set<String> components;
	public final Set<String> operations;
	public final Stub.Criteria criteria;
	public final Set<JigsawPiece> jigsawPieces;
	public final StubConfiguration configuration;
	
	/**
	 * Defaults are resolved before validation, so the state and configuration checks see the
	 * substituted values. The set copies mean later changes to the builder do not affect a
	 * StubCreation that has already been built.
	 */
	private StubCreation(Builder builder) {
		this.id = builder.id;
		this.projectId = builder.projectId;
		this.stubDefinitionId = builder.stubDefinitionId;
		this.stubInstanceIds = ImmutableSet.copyOf(builder.stubInstanceIds);
		this.state = Optional.fromNullable(builder.state).or(StubState.STOPPED);
		// The store keeps the domain id as a Long taken from this primitive value.
		this.domainId = Optional.fromNullable(builder.domainId).or(-1L);
		this.environmentName = builder.environmentName;
		this.projectVersion = builder.projectVersion;
		this.artifactId = builder.artifactId;
		this.name = builder.name;
		// Description is kept on this object but is not validated.
		this.description = builder.description;
		this.created = builder.created;
		this.lastUpdated = builder.lastUpdated;
		this.published = builder.published;
		this.components = ImmutableSet.copyOf(builder.components);
		this.operations = ImmutableSet.copyOf(builder.operations);
		this.criteria = builder.criteria;
		this.jigsawPieces = ImmutableSet.copyOf(builder.jigsawPieces);
		this.configuration = Optional.fromNullable(builder.configuration).or(StubConfiguration.builder().build());
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.id), "Stub id must be provided");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.projectId), "Project id must be provided");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.stubDefinitionId), "Stub Definition id must be provided");
		Preconditions.checkArgument(this.projectVersion != null, "Project version must be provided");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.artifactId), "Project artifact id must be provided");
		// Checks the builder's own field, so a domain id must be given explicitly.
		Preconditions.checkArgument(builder.domainId != null, "Domain id must be provided");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.environmentName), "Environment id must be provided");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.name), "Stub name must be provided");
		Preconditions.checkArgument(this.created != null, "Created activity must be provided");
		Preconditions.checkArgument(this.lastUpdated != null, "Updated activity must be provided");
		Preconditions.checkArgument(this.published != null, "Publish activity must be provided");
		Preconditions.checkArgument(this.state != null, "state must be provided");
		Preconditions.checkArgument(this.criteria != null, "criteria must be provided");
	}
	
	/**
	 * Generates a random UUID string as the id, so two calls give distinct stubs.
	 */
	public static Builder builder() {
		return builder(UUID.randomUUID().toString());
	}
	
	/**
	 * No check is made here; an empty or null id is rejected only when build() runs.
	 */
	public static Builder builder(String id) {
		return new Builder(id);
	}
	
	/**
	 * Mutable, not thread-safe collector of creation fields; setters overwrite scalars and return
	 * the builder for chaining.
	 */
	public static class Builder {
		public final String id;
		private final Set<String> stubInstanceIds = Sets.newHashSet();
		private StubState state;
		private Long domainId;
		private String environmentName;
		private String projectId;
		private String stubDefinitionId;
		private String name;
		private String description;
		private Activity created;
		private Activity lastUpdated;
		private Activity published;
		private Version projectVersion;
		private String artifactId;
		private final Set<String> components = Sets.newHashSet();
		private final Set<String> operations = Sets.newHashSet();
		private Stub.Criteria criteria;
		private final Set<JigsawPiece> jigsawPieces = Sets.newHashSet();
		private StubConfiguration configuration;
		
		/**
		 * Package-private; callers outside the package must use the static builder methods.
		 */
		Builder(String id) {
			this.id = id;
		}
		
		/**
		 * Returns the live set, so callers may add to it directly and the additions are kept.
		 */
		public Set<String> stubInstanceIds() {
			return stubInstanceIds;
		}
		
		/**
		 * Collection setters add to the existing contents instead of replacing them, so repeated
		 * calls accumulate, e.g. ("a") then ("b") leaves {a, b}.
		 */
		public Builder stubInstanceIds(String... stubInstanceIds) {
			this.stubInstanceIds.addAll(Arrays.asList(stubInstanceIds));
			return this;
		}
		
		public Builder stubInstanceIds(Set<String> stubInstanceIds) {
			this.stubInstanceIds.addAll(stubInstanceIds);
			return this;
		}
		
		public Builder state(StubState state) {
			this.state = state;
			return this;
		}
		
		public Builder projectId(String projectId) {
			this.projectId = projectId;
			return this;
		}
		
		public Builder stubDefinitionId(String stubDefinitionId) {
			this.stubDefinitionId = stubDefinitionId;
			return this;
		}
		
		public Builder artifactId(String artifactId) {
			this.artifactId = artifactId;
			return this;
		}
		
		public Builder projectVersion(Version projectVersion) {
			this.projectVersion = projectVersion;
			return this;
		}
		
		public Builder name(String name) {
			this.name = name;
			return this;
		}
		
		public Builder description(String description) {
			this.description = description;
			return this;
		}
		
		public Builder created(Activity created) {
			this.created = created;
			return this;
		}
		
		public Builder lastUpdated(Activity lastUpdated) {
			this.lastUpdated = lastUpdated;
			return this;
		}
		
		public Builder published(Activity published) {
			this.published = published;
			return this;
		}
		
		public Builder domainId(Long domainId) {
			this.domainId = domainId;
			return this;
		}
		
		public Builder environmentName(String environmentName) {
			this.environmentName = environmentName;
			return this;
		}
		
		/**
		 * Live set, like stubInstanceIds(); additions made through it are included when build()
		 * runs.
		 */
		public Set<String> components() {
			return components;
		}
		
		public Builder components(String... components) {
			this.components.addAll(Arrays.asList(components));
			return this;
		}
		
		public Builder components(Collection<? extends String> components) {
			this.components.addAll(components);
			return this;
		}
		
		/**
		 * Live set; additions made through it are included when build() runs.
		 */
		public Set<String> operations() {
			return operations;
		}
		
		public Builder operations(String... operations) {
			this.operations.addAll(Arrays.asList(operations));
			return this;
		}
		
		public Builder operations(Collection<? extends String> operations) {
			this.operations.addAll(operations);
			return this;
		}
		
		public Builder criteria(Stub.Criteria criteria) {
			this.criteria = criteria;
			return this;
		}
		
		/**
		 * Live set; additions made through it are included when build() runs.
		 */
		public Set<JigsawPiece> jigsawPieces() {
			return jigsawPieces;
		}
		
		public Builder jigsawPieces(JigsawPiece... jigsawPieces) {
			this.jigsawPieces.addAll(Arrays.asList(jigsawPieces));
			return this;
		}
		
		public Builder jigsawPieces(Set<? extends JigsawPiece> jigsawPieces) {
			this.jigsawPieces.addAll(jigsawPieces);
			return this;
		}
		
		/**
		 * Passing null falls back to an empty default configuration at build time.
		 */
		public Builder configuration(StubConfiguration configuration) {
			this.configuration = configuration;
			return this;
		}
		
		/**
		 * May throw IllegalArgumentException if required fields are missing.
		 */
		public StubCreation build() {
			return new StubCreation(this);
		}
	}
}
