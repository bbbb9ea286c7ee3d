/*
 * Holds an immutable, validated snapshot of one stub instance. Callers fill a
 * StubInstance.Builder, and build() hands it to the private constructor. The constructor wraps
 * nullable fields in Optional and copies the builder's maps and lists into immutable collections.
 * It then rejects missing required fields with IllegalArgumentException. The nested
 * ResponseTimeDistribution follows the same builder-then-validate path and keeps only the numbers
 * its distribution type uses, so its equals and hashCode compare just those.
 */
package com.zaldarex.server.vie.server.agent;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.zaldarex.server.vie.server.agent.alt.DeployableProject;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubInstance {
	public enum LogLevel {
		NONE, NORMAL, DEBUG
	}

	public final String id;
	
	public final String agentId;
	public final String engineId;
	public final String deploymentId;
	public final String groupId;
	public final String stubRequestId;
	public final Optional<String> managedStubId;
	public final DeployableProject project;
	public final String stubDefinitionId;
	public final StubInstanceState state;
	public final Integer remoteTaskId;
	public final LogLevel logLevel;
	public final Optional<LogLevel> requestedLogLevel;
	public final Optional<ResponseTimeDistribution> responseTimeDistribution;
	public final Optional<ResponseTimeDistribution> requestedResponseTimeDistribution;
	public final Optional<Integer> workerThreadCount;
	public final Optional<Boolean> disablePerformanceOptimisations;
	/**
	 * Each value is Optional.absent() where the builder held null for that key.
	 */
	public final Map<String, Optional<String>> inputs;
	/**
	 * Absent when the builder's requested inputs were empty, so a present map always has at least
	 * one entry.
	 */
	public final Optional<Map<String, Optional<String>>> requestedInputs;
	/**
	 * Holds no nulls, because nulls handed to the builder are dropped when it is built.
	 */
	public final List<WireEvent> passthroughEvents;
	/**
	 * Zero unless the builder set it, since the builder field is a primitive int.
	 */
	public final int invocationCount;
	public final Optional<String> error;
	
	
	private StubInstance(final Builder builder) {
		this.id = builder.instanceId;
		this.agentId = builder.agentId;
		this.engineId = builder.engineId;
		this.deploymentId = builder.deploymentId;
		this.stubRequestId = builder.stubRequestId;
		this.managedStubId = Optional.fromNullable(builder.managedStubId);
		this.groupId = builder.groupId;
		this.project = builder.project;
		this.stubDefinitionId = builder.stubDefinitionId;
		this.state = builder.state;
		this.remoteTaskId = builder.remoteTaskId;
		this.logLevel = builder.logLevel;
		this.requestedLogLevel = Optional.fromNullable(builder.requestedLogLevel);
		this.responseTimeDistribution = Optional.fromNullable(builder.responseTimeDistribution);
		this.requestedResponseTimeDistribution = Optional.fromNullable(builder.requestedResponseTimeDistribution);
		this.workerThreadCount = Optional.fromNullable(builder.workerThreadCount);
		this.disablePerformanceOptimisations = Optional.fromNullable(builder.disablePerformanceOptimisations);

		Function<String,Optional<String>> fn = new Function<String,Optional<String>>() {
			@Override
			public Optional<String> apply(final String value) {
				return Optional.fromNullable(value);
			}
		};
		// transformValues only gives a live view, and ImmutableMap.copyOf snapshots it, so later
		// changes to the builder do not reach this instance. The Optional wrapping is needed
		// because ImmutableMap rejects null values: {"a": null} becomes {"a": absent}.
		this.inputs = ImmutableMap.copyOf(Maps.transformValues(builder.inputs, fn));

		// An empty map becomes null here and so an absent Optional, rather than a present empty
		// map.
		Map<String, Optional<String>> reqInputs = builder.requestedInputs.isEmpty()?null:ImmutableMap.copyOf(Maps.transformValues(builder.requestedInputs, fn));
		this.requestedInputs = Optional.fromNullable(reqInputs);

		// ImmutableList.copyOf rejects null elements, so they are filtered out first: [e1, null,
		// e2] becomes [e1, e2].
		this.passthroughEvents = ImmutableList.copyOf(Iterables.filter(builder.passthroughEvents, Predicates.notNull()));
		this.invocationCount = builder.invocationCount;
		this.error = Optional.fromNullable(builder.error);
		
		// The checks run only after every field is assigned, and a failure throws
		// IllegalArgumentException with the named field. groupId, stubRequestId and remoteTaskId
		// are not checked here and may be null.
		checkArgument(!Strings.isNullOrEmpty(this.id), "Missing stub instance id");
		checkArgument(!Strings.isNullOrEmpty(this.agentId), "Missing agent id");
		checkArgument(!Strings.isNullOrEmpty(this.engineId), "Missing engine id");
		checkArgument(!Strings.isNullOrEmpty(this.deploymentId), "Missing deployment id");
		checkArgument(this.project != null, "Missing project");
		checkArgument(!Strings.isNullOrEmpty(this.stubDefinitionId), "Missing stub definition id");
		// This check must come before the switch, since switching on a null enum throws
		// NullPointerException.
		checkArgument(this.state != null, "Missing state");
		checkArgument(this.logLevel != null, "Missing log level");
		
		// FAILED, CANCELLED and REQUESTED accept a null remoteTaskId, while RUNNING, STOPPING and
		// COMPLETE require one. Any StubInstanceState constant not listed reaches the default
		// branch, so a new state needs its own case here.
		switch (this.state) {
			case FAILED:
			case CANCELLED:
			case REQUESTED:
				break;
			case RUNNING:
			case STOPPING:
			case COMPLETE:
				checkArgument(this.remoteTaskId != null, "Remote id must not be null when state is running/stopping/complete");
				break;
			default:
				throw new IllegalStateException("Unknown state: " + this.state);
		}
	}

	@Override
	public String toString() {
		// Produces output such as StubInstance[i1 (RUNNING)](definition d1 on engine e1).
		return MessageFormat.format("StubInstance[{0} ({1})](definition {2} on engine {3})", this.id, this.state, this.stubDefinitionId, this.engineId);
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * The builder is mutable and is not validated until build(). Each setter returns this for
	 * chaining, and the builder can be built more than once because the constructor copies its
	 * collections.
	 */
	public static class Builder {
		private String instanceId;
		private String agentId;
		private String engineId;
		private String deploymentId;
		private String stubRequestId;
		private String managedStubId;
		private String groupId;
		private DeployableProject project;
		private String stubDefinitionId;
		private StubInstanceState state;
		private Integer remoteTaskId;
		private LogLevel logLevel;
		private LogLevel requestedLogLevel;
		private ResponseTimeDistribution responseTimeDistribution;
		private ResponseTimeDistribution requestedResponseTimeDistribution;
		private Integer workerThreadCount;
		private Boolean disablePerformanceOptimisations;
		private final Map<String,String> inputs = new HashMap<>();
		private final Map<String,String> requestedInputs = new HashMap<>();
		private final List<WireEvent> passthroughEvents = new ArrayList<>();
		private int invocationCount;
		private String error;

		protected Builder() {}
		
		public Builder instanceId(final String instanceId) {
			this.instanceId = instanceId;
			return this;
		}
		public Builder agentId(final String agentId) {
			this.agentId = agentId;
			return this;
		}
		public Builder engineId(final String engineId) {
			this.engineId = engineId;
			return this;
		}
		public Builder deploymentId(final String deploymentId) {
			this.deploymentId = deploymentId;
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
		public Builder project(final DeployableProject project) {
			this.project = project;
			return this;
		}
		public Builder stubDefinitionId(final String stubDefinitionId) {
			this.stubDefinitionId = stubDefinitionId;
			return this;
		}
		public Builder state(final StubInstanceState state) {
			this.state = state;
			return this;
		}
		public Builder remoteTaskId(final Integer remoteTaskId) {
			this.remoteTaskId = remoteTaskId;
			return this;
		}
		public Builder logLevel(final LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}
		public Builder requestedLogLevel(final LogLevel requestedLogLevel) {
			this.requestedLogLevel = requestedLogLevel;
			return this;
		}
		public Builder responseTimeDistribution(final ResponseTimeDistribution responseTimeDistribution) {
			this.responseTimeDistribution = responseTimeDistribution;
			return this;
		}
		public Builder requestedResponseTimeDistibution(final ResponseTimeDistribution requestedResponseTimeDistribution) {
			this.requestedResponseTimeDistribution = requestedResponseTimeDistribution;
			return this;
		}
		public Builder workerThreadCount(final Integer workerThreadCount) {
			this.workerThreadCount = workerThreadCount;
			return this;
		}
		public Builder disablePerformanceOptimisations(final Boolean disablePerformanceOptimisations) {
			this.disablePerformanceOptimisations = disablePerformanceOptimisations;
			return this;
		}
		/**
		 * Merges into the existing map, so repeated calls accumulate and a later value wins for
		 * the same key. A null map is ignored.
		 */
		public Builder inputs(final Map<String,String> inputs) {
			if (inputs != null) {
				this.inputs.putAll(inputs);
			}
			return this;
		}
		/**
		 * Merges the same way as inputs. If this is never called, or only with empty maps,
		 * requestedInputs is absent on the built instance.
		 */
		public Builder requestedInputs(final Map<String, String> requestedInputs) {
			if (requestedInputs != null) {
				this.requestedInputs.putAll(requestedInputs);
			}
			return this;
		}
		public Builder invocationCount(final int invocationCount) {
			this.invocationCount = invocationCount;
			return this;
		}
		public Builder error(final String error) {
			this.error = error;
			return this;
		}
		/**
		 * Appends to the events already held. Null elements are kept here and removed only at
		 * build time.
		 */
		public Builder passthroughEvents(List<WireEvent> passthroughEvents) {
			this.passthroughEvents.addAll(passthroughEvents);
			return this;
		}
		/**
		 * Throws IllegalArgumentException when a required field is missing, or when a RUNNING,
		 * STOPPING or COMPLETE state has no remoteTaskId.
		 */
		public StubInstance build() {
			return new StubInstance(this);
		}
	}
	
	/**
	 * Describes a response delay, shown in milliseconds by toString. Only the fields the type uses
	 * are non-null: value for FIXED, min and max for GAUSSIAN and UNIFORM, and none for NO_DELAY.
	 */
	public static class ResponseTimeDistribution {
		public enum DistributionType { FIXED, UNIFORM, GAUSSIAN, NO_DELAY }

		public final DistributionType distributionType;
		public final Integer min;
		public final Integer max;
		public final Integer value;

		private ResponseTimeDistribution(final Builder builder) {
			// is the value 0 and type "Fixed"? then pretend it's NO_DELAY
			if (builder.distributionType == DistributionType.FIXED && builder.value == 0) {
				// This writes to the builder itself, so a later build() from the same builder also
				// sees NO_DELAY. For example, fixed(0) yields NO_DELAY with value, min and max all
				// null.
				builder.distributionType = DistributionType.NO_DELAY;
			}

			distributionType = builder.distributionType;
			
			checkArgument(this.distributionType != null, "Missing distribution type");
			// Each case copies only the fields its type uses and sets the rest to null, whatever
			// the builder held.
			switch (this.distributionType) {
				case FIXED:
					this.value = builder.value;
					checkArgument(this.value != null && this.value >= 0, "Missing or negative value");
					this.max = null;
					this.min = null;
					break;
				case GAUSSIAN:
				case UNIFORM:
					this.min = builder.min;
					this.max = builder.max;
					checkArgument(this.min != null && this.min >= 0, "Missing or negative min value");
					checkArgument(this.max != null && this.max >= 0, "Missing or negative max value");
					// min must be strictly below max. gaussian(10, 10) fails this identical check,
					// uniform(20, 10) fails the inverted check below, and uniform(0, 10) passes.
					checkArgument(!this.min.equals(this.max), "Idential min and max value");
					checkArgument(this.min < this.max, "Inverted min and max values");
					this.value = null;
					break;
				case NO_DELAY:
					this.value = null;
					this.max = null;
					this.min = null;
					break;
				default:
					throw new IllegalArgumentException("Unknown distribution type: " + this.distributionType);
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((this.distributionType == null) ? 0 : this.distributionType.hashCode());
			result = prime * result + ((this.max == null) ? 0 : this.max.hashCode());
			result = prime * result + ((this.min == null) ? 0 : this.min.hashCode());
			result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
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
			ResponseTimeDistribution other = (ResponseTimeDistribution) obj;
			if (this.distributionType != other.distributionType) {
				return false;
			}
			// Because the constructor nulls unused fields, two FIXED distributions with value 100
			// are equal even if their builders held different min and max.
			if (this.max == null) {
				if (other.max != null) {
					return false;
				}
			} else if (!this.max.equals(other.max)) {
				return false;
			}
			if (this.min == null) {
				if (other.min != null) {
					return false;
				}
			} else if (!this.min.equals(other.min)) {
				return false;
			}
			if (this.value == null) {
				if (other.value != null) {
					return false;
				}
			} else if (!this.value.equals(other.value)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			// For example, uniform(5, 20) prints ResponseType[Uniform: 5-20ms].
			switch (this.distributionType) {
				case FIXED:
					return "ResponseType[Fixed @ " + this.value + "ms]";
				case GAUSSIAN:
					return "ResponseType[Gaussian: " + this.min + "-" + this.max + "ms]";
				case UNIFORM:
					return "ResponseType[Uniform: " + this.min + "-" + this.max + "ms]";
				case NO_DELAY:
					return "ResponseType[No delay]";
				default:
					throw new IllegalStateException("Unknown distribution type: " + this.distributionType);
			}
		}

		public static Builder builder() {
			return new Builder();
		}

		
		/**
		 * A negative delay fails validation with IllegalArgumentException, and zero becomes
		 * NO_DELAY.
		 */
		public static ResponseTimeDistribution fixed(final int delay) {
			return builder().distributionType(DistributionType.FIXED).value(delay).build();
		}

		public static ResponseTimeDistribution noDelay() {
			return builder().distributionType(DistributionType.NO_DELAY).build();
		}

		public static ResponseTimeDistribution gaussian(final int min, final int max) {
			return builder().distributionType(DistributionType.GAUSSIAN).min(min).max(max).build();
		}

		public static ResponseTimeDistribution uniform(final int min, final int max) {
			return builder().distributionType(DistributionType.UNIFORM).min(min).max(max).build();
		}
	    
		public static class Builder {
			/**
			 * With no setters called, build() gives NO_DELAY. Because of the zero defaults, a
			 * FIXED builder given no value also becomes NO_DELAY. A GAUSSIAN or UNIFORM builder
			 * given neither min nor max fails the identical-values check.
			 */
			private DistributionType distributionType = DistributionType.NO_DELAY;
			private Integer min = 0;
			private Integer max = 0;
			private Integer value = 0;

			public Builder distributionType(final DistributionType distributionType) {
				this.distributionType = distributionType;
				return this;
			}
			
			public Builder min(final Integer min) {
				this.min = min;
				return this;
			}
			
			public Builder max(final Integer max) {
				this.max = max;
				return this;
			}

			public Builder value(final Integer value) {
				this.value = value;
				return this;
			}
			
			public ResponseTimeDistribution build() {
				return new ResponseTimeDistribution(this);
			}
		}
	}
}
