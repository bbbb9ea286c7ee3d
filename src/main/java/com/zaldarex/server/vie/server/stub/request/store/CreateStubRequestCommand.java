/*
 * Immutable command holding everything needed to create a stub request, assembled through a
 * mutable Builder and checked when built. The builder's setters only store values. build() hands
 * the builder to the protected constructor, which copies each field, wraps the managed stub id in
 * an Optional and snapshots the environment tags into an ImmutableMap. It then rejects a negative
 * restart count or a missing initial state with IllegalArgumentException. The id is generated once
 * per builder, so every command built from the same builder carries the same id.
 */
package com.zaldarex.server.vie.server.stub.request.store;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CreateStubRequestCommand {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * A random UUID assigned when the builder is created and public so callers can learn the
		 * id before building; calling build() twice gives two commands with this same id.
		 */
		public final String id = UUID.randomUUID().toString();
		private ProjectArtifact executable;
		private String stubDefinitionId;
		private String managedStubId;
		private String groupId;
		private StubConfiguration configuration;
		private AgentOverride agentOverride;
		private final Map<String, String> environmentTagOverrides = new HashMap<>();
		/**
		 * Defaults to 5 when restartsAllowed is never called; 0 is accepted and a negative value
		 * fails only at build().
		 */
		private int restartsAllowed = 5;
		private StubRequestState initialState;
		private String initialAgentId;
		private String initialInstanceId;

		public Builder executable(ProjectArtifact executable) {
			this.executable = executable;
			return this;
		}

		public Builder stubDefinitionId(String stubDefinitionId) {
			this.stubDefinitionId = stubDefinitionId;
			return this;
		}

		public Builder managedStubId(String managedStubId) {
			this.managedStubId = managedStubId;
			return this;
		}

		public Builder groupId(String groupId) {
			this.groupId = groupId;
			return this;
		}

		public Builder configuration(final StubConfiguration configuration) {
			this.configuration = configuration;
			return this;
		}

		public Builder agentOverride(final AgentOverride agentOverride) {
			this.agentOverride = agentOverride;
			return this;
		}

		/**
		 * Returns the builder's live map rather than a copy, so entries put into it before build()
		 * reach the command, while changes after build() do not.
		 */
		public Map<String, String> environmentTags() {
			return environmentTagOverrides;
		}

		/**
		 * A repeated tag replaces the earlier value, so setting the same tag to one value and then
		 * to another keeps only the second.
		 */
		public Builder environmentTags(final String tag, final String value) {
			environmentTagOverrides.put(tag, value);
			return this;
		}

		/**
		 * Merges into the tags already set, with entries from this map winning on equal keys; a
		 * null map makes putAll throw NullPointerException.
		 */
		public Builder environmentTags(final Map<String, String> environmentTags) {
			environmentTagOverrides.putAll(environmentTags);
			return this;
		}

		public Builder restartsAllowed(int restartsAllowed) {
			this.restartsAllowed = restartsAllowed;
			return this;
		}

		public Builder initialState(StubRequestState initialState) {
			this.initialState = initialState;
			return this;
		}

		public Builder initialAgentId(String initialAgentId) {
			this.initialAgentId = initialAgentId;
			return this;
		}

		public Builder initialInstanceId(String initialInstanceId) {
			this.initialInstanceId = initialInstanceId;
			return this;
		}

		public CreateStubRequestCommand build() {
			return new CreateStubRequestCommand(this);
		}
	}

	protected CreateStubRequestCommand(Builder builder) {
		this.id = builder.id;
		this.executable = builder.executable;
		this.stubDefinitionId = builder.stubDefinitionId;
		// Absent when managedStubId was never set or was set to null.
		this.managedStubId = Optional.fromNullable(builder.managedStubId);
		this.groupId = builder.groupId;
		this.configuration = builder.configuration;
		this.agentOverride = builder.agentOverride;
		// ImmutableMap.copyOf rejects null keys and values with NullPointerException, so a null
		// tag or value fails here, before the checks below run.
		this.environmentTagOverrides = ImmutableMap.copyOf(builder.environmentTagOverrides);
		this.restartsAllowed = builder.restartsAllowed;
		this.initialState = builder.initialState;
		this.initialAgentId = builder.initialAgentId;
		this.initialInstanceId = builder.initialInstanceId;
		// check settings
		Preconditions.checkArgument(this.restartsAllowed >= 0, "Negative restarts allowed");
		Preconditions.checkArgument(this.initialState != null, "Initial state must be set");
	}

	public final String id;
	public final ProjectArtifact executable;
	public final String stubDefinitionId;
	public final Optional<String> managedStubId;
	public final String groupId;
	public final StubConfiguration configuration;
	public final AgentOverride agentOverride;
	/**
	 * Immutable copy of the builder's map, so later changes to the builder do not leak into this
	 * command.
	 */
	public final Map<String, String> environmentTagOverrides;
	public final int restartsAllowed;
	public final StubRequestState initialState;
	public final String initialAgentId;
	public final String initialInstanceId;
}
