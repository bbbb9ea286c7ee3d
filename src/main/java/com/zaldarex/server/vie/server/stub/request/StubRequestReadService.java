/*
 * Answers lookups of stub requests by combinations of attributes, using in-memory indexes from
 * each attribute value to the ids of the stub requests that have it. The indexes are filled from
 * the store's full contents when the tracker is built in the constructor. After that, store
 * callbacks for creation, instance changes and deletion keep them current. findIds intersects the
 * index entries for every attribute the filter sets, and find passes the resulting ids to the
 * store to load the requests, while read of a single id goes straight to the store.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StubRequestReadService {

	/**
	 * Immutable set of search criteria, where an absent field places no restriction on the result.
	 */
	public static class StubRequestFilter {
		public final Optional<String> definitionId;
		public final Optional<String> managedStubId;
		public final Optional<String> artifactId;
		public final Optional<Long> domainId;
		public final Optional<String> environmentName;
		public final Optional<String> agentId;
		public final Optional<String> instanceId;

		private StubRequestFilter(Builder builder) {
			this.definitionId = Optional.fromNullable(builder.definitionId);
			this.managedStubId = Optional.fromNullable(builder.managedStubId);
			this.artifactId = Optional.fromNullable(builder.artifactId);
			this.domainId = Optional.fromNullable(builder.domainId);
			this.environmentName = Optional.fromNullable(builder.environmentName);
			this.agentId = Optional.fromNullable(builder.agentId);
			this.instanceId = Optional.fromNullable(builder.instanceId);
		}

		public static Builder builder() {
			return new Builder();
		}

		/**
		 * Passing null to a setter leaves that criterion absent, because the filter's constructor
		 * wraps each value with fromNullable.
		 */
		public static class Builder {
			private String definitionId;
			private String managedStubId;
			private String artifactId;
			private Long domainId;
			private String environmentName;
			private String agentId;
			private String instanceId;

			public Builder definitionId(String definitionId) {
				this.definitionId = definitionId;
				return this;
			}

			public Builder managedStubId(String managedStubId) {
				this.managedStubId = managedStubId;
				return this;
			}

			public Builder artifactId(String artifactId) {
				this.artifactId = artifactId;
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

			public Builder agentId(String agentId) {
				this.agentId = agentId;
				return this;
			}

			public Builder instanceId(String instanceId) {
				this.instanceId = instanceId;
				return this;
			}

			public StubRequestFilter build() {
				return new StubRequestFilter(this);
			}
		}
	}

	private final StubRequestStore store;

	/**
	 * Each index maps an attribute value to the ids of stub requests having it, and only
	 * InstanceTracker changes them.
	 */
	private final SetMultimap<Long, String> stubsByDomain = HashMultimap.create();
	private final SetMultimap<String, String> stubsByEnvironment = HashMultimap.create();
	private final SetMultimap<String, String> stubsByDefinition = HashMultimap.create();
	private final SetMultimap<String, String> stubsByManagedStub = HashMultimap.create();
	private final SetMultimap<String, String> stubsByArtifact = HashMultimap.create();
	/**
	 * Holds a single id per instance id, so a later request with the same instance id replaces the
	 * earlier entry.
	 */
	private final Map<String, String> stubsByInstanceId = new HashMap<String, String>();
	private final SetMultimap<String, String> stubsByAgentId = HashMultimap.create();

	public StubRequestReadService(StubRequestStore store) {
		this.store = store;
		// The tracker's constructor reads every stored request into the indexes before it is
		// registered for later events.
		this.store.addListener(new InstanceTracker());
	}

	public StubRequest read(String stubRequestId) {
		return store.read(stubRequestId);
	}

	/**
	 * Seeds the candidate set from the first criterion present, narrows it with retainAll for each
	 * later one, and returns an empty set as soon as nothing is left. For example, if definition
	 * "d" maps to {a,b,c} and agent "x" to {b,e}, a filter with both yields {b}. A filter with no
	 * criteria set returns an empty set rather than every id.
	 */
	public Set<String> findIds(StubRequestFilter filter) {
		Set<String> stubIds = null;
		if (filter.instanceId.isPresent()) {
			// The instance index holds at most one id, so this seed has at most one element.
			stubIds = new HashSet<String>(Arrays.asList(stubsByInstanceId.get(filter.instanceId.get())));
			// For an unknown instance id, Arrays.asList wraps the null map value as a one-element
			// list, and removing null leaves an empty seed.
			stubIds.remove(null);
		}
		if (filter.definitionId.isPresent()) {
			if (stubIds == null) {
				// Copies the multimap's entry because get returns a live view, and the later
				// retainAll calls would otherwise delete entries from the index.
				stubIds = new HashSet<String>(stubsByDefinition.get(filter.definitionId.get()));
			} else {
				stubIds.retainAll(stubsByDefinition.get(filter.definitionId.get()));
			}
			if (stubIds.isEmpty()) {
				return Collections.emptySet();
			}
		}
		if (filter.managedStubId.isPresent()) {
			if (stubIds == null) {
				stubIds = new HashSet<String>(stubsByManagedStub.get(filter.managedStubId.get()));
			} else {
				stubIds.retainAll(stubsByManagedStub.get(filter.managedStubId.get()));
			}
			if (stubIds.isEmpty()) {
				return Collections.emptySet();
			}
		}
		if (filter.artifactId.isPresent()) {
			if (stubIds == null) {
				stubIds = new HashSet<String>(stubsByArtifact.get(filter.artifactId.get()));
			} else {
				stubIds.retainAll(stubsByArtifact.get(filter.artifactId.get()));
			}
			if (stubIds.isEmpty()) {
				return Collections.emptySet();
			}
		}
		if (filter.domainId.isPresent()) {
			if (stubIds == null) {
				stubIds = new HashSet<String>(stubsByDomain.get(filter.domainId.get()));
			} else {
				stubIds.retainAll(stubsByDomain.get(filter.domainId.get()));
			}
			if (stubIds.isEmpty()) {
				return Collections.emptySet();
			}
		}
		if (filter.environmentName.isPresent()) {
			if (stubIds == null) {
				stubIds = new HashSet<String>(stubsByEnvironment.get(filter.environmentName.get()));
			} else {
				stubIds.retainAll(stubsByEnvironment.get(filter.environmentName.get()));
			}
			if (stubIds.isEmpty()) {
				return Collections.emptySet();
			}
		}
		if (filter.agentId.isPresent()) {
			if (stubIds == null) {
				stubIds = new HashSet<String>(stubsByAgentId.get(filter.agentId.get()));
			} else {
				stubIds.retainAll(stubsByAgentId.get(filter.agentId.get()));
			}
			if (stubIds.isEmpty()) {
				return Collections.emptySet();
			}
		}
		// stubIds is still null only when no criterion was set.
		return stubIds != null ? Collections.unmodifiableSet(stubIds) : Collections.<String> emptySet();
	}

	public Set<StubRequest> find(StubRequestFilter filter) {
		Set<String> stubIds = findIds(filter);
		return store.read(stubIds);
	}

	/**
	 * Keeps the indexes in step with the store. It indexes domain, environment, definition,
	 * artifact, instance and agent for every request, and the managed stub only when one is
	 * present.
	 */
	private class InstanceTracker extends StubRequestStoreListener.Adapter {

		InstanceTracker() {
			// Initial fill, indexing each existing request the same way onStubRequestCreated
			// indexes a new one.
			for (StubRequest stub : store.readAll()) {
				stubsByDomain.put(stub.executable.domainId, stub.id);
				stubsByEnvironment.put(stub.executable.environment, stub.id);
				stubsByDefinition.put(stub.stubDefinitionId, stub.id);
				stubsByArtifact.put(stub.executable.artifactId, stub.id);
				stubsByInstanceId.put(stub.instanceId, stub.id);
				stubsByAgentId.put(stub.agentId, stub.id);
				if (stub.managedStubId.isPresent()) {
					stubsByManagedStub.put(stub.managedStubId.get(), stub.id);
				}
			}
		}

		@Override
		public void onStubRequestCreated(StubRequest stub) {
			stubsByDomain.put(stub.executable.domainId, stub.id);
			stubsByEnvironment.put(stub.executable.environment, stub.id);
			stubsByDefinition.put(stub.stubDefinitionId, stub.id);
			stubsByArtifact.put(stub.executable.artifactId, stub.id);
			stubsByInstanceId.put(stub.instanceId, stub.id);
			stubsByAgentId.put(stub.agentId, stub.id);
			if (stub.managedStubId.isPresent()) {
				stubsByManagedStub.put(stub.managedStubId.get(), stub.id);
			}
		}

		@Override
		public void onStubRequestUpdated(StubRequestUpdate update) {
			// Updates touch only the agent and instance indexes, and only when the INSTANCE bit is
			// set, so the agent id is re-indexed together with the instance id.
			if (update.changed(StubRequestUpdate.INSTANCE)) {
				stubsByAgentId.remove(update.before.agentId, update.stubRequestId);
				stubsByAgentId.put(update.after.agentId, update.stubRequestId);

				// Removes by key alone, dropping whichever id the old instance id currently maps
				// to.
				stubsByInstanceId.remove(update.before.instanceId);
				stubsByInstanceId.put(update.after.instanceId, update.stubRequestId);
			}
		}

		@Override
		public void onStubRequestDeleted(StubRequest stub) {
			stubsByDomain.remove(stub.executable.domainId, stub.id);
			stubsByEnvironment.remove(stub.executable.environment, stub.id);
			stubsByDefinition.remove(stub.stubDefinitionId, stub.id);
			stubsByArtifact.remove(stub.executable.artifactId, stub.id);
			stubsByInstanceId.remove(stub.instanceId);
			stubsByAgentId.remove(stub.agentId, stub.id);
			// With no managed stub id the key is null, and removing a pair that was never added
			// leaves the multimap unchanged.
			stubsByManagedStub.remove(stub.managedStubId.orNull(), stub.id);
		}
	}

}
