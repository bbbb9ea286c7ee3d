/*
 * Immutable partial update of one stub request, identified by id. Each setting is an Optional that
 * is absent when the builder never set it or set it to null, so a consumer can tell which values
 * were supplied. A supplied null therefore cannot be told apart from no value at all. build()
 * passes the builder to the protected constructor, which wraps every field and then checks two
 * rules with IllegalArgumentException: agent and instance ids are present together or not at all,
 * and remainingRestarts is not negative.
 */
package com.zaldarex.server.vie.server.stub.request.store;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;

import java.util.List;
import java.util.Set;

public class UpdateStubRequestCommand {

	public static Builder builder(String id) {
		return new Builder(id);
	}

	public static class Builder {
		/**
		 * Set only through builder(id); it is not checked for null.
		 */
		public final String id;
		private StubRequestState state;
		private String agentId;
		private String instanceId;
		private String error;
		private Integer invocationCountTotal;
		private Integer invocationCountAtReset;
		private List<InvocationSample> invocationSamples;
		private StubInstance.ResponseTimeDistribution responseTimeDistribution;
		private Integer remainingRestarts;
		private StubInstance.LogLevel logLevel;
		private Set<StubConfiguration.Input> inputs;

		protected Builder(String id) {
			this.id = id;
		}

		public Builder state(StubRequestState state) {
			this.state = state;
			return this;
		}

		/**
		 * Agent and instance are set in one call because the constructor requires both to be
		 * present or both absent.
		 */
		public Builder instanceId(String agentId, String instanceId) {
			this.agentId = agentId;
			this.instanceId = instanceId;
			return this;
		}

		public Builder error(String error) {
			this.error = error;
			return this;
		}

		public Builder invocationCountTotal(Integer invocationCountTotal) {
			this.invocationCountTotal = invocationCountTotal;
			return this;
		}

		public Builder invocationCountAtReset(Integer invocationCountAtReset) {
			this.invocationCountAtReset = invocationCountAtReset;
			return this;
		}

		public Builder invocationSamples(List<InvocationSample> invocationSamples) {
			// ImmutableList.copyOf copies at once and throws NullPointerException for a null list
			// or a null element, so this field cannot be made absent by passing null.
			this.invocationSamples = ImmutableList.copyOf(invocationSamples);
			return this;
		}

		public Builder responseTimeDistribution(StubInstance.ResponseTimeDistribution responseTimeDistribution) {
			this.responseTimeDistribution = responseTimeDistribution;
			return this;
		}

		public Builder remainingRestarts(Integer remainingRestarts) {
			this.remainingRestarts = remainingRestarts;
			return this;
		}

		public Builder logLevel(StubInstance.LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Builder inputs(Set<StubConfiguration.Input> inputs) {
			// The caller's set is stored without copying, so later changes to it show up in the
			// built command.
			this.inputs = inputs;
			return this;
		}

		public UpdateStubRequestCommand build() {
			return new UpdateStubRequestCommand(this);
		}
	}

	protected UpdateStubRequestCommand(Builder builder) {
		this.id = builder.id;
		this.state = Optional.fromNullable(builder.state);
		this.agentId = Optional.fromNullable(builder.agentId);
		this.instanceId = Optional.fromNullable(builder.instanceId);
		this.error = Optional.fromNullable(builder.error);
		this.invocationCountTotal = Optional.fromNullable(builder.invocationCountTotal);
		this.invocationCountAtReset = Optional.fromNullable(builder.invocationCountAtReset);
		this.invocationSamples = Optional.fromNullable(builder.invocationSamples);
		this.responseTimeDistribution = Optional.fromNullable(builder.responseTimeDistribution);
		this.remainingRestarts = Optional.fromNullable(builder.remainingRestarts);
		this.logLevel = Optional.fromNullable(builder.logLevel);
		this.inputs = Optional.fromNullable(builder.inputs);
		// check settings
		Preconditions.checkArgument(this.agentId.isPresent() == this.instanceId.isPresent(), "Agent and instance must change together");
		// The null check comes before the unboxing comparison; 0 is allowed, -1 is rejected.
		if (builder.remainingRestarts != null) {
			Preconditions.checkArgument(builder.remainingRestarts >= 0, "Negative remaining restarts");
		}
	}

	/**
	 * Every field except id is an Optional, absent for each setting the caller did not supply.
	 */
	public final String id;
	public final Optional<StubRequestState> state;
	public final Optional<String> agentId;
	public final Optional<String> instanceId;
	public final Optional<String> error;
	public final Optional<Integer> invocationCountTotal;
	public final Optional<Integer> invocationCountAtReset;
	public final Optional<List<InvocationSample>> invocationSamples;
	public final Optional<StubInstance.ResponseTimeDistribution> responseTimeDistribution;
	public final Optional<Integer> remainingRestarts;
	public final Optional<StubInstance.LogLevel> logLevel;
	public final Optional<Set<StubConfiguration.Input>> inputs;
}
