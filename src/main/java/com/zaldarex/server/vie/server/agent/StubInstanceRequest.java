/*
 * Collects and validates the parameters for requesting a new stub instance. Callers fill a
 * StubInstanceRequest.Builder, optionally editing its live collections through the no-argument
 * accessors, and build() hands it to the private constructor. The constructor copies every
 * collection into an immutable one, wraps nullable fields in Optional and fills in a default log
 * level. Last, it checks that a project artifact and a stub definition id were given, and only
 * those two fields are required.
 */
package com.zaldarex.server.vie.server.agent;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubInstanceRequest {
	public final String stubRequestId;
	public final Optional<String> managedStubId;
	public final String groupId;
	public final ProjectArtifact projectArtifact;
	public final String stubDefinitionId;
	/**
	 * Absent when the builder was given null, zero or a negative count.
	 */
	public final Optional<Integer> workerThreadCount;
	public final boolean dedicatedEngine;
	public final List<String> jvmArguments;
	public final Set<String> agentTags;
	public final Optional<AgentOverride> agentOverride;
	public final Optional<DatabaseDescriptor> databaseDescriptor;
	public final Optional<Boolean> disablePerformanceOptimisations;
	/**
	 * Each value is Optional.absent() where the builder held null for that name.
	 */
	public final Map<String,Optional<String>> inputs;
	/**
	 * Never null after build, because an unset level falls back to the configured default.
	 */
	public final StubInstance.LogLevel logLevel;
	public final Optional<StubInstance.ResponseTimeDistribution> responseTimeDistribution;
	public final List<WireEvent> passthroughEvents;
	/**
	 * Keeps the order in which tags were first added to the builder.
	 */
	public final Map<String, String> environmentTags;

	private StubInstanceRequest(final Builder builder) {
		this.projectArtifact = builder.projectArtifact;
		this.stubDefinitionId = builder.stubDefinitionId;
		this.stubRequestId = builder.stubRequestId;
		this.managedStubId = Optional.fromNullable(builder.managedStubId);
		this.groupId = builder.groupId;
		this.agentOverride = Optional.fromNullable(builder.agentOverride);
		this.databaseDescriptor = Optional.fromNullable(builder.databaseDescriptor);
		// ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and throws
		// NullPointerException on a null key or value.
		this.environmentTags = ImmutableMap.copyOf(builder.environmentTags);
		this.workerThreadCount = Optional.fromNullable(builder.workerThreadCount);
		this.disablePerformanceOptimisations = Optional.fromNullable(builder.disablePerformanceOptimisations);
		this.dedicatedEngine = builder.dedicatedEngine;
		// Order and duplicates are kept, but a null argument makes ImmutableList.copyOf throw
		// NullPointerException.
		this.jvmArguments = ImmutableList.copyOf(builder.jvmArguments);
		// A null tag makes ImmutableSet.copyOf throw NullPointerException.
		this.agentTags = ImmutableSet.copyOf(builder.agentTags);

		Function<String,Optional<String>> fn = new Function<String,Optional<String>>() {
			@Override
			public Optional<String> apply(final String value) {
				return Optional.fromNullable(value);
			}
		};
		// The Optional wrapping lets null input values survive ImmutableMap, which rejects nulls:
		// {"x": null} becomes {"x": absent}.
		this.inputs = ImmutableMap.copyOf(Maps.transformValues(builder.inputs, fn));
		// Null events are dropped first, because ImmutableList.copyOf rejects them.
		this.passthroughEvents = ImmutableList.copyOf(Iterables.filter(builder.passthroughEvents, Predicates.notNull()));
		
		// An unset level takes StubConfiguration.DEFAULT_LOG_LEVEL, while any level set explicitly
		// is kept.
		this.logLevel = Optional.fromNullable(builder.logLevel).or(StubConfiguration.DEFAULT_LOG_LEVEL);
		this.responseTimeDistribution = Optional.fromNullable(builder.responseTimeDistribution);

		// Both checks run only after every field is assigned, and a failure throws
		// IllegalArgumentException.
		checkArgument(this.projectArtifact != null, "Project artifact must be provided");
		checkArgument(!Strings.isNullOrEmpty(this.stubDefinitionId), "Stub definition id must be provided");
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		private ProjectArtifact projectArtifact;
		private String stubDefinitionId;
		private String stubRequestId;
		private String managedStubId;
		private String groupId;
		private AgentOverride agentOverride;
		private DatabaseDescriptor databaseDescriptor;
		private final Map<String, String> environmentTags = Maps.newLinkedHashMap();
		private Integer workerThreadCount;
		private boolean dedicatedEngine;
		private final List<String> jvmArguments = Lists.newArrayList();
		private final Set<String> agentTags = Sets.newHashSet();
		private Boolean disablePerformanceOptimisations;
		private final Map<String,String> inputs = new HashMap<>();
		private final List<WireEvent> passthroughEvents = new ArrayList<>();
		private StubInstance.LogLevel logLevel;
		private StubInstance.ResponseTimeDistribution responseTimeDistribution;

		protected Builder() {}
		
		public Builder projectArtifact(final ProjectArtifact projectArtifact) {
			this.projectArtifact = projectArtifact;
			return this;
		}
		public Builder stubDefinitionId(final String stubDefinitionId) {
			this.stubDefinitionId = stubDefinitionId;
			return this;
		}
		public Builder stubRequestId(final String stubRequestId) {
			this.stubRequestId = stubRequestId;
			return this;
		}
		public Builder managedStubId(final String managedStubId) {
			this.managedStubId = managedStubId;
			return this;
		}
		public Builder groupId(final String groupId) {
			this.groupId = groupId;
			return this;
		}
		
		public Builder agentOverride(final AgentOverride agentOverride) {
			this.agentOverride = agentOverride;
			return this;
		}
		public Builder databaseDescriptor(final DatabaseDescriptor databaseDescriptor) {
			this.databaseDescriptor = databaseDescriptor;
			return this;
		}
		
		/**
		 * Returns the builder's own map, so edits made through it show up in the built request.
		 */
		public Map<String, String> environmentTags() {
			return this.environmentTags;
		}
		/**
		 * Adds or replaces one tag. A replaced tag keeps its original position in the order.
		 */
		public Builder environmentTags(final String tag, final String value) {
			this.environmentTags.put(tag, value);
			return this;
		}
		public Builder environmentTags(final Map<String, String> environmentTags) {
			this.environmentTags.putAll(environmentTags);
			return this;
		}

		/**
		 * Zero and negative counts are stored as null, so the request reports absent: 0 and -2
		 * both give absent, while 4 gives Optional.of(4).
		 */
		public Builder workerThreadCount(final Integer workerThreadCount) {
			if (workerThreadCount == null) {
				this.workerThreadCount = null;
			} else {
				this.workerThreadCount = workerThreadCount > 0 ? workerThreadCount : null;
			}
			return this;
		}

		public Builder dedicatedEngine(final boolean dedicatedEngine) {
			this.dedicatedEngine = dedicatedEngine;
			return this;
		}
		
		/**
		 * Returns the live list, so edits made through it reach the built request.
		 */
		public List<String> jvmArguments() {
			return this.jvmArguments;
		}
		/**
		 * Appends after any arguments already added, keeping duplicates.
		 */
		public Builder jvmArguments(final String... jvmArguments) {
			this.jvmArguments.addAll(Arrays.asList(jvmArguments));
			return this;
		}
		public Builder jvmArguments(final Collection<String> jvmArguments) {
			this.jvmArguments.addAll(jvmArguments);
			return this;
		}
		
		/**
		 * Returns the live set, so edits made through it reach the built request.
		 */
		public Set<String> agentTags() {
			return this.agentTags;
		}
		public Builder agentTags(final String... agentTags) {
			this.agentTags.addAll(Arrays.asList(agentTags));
			return this;
		}
		public Builder agentTags(final Collection<String> agentTags) {
			this.agentTags.addAll(agentTags);
			return this;
		}

		public Builder disablePerformanceOptimisations(final Boolean disablePerformanceOptimisations) {
			this.disablePerformanceOptimisations = disablePerformanceOptimisations;
			return this;
		}
		/**
		 * Returns the live map, so edits made through it reach the built request.
		 */
		public Map<String, String> inputs() {
			return this.inputs;
		}
		/**
		 * Merges into the existing inputs, and a later value wins for the same name.
		 */
		public Builder inputs(final Map<String,String> inputs) {
			this.inputs.putAll(inputs);
			return this;
		}
		/**
		 * A null value is accepted here and becomes Optional.absent() in the built request.
		 */
		public Builder inputs(final String name, final String value) {
			this.inputs.put(name, value);
			return this;
		}
		
		public Builder logLevel(final StubInstance.LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}
		public Builder responseTimeDistribution(final StubInstance.ResponseTimeDistribution responseTimeDistribution) {
			this.responseTimeDistribution = responseTimeDistribution;
			return this;
		}
		/**
		 * Appends to the events already held, and null elements are removed at build time.
		 */
		public Builder passthroughEvents(List<WireEvent> passthroughEvents) {
			this.passthroughEvents.addAll(passthroughEvents);
			return this;
		}
		/**
		 * Throws IllegalArgumentException when projectArtifact or stubDefinitionId is missing.
		 */
		public StubInstanceRequest build() {
			return new StubInstanceRequest(this);
		}
	}
}
