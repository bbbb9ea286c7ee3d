/*
 * Holds the immutable settings for one stub, built through a mutable Builder whose build() copies
 * its collections into Guava immutable collections and wraps unset nullable values in Optional.
 * Nested Input is a named value tied to one or more Versions. builder(StubConfiguration) reverses
 * the process by feeding every field of an existing configuration back into a fresh Builder, so a
 * configuration can be copied and then changed. The collection setters on Builder add to what is
 * already there rather than replacing it.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance.LogLevel;
import com.zaldarex.server.vie.server.agent.StubInstance.ResponseTimeDistribution;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StubConfiguration {
	public static final int DEFAULT_WORKER_COUNT = 10;
	public static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.NONE;
	/**
	 * Built once from an empty builder. The constructor does not fall back to it, so
	 * responseTimeDistribution stays absent when unset.
	 */
	public static final ResponseTimeDistribution DEFAULT_RESPONSE_TIME_DISTRIBUTION = ResponseTimeDistribution
			.builder().build();

	/**
	 * Absent when the builder was given null, zero or a negative count, because
	 * Builder.workerThreadCount maps all of those to null.
	 */
	public final Optional<Integer> workerThreadCount;
	public final boolean dedicatedEngine;
	public final List<String> jvmArguments;
	public final Set<String> agentTags;
	public final Optional<Boolean> disablePerformanceOptimisations;
	public final Set<Input> inputs;
	public final LogLevel logLevel;
	/**
	 * Unlike logLevel, no default is applied here, so callers must handle the absent case
	 * themselves.
	 */
	public final Optional<ResponseTimeDistribution> responseTimeDistribution;
	public final List<WireEvent> passthroughEvents;

	private StubConfiguration(final Builder builder) {
		workerThreadCount = Optional.fromNullable(builder.workerThreadCount);
		disablePerformanceOptimisations = Optional
				.fromNullable(builder.disablePerformanceOptimisations);
		dedicatedEngine = builder.dedicatedEngine;
		// These are snapshots, so later changes to the builder's live collections do not reach
		// this instance. Guava's copyOf throws NullPointerException on a null element, so a null
		// in jvmArguments, agentTags or inputs makes build() fail.
		jvmArguments = ImmutableList.copyOf(builder.jvmArguments);
		agentTags = ImmutableSet.copyOf(builder.agentTags);
		inputs = ImmutableSet.copyOf(builder.inputs);
		// logLevel is never null after construction: an unset level becomes DEFAULT_LOG_LEVEL
		// (NONE).
		logLevel = Optional.fromNullable(builder.logLevel).or(
				DEFAULT_LOG_LEVEL);
		responseTimeDistribution = Optional
				.fromNullable(builder.responseTimeDistribution);
		// Nulls are filtered out first, so a null passthrough event is silently dropped instead of
		// failing the copy.
		passthroughEvents = ImmutableList.copyOf(Iterables.filter(
				builder.passthroughEvents, Predicates.notNull()));
		// The check runs only when a count is present. Through the Builder any present count is at
		// least 1, so it can trip only if another path supplies a negative value.
		if (workerThreadCount.isPresent()) {
			Preconditions.checkArgument(
					workerThreadCount.get() >= 0,
					"Worker thread count must be positive: "
							+ workerThreadCount);
		}
	}

	/**
	 * Hashes only four of the fields that equals compares. Equal objects still get equal hashes;
	 * configurations that differ only in the other fields just collide.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (agentTags == null ? 0 : agentTags.hashCode());
		result = prime * result + (dedicatedEngine ? 1231 : 1237);
		result = prime * result + (inputs == null ? 0 : inputs.hashCode());
		result = prime * result
				+ (logLevel == null ? 0 : logLevel.hashCode());
		return result;
	}

	/**
	 * Compares all nine fields. jvmArguments and passthroughEvents are lists, so their order
	 * matters; agentTags and inputs are sets, so theirs does not.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final StubConfiguration other = (StubConfiguration) obj;
		if (!agentTags.equals(other.agentTags)) {
			return false;
		}
		if (dedicatedEngine != other.dedicatedEngine) {
			return false;
		}
		if (!disablePerformanceOptimisations
				.equals(other.disablePerformanceOptimisations)) {
			return false;
		}
		if (!inputs.equals(other.inputs)) {
			return false;
		}
		if (!jvmArguments.equals(other.jvmArguments)) {
			return false;
		}
		if (logLevel != other.logLevel) {
			return false;
		}
		if (!responseTimeDistribution
				.equals(other.responseTimeDistribution)) {
			return false;
		}
		if (!workerThreadCount.equals(other.workerThreadCount)) {
			return false;
		}
		if (!passthroughEvents
				.equals(other.passthroughEvents)) {
		      return false;
		}
      return true;
	}

	/**
	 * An input name and value together with the versions it applies to. name must be non-empty and
	 * at least one version is required.
	 */
	public static class Input {

		public final String name;
		public final String value;
		public final Set<Version> applicableVersions;

		public Input(final String name, final String value,
				final Version... applicableVersions) {
			// The varargs array is copied into a set. Calling with no versions yields an empty
			// set, which the other constructor rejects.
			this(name, value, ImmutableSet.copyOf(applicableVersions));
		}

		public Input(final String name, final String value,
				final Set<Version> applicableVersions) {
			this.name = name;
			this.value = value;
			// The copy happens before the checks, so a null version set throws
			// NullPointerException from copyOf rather than the "at least one version" message.
			this.applicableVersions = ImmutableSet
					.copyOf(applicableVersions);
			// The empty check reads the parameter, which has the same contents as the copied
			// field.
			Preconditions.checkArgument(!Strings.isNullOrEmpty(name),
					"Missing input name");
			Preconditions.checkArgument(!applicableVersions.isEmpty(),
					"Input must be applicable to at least one version");
		}

		/**
		 * Only name is hashed, while equals also compares value and versions. For example, "a"="1"
		 * and "a"="2" land in the same hash bucket but both stay in a Set<Input>.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ (name == null ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Input other = (Input) obj;
			if (!applicableVersions
					.equals(other.applicableVersions)) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			if (value == null) {
				if (other.value != null) {
					return false;
				}
			} else if (!value.equals(other.value)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return MessageFormat.format(
					"Input[{0} = {1}](versions: {2})", name, value,
					applicableVersions);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Copies each field through the public setters. Absent Optionals go back in as null, and
	 * logLevel is always concrete, so the copy carries the resolved level rather than "unset".
	 * Because the collection setters append, the new builder starts with exactly the source's
	 * elements.
	 */
	public static Builder builder(final StubConfiguration toClone) {
      final Builder builder = builder();
      builder.workerThreadCount(toClone.workerThreadCount.orNull());
      builder.dedicatedEngine(toClone.dedicatedEngine);
      builder.jvmArguments(toClone.jvmArguments);
      builder.agentTags(toClone.agentTags);
      builder.disablePerformanceOptimisations(toClone.disablePerformanceOptimisations.orNull());
      builder.inputs(toClone.inputs);
      builder.logLevel(toClone.logLevel);
      builder.responseTimeDistribution(toClone.responseTimeDistribution.orNull());
      builder.passthroughEvents(toClone.passthroughEvents);
		return builder;
	}

	/**
	 * Mutable and not synchronised. The no-argument getters return the live collections, so
	 * callers can edit them directly before build().
	 */
	public static class Builder {
		private Integer workerThreadCount;
		private boolean dedicatedEngine;
		private final List<String> jvmArguments = new ArrayList<>();
		private final Set<String> agentTags = new HashSet<>();
		private Boolean disablePerformanceOptimisations;
		private final Set<Input> inputs = new HashSet<>();
		private LogLevel logLevel;
		private ResponseTimeDistribution responseTimeDistribution;
		private final List<WireEvent> passthroughEvents = new ArrayList<>();

		protected Builder() {
		}
      
      public Builder workerThreadCount(final Integer workerThreadCount) {
         // Example: workerThreadCount(0) or workerThreadCount(-3) stores null, so the built
         // configuration reports the count as absent.
         this.workerThreadCount = (workerThreadCount == null || workerThreadCount <= 0) ? null : workerThreadCount;
         return this;
      }

		public Builder dedicatedEngine(final boolean dedicatedEngine) {
			this.dedicatedEngine = dedicatedEngine;
			return this;
		}

		public List<String> jvmArguments() {
			return jvmArguments;
		}
      
      public Builder jvmArguments(final String... jvmArguments) {
         // Appends; calling twice with "-Xmx1g" keeps both entries, since this is a List.
         this.jvmArguments.addAll(Arrays.asList(jvmArguments));
         return this;
      }

		public Builder jvmArguments(
				final Collection<String> jvmArguments) {
			this.jvmArguments.addAll(jvmArguments);
			return this;
		}

		public Set<String> agentTags() {
			return agentTags;
		}

		public Builder agentTags(final String... agentTags) {
			// Duplicate tags collapse because the backing collection is a HashSet.
			this.agentTags.addAll(Arrays.asList(agentTags));
			return this;
		}
      
      public Builder agentTags(final Collection<String> agentTags) {
         this.agentTags.addAll(agentTags);
         return this;
      }

		public Builder disablePerformanceOptimisations(
				final Boolean disablePerformanceOptimisations) {
			this.disablePerformanceOptimisations = disablePerformanceOptimisations;
			return this;
		}

		public Set<Input> inputs() {
			return inputs;
		}
      
      public Builder inputs(final Input... inputs) {
         // Duplicate detection uses Input.equals, so an input is dropped only if its name, value
         // and versions all match an existing one.
         this.inputs.addAll(Arrays.asList(inputs));
         return this;
      }
      
      public Builder inputs(final Collection<Input> inputs) {
         this.inputs.addAll(inputs);
         return this;
      }
      
		public Builder logLevel(final LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Builder responseTimeDistribution(
				final ResponseTimeDistribution responseTimeDistribution) {
			this.responseTimeDistribution = responseTimeDistribution;
			return this;
		}

		public List<WireEvent> passthroughEvents() {
			return passthroughEvents;
		}
      
      public Builder passthroughEvents(final WireEvent... passthroughEvents) {
         this.passthroughEvents.addAll(Arrays.asList(passthroughEvents));
         return this;
      }
      
      public Builder passthroughEvents(final Collection<WireEvent> passthroughEvents) {
         this.passthroughEvents.addAll(passthroughEvents);
         return this;
      }
      
		/**
		 * Can be called repeatedly. Each call copies the current state, so later builder changes
		 * produce a different configuration without affecting earlier ones.
		 */
		public StubConfiguration build() {
			return new StubConfiguration(this);
		}
	}

}
