/*
 * Keeps stubs in a hash map of mutable records keyed by stub id, guarded by one read/write lock,
 * and hands out fresh Stub snapshots built from those records. Creation and update mutate a record
 * under the write lock, then read back a snapshot via readStub while still holding it. Listeners
 * are told about the change only after the lock is released. Each record carries an identity-only
 * revision object that is replaced when the record is created and on every state transition, so a
 * change of revision marks a state change.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.JigsawPiece;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubState;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMemoryStubStore implements StubStore {
	
	private static final Logger logger = LoggerFactory.getLogger(InMemoryStubStore.class);
	/**
	 * Listener calls go through this delegate and are always made outside the lock, so a listener
	 * that reads the store cannot deadlock against the writer that notified it.
	 */
	private final StubStoreListener.Delegate listeners = new StubStoreListener.Delegate();
	/**
	 * A plain HashMap, so all access must hold readLock or writeLock.
	 */
	private final Map<String, StubRecord> stubs = Maps.newHashMap();
	private final Lock readLock;
	private final Lock writeLock;
	
	/**
	 * Both locks come from one ReentrantReadWriteLock: many readers may proceed together, while a
	 * writer excludes all of them.
	 */
	public InMemoryStubStore() {
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
		logger.info("Stub store created as an in-memory store");
	}
	
	@Override
	public Stub createStub(StubCreation creation) {
		final String stubId = creation.id;
		writeLock.lock();
		final Stub created;
		try {
			if (stubs.containsKey(stubId)) {
				throw new IllegalStateException("Stub already exists: " + stubId);
			}
			StubRecord stub = new StubRecord();
			// A new Object acts as the revision token; callers compare it by identity only.
			stub.revision = new Object();
			stub.projectId = creation.projectId;
			stub.stubDefinitionId = creation.stubDefinitionId;
			stub.projectVersion = creation.projectVersion;
			stub.name = creation.name;
			stub.created = creation.created;
			stub.updated = creation.lastUpdated;
			stub.domainId = creation.domainId;
			stub.environmentName = creation.environmentName;
			stub.state = creation.state;
			stub.criteria = creation.criteria;
			stub.jigsawPieces.addAll(creation.jigsawPieces);
			stub.stubInstanceIds.addAll(creation.stubInstanceIds);
			stub.componentIds.addAll(creation.components);
			stub.operationIds.addAll(creation.operations);
			VersionRecord version1 = new VersionRecord();
			version1.published = creation.published;
			version1.name = creation.name;
			version1.artifactId = creation.artifactId;
			stub.versions.put(creation.projectVersion, version1);
			stub.workerThreadCount = creation.configuration.workerThreadCount;
			stub.dedicatedEngine = creation.configuration.dedicatedEngine;
			stub.jvmArguments.addAll(creation.configuration.jvmArguments);
			stub.agentTags.addAll(creation.configuration.agentTags);
			stub.disablePerformanceOptimisations = creation.configuration.disablePerformanceOptimisations;
			stub.inputs.addAll(creation.configuration.inputs);
			stub.logLevel = creation.configuration.logLevel;
			stub.responseTimeDistribution = creation.configuration.responseTimeDistribution;
			stubs.put(stubId, stub);
			// The writer may also take the read lock, which ReentrantReadWriteLock allows, so
			// readStub can be reused here to build the returned snapshot.
			created = readStub(stubId);
		} finally {
			writeLock.unlock();
		}
		// Notification happens after unlock, using the snapshot taken under the lock.
		listeners.onStubCreated(created);
		return created;
	}
	
	@Override
	public Stub readStub(String stubId) {
		readLock.lock();
		try {
			StubRecord stub = stubs.get(stubId);
			if (stub == null) {
				return null;
			}
			return stub.builder(stubId).build();
		} finally {
			readLock.unlock();
		}
	}
	
	@Override
	public Set<Stub> readStubs(Set<? extends String> stubIds) {
		readLock.lock();
		try {
			ImmutableSet.Builder<Stub> builder = ImmutableSet.builder();
			for (String stubId : stubIds) {
				StubRecord stub = stubs.get(stubId);
				if (stub != null) {
					builder.add(stub.builder(stubId).build());
				}
			}
			return builder.build();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public Set<Stub> readStubs() {
		readLock.lock();
		try {
			ImmutableSet.Builder<Stub> builder = ImmutableSet.builder();
			for (Map.Entry<String, StubRecord> entry : stubs.entrySet()) {
				builder.add(entry.getValue().builder(entry.getKey()).build());
			}
			return builder.build();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void updateStub(StubUpdate update) {
		final StubUpdateNotification.Builder notification = StubUpdateNotification.builder(update.stubId);
		writeLock.lock();
		final Stub updated;
		try {
			StubRecord stub = stubs.get(update.stubId);
			if (stub == null) {
				throw new IllegalArgumentException("Stub does not exist: " + update.stubId);
			}
			// Captured before any change, so listeners can tell which revision the update
			// replaced.
			notification.previousRevision(stub.revision);
			
			// update the stub state if necessary
			if (update.state != null) {
				// Allowed moves: WAITING from STOPPED or STOPPING; STARTING from STOPPED, STOPPING
				// or WAITING; STOPPING from anything except STOPPED. Any other requested state
				// reaches the default branch and throws an Error.
				switch (update.state) {
				case WAITING:
					if (stub.state == StubState.STOPPED || stub.state == StubState.STOPPING) {
						notification.stateChanged(stub.state).build();  // record the previous state
						stub.state = StubState.WAITING;
						stub.revision = new Object(); // create new revision on state change
					} else {
						throw new IllegalStateException("Stub must be in STOPPING or STOPPED state to start");
					}
					break;
				case STARTING:
					if (stub.state == StubState.STOPPED || stub.state == StubState.STOPPING || stub.state == StubState.WAITING) {
						notification.stateChanged(stub.state).build();  // record the previous state
						stub.state = StubState.STARTING;
						stub.revision = new Object(); // create new revision on state change
					} else {
						throw new IllegalStateException("Stub must be in STOPPING, STOPPED or WAITING state to start");
					}
					break;
				case STOPPING:
					if (stub.state != StubState.STOPPED) {
						notification.stateChanged(stub.state).build();  // record the previous state
						stub.state = StubState.STOPPING;
						stub.revision = new Object(); // create new revision on state change
					} else {
						throw new IllegalStateException("Stub must not be in STOPPED state to stop");
					}
					break;
				default:
					throw new Error("Missing stub state case: " + update.state);
				}
			}
			
			// update the stub name if necessary
			if (!Strings.isNullOrEmpty(update.name) && !stub.name.equals(update.name)) {
				notification.nameChanged(stub.name);
				stub.name = update.name;
			}
			
			// add any new versions
			if (!update.versionsToAdd.isEmpty()) {
				// Versions are keyed by Version, so adding a version that already exists
				// overwrites its publish activity, name and artifact id.
				for (StubUpdate.StubVersion versionToAdd : update.versionsToAdd) {
					VersionRecord version = new VersionRecord();
					version.published = versionToAdd.publication;
					version.name = versionToAdd.name;
					version.artifactId = versionToAdd.artifactId;
					if (stub.versions.put(versionToAdd.version, version) != null) {
						// an existing version is simply replaced
					}
				}
			}
			
			// remove versions
			if (!update.versionsToRemove.isEmpty()) {
				// Removal runs after addition, so a version listed in both adds and removes ends
				// up absent.
				for (Version version : update.versionsToRemove) {
					stub.versions.remove(version);
				}
			}
			
			updated = readStub(update.stubId);
		} finally {
			writeLock.unlock();
		}
		listeners.onStubUpdated(updated, notification.build());
	}
	
	@Override
	public Stub deleteStub(String stubId) {
		// deletion is not supported; nothing is removed
		return null;
	}
	
	@Override
	public void addListener(StubStoreListener listener) {
		listeners.addListener(listener);
	}
	
	@Override
	public void removeListener(StubStoreListener listener) {
		listeners.removeListener(listener);
	}
	
	/**
	 * Mutable per-stub state owned by the store; it is only read or written under the store's
	 * locks and never leaves the class directly.
	 */
	private static class StubRecord {
		private Object revision;
		private final Set<String> stubInstanceIds = Sets.newHashSet();
		private StubState state;
		private Long domainId;
		private String environmentName;
		private String projectId;
		private String stubDefinitionId;
		private Version projectVersion;
		private String name;
		private Activity created;
		private Activity updated;
		private final Map<Version, VersionRecord> versions = Maps.newHashMap();
		private final Set<String> componentIds = Sets.newHashSet();
		private final Set<String> operationIds = Sets.newHashSet();
		private Stub.Criteria criteria;
		private final Set<JigsawPiece> jigsawPieces = Sets.newHashSet();
		private Integer workerThreadCount;
		private boolean dedicatedEngine;
		private final List<String> jvmArguments = Lists.newArrayList();
		private final Set<String> agentTags = Sets.newHashSet();
		private boolean disablePerformanceOptimisations;
		private final Set<StubConfiguration.Input> inputs = Sets.newHashSet();
		private StubConfiguration.LogLevel logLevel;
		private StubConfiguration.ResponseTimeDistribution responseTimeDistribution;
		
		/**
		 * Copies every field into a Stub builder. The configuration fields are regrouped into a
		 * StubConfiguration, and each versions entry becomes an AvailableVersion with the map key
		 * as its version.
		 */
		Stub.Builder builder(String id) {
			Stub.Builder builder = Stub.builder(id);
			builder.revision(this.revision);
			builder.stubInstanceIds(this.stubInstanceIds);
			builder.state(this.state);
			builder.domainId(this.domainId);
			builder.environmentName(this.environmentName);
			builder.projectId(this.projectId);
			builder.stubDefinitionId(this.stubDefinitionId);
			builder.name(this.name);
			builder.created(this.created);
			builder.lastUpdated(this.updated);
			builder.projectVersion(this.projectVersion);
			builder.criteria(this.criteria);
			builder.jigsawPieces(this.jigsawPieces);
			builder.operations().addAll(this.operationIds);
			builder.components().addAll(this.componentIds);
			final StubConfiguration.Builder config = StubConfiguration.builder();
			config.workerThreadCount(this.workerThreadCount);
			config.dedicatedEngine(this.dedicatedEngine);
			config.jvmArguments(this.jvmArguments);
			config.agentTags(this.agentTags);
			config.disablePerformanceOptimisations(this.disablePerformanceOptimisations);
			config.inputs(this.inputs);
			config.logLevel(this.logLevel);
			config.responseTimeDistribution(this.responseTimeDistribution);
			builder.configuration(config.build());
			for (Map.Entry<Version, VersionRecord> version : this.versions.entrySet()) {
				builder.availableVersions().add(new Stub.AvailableVersion(
						version.getValue().published,
						version.getValue().name,
						version.getKey(),
						version.getValue().artifactId));
			}
			return builder;
		}
	}
	
	/**
	 * Per-version details stored in StubRecord.versions, keyed by Version.
	 */
	private static class VersionRecord {
		private Activity published;
		private String name;
		private String artifactId;
	}
	
}
