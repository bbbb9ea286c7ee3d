/*
 * Describes an update to one stub instance: its ids, state, error and invocation count, and
 * current versus requested values for response-time distribution, log level and inputs. The nested
 * Builder gathers values through chained calls, and build() passes it to the private constructor.
 * The constructor wraps most nullable fields in Optional, reports empty input maps as absent, and
 * throws IllegalArgumentException when the instance id is null or empty. The fields revision,
 * remoteTaskId, state and invocationCount are copied as-is and stay null when never set.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.stub.StubConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpdateStubInstanceCommand {

	/**
	 * Untyped and copied unchanged from the Builder, so it may be null.
	 */
	public final Object revision;
	
	public final String instanceId;
	public final Optional<String> stubId;
	public final Integer remoteTaskId;
	
	/**
	 * Null unless state(), running() or failed() was called on the Builder.
	 */
	public final StubInstanceState state;

	public final Optional<String> error;

	public final Integer invocationCount;
	
	public final Optional<StubInstance.ResponseTimeDistribution> responseTimeDistribution;
	public final Optional<StubInstance.ResponseTimeDistribution> requestedResponseTimeDistribution;

	public final Optional<StubInstance.LogLevel> logLevel;
	public final Optional<StubInstance.LogLevel> requestedLogLevel;
	
	public final Optional<Map<String, String>> inputs;
	public final Optional<Map<String, String>> requestedInputs;
	
	
	private UpdateStubInstanceCommand(Builder builder) {
		
		this.revision = builder.revision;
		this.instanceId = builder.instanceId;
		this.stubId = Optional.fromNullable(builder.stubId);
		this.remoteTaskId = builder.remoteTaskId;

		this.state = builder.state;
		this.error = Optional.fromNullable(builder.error);
		this.invocationCount = builder.invocationCount;
		
		this.responseTimeDistribution = Optional.fromNullable(builder.responseTimeDistribution);
		this.requestedResponseTimeDistribution = Optional.fromNullable(builder.requestedResponseTimeDistribution);
		this.logLevel = Optional.fromNullable(builder.logLevel);
		this.requestedLogLevel = Optional.fromNullable(builder.requestedLogLevel);
		
		// empty input maps are reported as absent
		this.inputs = Optional.fromNullable(builder.inputs.isEmpty() ? null : builder.inputs);
		// A present Optional holds the Builder's own HashMap instance, not a copy of it.
		this.requestedInputs = Optional.fromNullable(builder.requestedInputs.isEmpty() ? null : builder.requestedInputs);

		// Validation comes last, so a missing id fails build() only after all fields have been
		// assigned.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(instanceId), "Missing instance id");		
	}
	
	
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Same as builder() followed by instanceId(instanceId).
	 */
	public static Builder builder(String instanceId) {
		return new Builder().instanceId(instanceId);
	}
	
	
	public static class Builder {
		
		private Object revision;
		private String instanceId;
		private String stubId;
		private Integer remoteTaskId;
		private StubInstanceState state;
		private String error;
		private Integer invocationCount;
		private StubInstance.ResponseTimeDistribution responseTimeDistribution;
		private StubInstance.ResponseTimeDistribution requestedResponseTimeDistribution;
		private StubInstance.LogLevel logLevel;
		private StubInstance.LogLevel requestedLogLevel;
		/**
		 * Both maps are created up front and never reassigned, so the constructor can call
		 * isEmpty() without a null check.
		 */
		private final Map<String, String> inputs = new HashMap<>();
		private final Map<String, String> requestedInputs = new HashMap<>();
		
		public Builder revision(Object revision) {
			this.revision = revision;
			return this;
		}
		
		public Builder instanceId(String instanceId) {
			this.instanceId = instanceId;
			return this;
		}
		
		public Builder stubId(String stubId) {
			this.stubId = stubId;
			return this;
		}
		
		public Builder remoteTaskId(Integer remoteTaskId) {
			this.remoteTaskId = remoteTaskId;
			return this;
		}
		
		public Builder state(StubInstanceState state) {
			this.state = state;
			return this;
		}

		/**
		 * Shorthand for state(RUNNING). A later state call overrides it, because only the last
		 * value is kept.
		 */
		public Builder running() {
			return state(StubInstanceState.RUNNING);
		}
		
		public Builder failed() {
			return state(StubInstanceState.FAILED);
		}

		/**
		 * Takes an int that is autoboxed, so once this is called the count is never null.
		 */
		public Builder invocationCount(int invocationCount) {
			this.invocationCount = invocationCount;
			return this;
		}

		public Builder responseTimeDistribution(StubInstance.ResponseTimeDistribution responseTimeDistribution) {
			this.responseTimeDistribution = responseTimeDistribution;
			return this;
		}

		public Builder requestedResponseTimeDistribution(StubInstance.ResponseTimeDistribution requestedResponseTimeDistribution) {
			this.requestedResponseTimeDistribution = requestedResponseTimeDistribution;
			return this;
		}

		public Builder logLevel(StubInstance.LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}
		
		public Builder requestedLogLevel(StubInstance.LogLevel requestedLogLevel) {
			this.requestedLogLevel = requestedLogLevel;
			return this;
		}

		public Builder inputs(Map<String, String> inputs) {
			if (inputs != null) {
				// Merges into the existing map rather than replacing it. For example,
				// inputs({a=1}) followed by inputs({a=2, b=3}) leaves {a=2, b=3}, and a null
				// argument changes nothing.
				this.inputs.putAll(inputs);
			}
			return this;			
		}

		public Builder requestedInputs(Set<StubConfiguration.Input> requestedInputs) {
			if (requestedInputs != null) {
				// Each Input adds one name-to-value entry. If two Inputs share a name, the one
				// iterated last wins, which depends on the Set's iteration order. An empty set
				// leaves the map empty, so the command reports it absent.
				requestedInputs.forEach(i -> this.requestedInputs.put(i.name, i.value));
			}
			return this;			
		}

		public Builder error(String error) {
			this.error = error;
			return this;
		}
		
		public UpdateStubInstanceCommand build() {
			return new UpdateStubInstanceCommand(this);
		}
		
	}

}
