/*
 * Keeps stubs in a process-local hash map from stub id to a mutable record, and guards it with one
 * read/write lock so that reads run side by side while creates, updates and deletes run alone.
 * Every read builds an immutable Stub from the record through StubRecord.builder, so callers never
 * get the record itself. Writers call readStub while they already hold the write lock, which a
 * ReentrantReadWriteLock permits, to take snapshots before and after a change. A create, and every
 * update that alters something, stamps a fresh random revision string; an update that changes
 * nothing keeps the old one.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.stub.BrokenReason;
import com.zaldarex.server.vie.server.stub.JigsawPiece;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.Stub.StubVersion;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubConfiguration.Input;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand.InputUpdate;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InMemoryStubPersistenceStrategy implements StubPersistenceStrategy {
    /**
     * Keyed by stub id; the id is not stored inside the record, so builder must be given the map
     * key alongside it.
     */
    private final Map<String,StubRecord> stubs = Maps.newHashMap();
    /**
     * Both locks come from the same ReentrantReadWriteLock built in the constructor, so holding
     * writeLock shuts out every reader and every other writer.
     */
    private final Lock writeLock;
    private final Lock readLock;

    public InMemoryStubPersistenceStrategy() {
        final ReadWriteLock rw = new ReentrantReadWriteLock();
        writeLock = rw.writeLock();
        readLock = rw.readLock();
    }

    @Override
    public Stub createStub(final CreateStubCommand creation) {
        final String stubId = creation.id;
        writeLock.lock();
        try {
            // A duplicate id fails with IllegalStateException, not the CommandRejectedException
            // used for unknown ids elsewhere, and the existing record is left as it was.
            if (this.stubs.containsKey(stubId)) {
                throw new IllegalStateException("Stub already exists: "+stubId);
            }
            final StubRecord stub = new StubRecord();
            // A new random UUID marks the first revision; updateStub replaces it on every update
            // that alters something.
            stub.revision = UUID.randomUUID().toString();
            stub.projectId = creation.projectId;
            stub.stubDefinitionId = creation.stubDefinitionId;
            stub.activity.addAll(creation.activity);
            stub.domainId = creation.domainId;
            stub.environmentName = creation.environmentName;
            stub.scenarioId = creation.scenarioId;
            stub.state = creation.state;
            stub.brokenReason = creation.brokenReason;
            // Optional command fields are unwrapped with orNull, so an absent value is stored as
            // null in the record.
            stub.error = creation.error.orNull();
            stub.jigsawPieces.addAll(creation.jigsawPieces);
            stub.stubInstanceIds.addAll(creation.stubInstanceIds);
            stub.componentIds.addAll(creation.components);
            stub.operationIds.addAll(creation.operations);
            // Each available version becomes a map entry from version to artifact id; a later
            // entry with an equal version overwrites an earlier one.
            for (final StubVersion alternate : creation.availableVersions) {
                final VersionRecord version = new VersionRecord();
                version.artifactId = alternate.artifactId;
                stub.versions.put(alternate.version, version);
            }
            stub.name = creation.name.orNull();
            // Stored as given; the rule that the selected version must be among the available ones
            // is checked only in updateStub.
            stub.projectVersion = creation.selectedVersion;
            stub.autoDeleteOnStop = creation.autoDeleteOnStop;
            stub.workerThreadCount = creation.configuration.workerThreadCount.orNull();
            stub.disablePerformanceOptimisations = creation.configuration.disablePerformanceOptimisations.orNull();
            stub.dedicatedEngine = creation.configuration.dedicatedEngine;
            stub.jvmArguments.addAll(creation.configuration.jvmArguments);
            stub.agentTags.addAll(creation.configuration.agentTags);
            // Inputs are keyed by name, so when two inputs share a name only the last one is kept.
            for (final Input input : creation.configuration.inputs) {
                final InputRecord inputRecord = new InputRecord();
                inputRecord.name = input.name;
                inputRecord.value = input.value;
                inputRecord.versions.addAll(input.applicableVersions);
                stub.inputs.put(input.name, inputRecord);
            }
            stub.logLevel = creation.configuration.logLevel;
            stub.responseTimeDistribution = creation.configuration.responseTimeDistribution.orNull();
            stub.passthroughEvents.addAll(creation.configuration.passthroughEvents);
            // The record is put in the map before readStub runs, so the returned Stub is built
            // from the stored record while the write lock is still held.
            this.stubs.put(stubId, stub);
            return readStub(stubId);
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public Stub readStub(final String stubId) {
        readLock.lock();
        try {
            final StubRecord stub = stubs.get(stubId);
            if (stub == null) {
                return null;
            }
            else {
                return stub.builder(stubId).build();
            }
        }
        finally {
            readLock.unlock();
        }
    }

    @Override
    public Set<Stub> readStubs(final Set<? extends String> stubIds) {
        readLock.lock();
        try {
            final ImmutableSet.Builder<Stub> builder = ImmutableSet.builder();
            for (final String stubId : stubIds) {
                final StubRecord stub = stubs.get(stubId);
                if (stub != null) {
                    builder.add(stub.builder(stubId).build());
                }
            }
            return builder.build();
        }
        finally {
            readLock.unlock();
        }
    }

    @Override
    public Set<Stub> readStubsByDefinitionId(Set<? extends String> stubIds) {
        readLock.lock();
        try {
            final ImmutableSet.Builder<Stub> builder = ImmutableSet.builder();
            for (Entry<String, StubRecord> entry : stubs.entrySet()) {
                if (stubIds.contains(entry.getValue().stubDefinitionId)) {
                    builder.add(entry.getValue().builder(entry.getKey()).build());
                }
            }
            return builder.build();
        }
        finally {
            readLock.unlock();
        }
    }

    @Override
    public Set<Stub> readStubs() {
        readLock.lock();
        try {
            final ImmutableSet.Builder<Stub> builder = ImmutableSet.builder();
            for (Entry<String, StubRecord> entry : stubs.entrySet()) {
                builder.add(entry.getValue().builder(entry.getKey()).build());
            }
            return builder.build();
        }
        finally {
            readLock.unlock();
        }
    }

    @Override
    public StubUpdate updateStub(final UpdateStubCommand update) {
        writeLock.lock();
        try {
            final StubRecord stub = this.stubs.get(update.stubId);
            if (stub != null) {
                {
                    // Works out the version set the update would produce, so that an update
                    // leaving no version, or selecting a version that would not exist, is rejected
                    // before any field changes. Example: versions {1,2}, remove {1,2}, add nothing
                    // gives an empty set and STUB_NEEDS_ONE_VERSION.
                    final Set<Version> updatedVersions = new HashSet<Version>(stub.versions.keySet());
                    updatedVersions.removeAll(update.versionsToRemove);
                    for (StubVersion toAdd : update.versionsToAdd) {
                        updatedVersions.add(toAdd.version);
                    }
                    if (updatedVersions.isEmpty()) {
                        throw new CommandRejectedException(CommandRejectedException.Code.STUB_NEEDS_ONE_VERSION, update.stubId);
                    }
                    else if (update.version.isPresent() && !updatedVersions.contains(update.version.get())) {
                        throw new CommandRejectedException(CommandRejectedException.Code.STUB_VERSION_INVALID, update.stubId, update.version.get());
                    }
                }
                {
                    // The same check for input names: every name in inputsToUpdate must still
                    // exist after removals and additions, and only the first missing name is
                    // reported. This guarantee lets the update loop below fetch each record
                    // without a null check.
                    final Set<String> updatedInputs = new HashSet<String>(stub.inputs.keySet());
                    updatedInputs.removeAll(update.inputsToRemove);
                    for (Input toAdd : update.inputsToAdd) {
                        updatedInputs.add(toAdd.name);
                    }
                    if (!updatedInputs.containsAll(update.inputsToUpdate.keySet())) {
                        final String input = Iterables.getFirst(Sets.difference(update.inputsToUpdate.keySet(), updatedInputs), null);
                        throw new CommandRejectedException(CommandRejectedException.Code.STUB_INPUT_INVALID, input);
                    }
                }
                // Taken after validation but before any mutation, so it becomes the pre-update
                // half of the returned StubUpdate.
                final Stub preUpdate = this.readStub(update.stubId);
                {
                    boolean anyChange = false;
                    boolean cfgChange = false;
                    // Moving to any state other than BROKEN or REPAIRING clears the broken reason;
                    // a brokenReason in the same command is applied afterwards and so still wins.
                    if (update.state != null && stub.state != update.state) {
                        anyChange = true;
                        stub.state = update.state;
                        if (stub.state != StubState.BROKEN && stub.state != StubState.REPAIRING) {
                            stub.brokenReason = null;
                        }
                    }
                    // A null here means the reason was not supplied, so an update can set a broken
                    // reason but never clear one this way.
                    if (update.brokenReason != null && stub.brokenReason != update.brokenReason) {
                        anyChange = true;
                        stub.brokenReason = update.brokenReason;
                    }
                    if (update.error.isPresent() && !Objects.equal(stub.error, update.error.get())) {
                        anyChange = true;
                        stub.error = update.error.get();
                    }
                    // Null or empty names and descriptions count as not supplied, so an update
                    // cannot clear either.
                    if (!Strings.isNullOrEmpty(update.name) && !Objects.equal(stub.name, update.name)) {
                        anyChange = true;
                        stub.name = update.name;
                    }
                    if (!Strings.isNullOrEmpty(update.description) && !Objects.equal(stub.description, update.description)) {
                        anyChange = true;
                        stub.description = update.description;
                    }
                    {
                        // A version that is both removed and added back with the same artifact id
                        // cancels out and the map is left alone; removals of versions that are not
                        // present are dropped too. Example: versions {1→a}, remove {1}, add
                        // {(1,a)} leaves both sets empty. The match relies on StubVersion equality
                        // inside the HashSet.
                        final Set<StubVersion> toAdd = new HashSet<StubVersion>(update.versionsToAdd);
                        final Set<Version> toRemove = new HashSet<Version>(update.versionsToRemove);
                        for (final Iterator<Version> it = toRemove.iterator(); it.hasNext();) {
                            final Version version = it.next();
                            final VersionRecord record = stub.versions.get(version);
                            if (record == null || toAdd.remove(new StubVersion(version, record.artifactId))) {
                                it.remove();
                            }
                        }
                        for (final Version version : toRemove) {
                            anyChange = true;
                            stub.versions.remove(version);
                        }
                        // Remaining additions overwrite any entry for the same version, which is
                        // how a version's artifact id gets replaced.
                        for (final StubVersion version : toAdd) {
                            anyChange = true;
                            final VersionRecord record = new VersionRecord();
                            record.artifactId = version.artifactId;
                            stub.versions.put(version.version, record);
                        }
                    }
                    if (update.version.isPresent() && !Objects.equal(update.version.get(), stub.projectVersion)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.projectVersion = update.version.get();
                    }
                    // Keeps the selected version valid after removals: if it is gone, whichever
                    // surviving version the HashMap iterator returns first is chosen. The map
                    // cannot be empty here, because validation already rejected an update that
                    // leaves no version.
                    if (!stub.versions.keySet().contains(stub.projectVersion)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.projectVersion = stub.versions.keySet().iterator().next();
                    }
                    // Each optional setting from here on is applied only when it is present and
                    // differs from the stored value.
                    if (update.invocationCountTotal.isPresent() && !Objects.equal(update.invocationCountTotal.get(), stub.invocationCountTotal)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.invocationCountTotal = update.invocationCountTotal.get();
                    }
                    if (update.workerThreadCount.isPresent() && !Objects.equal(update.workerThreadCount.get(), stub.workerThreadCount)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.workerThreadCount = update.workerThreadCount.get();
                    }
                    if (update.dedicatedEngine.isPresent() && !Objects.equal(update.dedicatedEngine.get(), stub.dedicatedEngine)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.dedicatedEngine = update.dedicatedEngine.get();
                    }
                    // The lists are cleared and refilled rather than swapped, so the record keeps
                    // its own final list instance for builder to read.
                    if (update.jvmArguments.isPresent() && !Objects.equal(update.jvmArguments.get(), stub.jvmArguments)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.jvmArguments.clear();
                        stub.jvmArguments.addAll(update.jvmArguments.get());
                    }
                    if (update.agentTags.isPresent() && !Objects.equal(update.agentTags.get(), stub.agentTags)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.agentTags.clear();
                        stub.agentTags.addAll(update.agentTags.get());
                    }
                    if (update.disablePerformanceOptimisations.isPresent() && !Objects.equal(update.disablePerformanceOptimisations.get(), stub.disablePerformanceOptimisations)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.disablePerformanceOptimisations = update.disablePerformanceOptimisations.get();
                    }
                    // Any non-empty remove or add list counts as a change, even when the named
                    // inputs were absent or identical.
                    anyChange |= !update.inputsToRemove.isEmpty();
                    for (final String name : update.inputsToRemove) {
                        stub.inputs.remove(name);
                    }
                    anyChange |= !update.inputsToAdd.isEmpty();
                    // An added input replaces an existing input of the same name completely, its
                    // versions included.
                    for (final Input input : update.inputsToAdd) {
                        final InputRecord inputRecord = new InputRecord();
                        inputRecord.name = input.name;
                        inputRecord.value = input.value;
                        inputRecord.versions.addAll(input.applicableVersions);
                        stub.inputs.put(input.name, inputRecord);
                    }
                    // A non-empty update map always counts as a change.
                    anyChange |= cfgChange |= !update.inputsToUpdate.isEmpty();
                    for (final Entry<String,InputUpdate> entry : update.inputsToUpdate.entrySet()) {
                        final InputUpdate inputUpdate = entry.getValue();
                        // Never null here, because of the input-name check above.
                        final InputRecord inputRecord = stub.inputs.get(entry.getKey());
                        // clearValue takes precedence over a supplied value; when neither is given
                        // the value stays as it is and only the version lists change.
                        if (inputUpdate.clearValue) {
                            inputRecord.value = null;
                        }
                        else if (inputUpdate.value.isPresent()) {
                            inputRecord.value = inputUpdate.value.get();
                        }
                        // Removals run before additions, so a version named in both lists ends up
                        // present.
                        inputRecord.versions.removeAll(inputUpdate.applicableVersionsToRemove);
                        inputRecord.versions.addAll(inputUpdate.applicableVersionsToAdd);
                    }
                    {
                        // Removes every input whose applicable versions no longer overlap the
                        // stub's versions, including inputs added by this same command.
                        for (final Iterator<InputRecord> iterator = stub.inputs.values().iterator(); iterator.hasNext();) {
                            final InputRecord inputRecord = iterator.next();
                            inputRecord.versions.retainAll(stub.versions.keySet());
                            if (inputRecord.versions.isEmpty()) {
                                iterator.remove();
                            }
                        }
                    }
                    if (update.logLevel.isPresent() && !Objects.equal(update.logLevel.get(), stub.logLevel)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.logLevel = update.logLevel.get();
                    }
                    if (update.responseTimeDistribution.isPresent() && !Objects.equal(update.responseTimeDistribution.get(), stub.responseTimeDistribution)) {
                        cfgChange = true;
                        anyChange = true;
                        stub.responseTimeDistribution = update.responseTimeDistribution.get();
                    }
                    // A non-null request id always counts as a change, and an empty string clears
                    // it to null.
                    if (update.requestId != null) {
                        anyChange = true;
                        stub.requestId = Strings.emptyToNull(update.requestId);
                    }
                    // Set addAll and removeAll report whether the set really changed, so duplicate
                    // or absent ids do not force a new revision; the activity list, by contrast,
                    // grows whenever the input is non-empty.
                    if (!update.obsoleteRequestIdsToAdd.isEmpty()) {
                        anyChange |= stub.obsoleteRequestIds.addAll(update.obsoleteRequestIdsToAdd);
                    }
                    if (!update.obsoleteRequestIdsToRemove.isEmpty()) {
                        anyChange |= stub.obsoleteRequestIds.removeAll(update.obsoleteRequestIdsToRemove);
                    }
                    if (!update.activity.isEmpty()) {
                        anyChange |= stub.activity.addAll(update.activity);
                    }
                    // The stored samples become the supplied list itself once equals finds it
                    // different.
                    if (update.invocationSamples.isPresent() && !Objects.equal(update.invocationSamples.get(), stub.samples)) {
                        anyChange = true;
                        stub.samples = update.invocationSamples.get();
                    }
                    // An unchanged stub keeps its revision, and the same snapshot is returned as
                    // both before and after.
                    if (!anyChange) {
                        return new StubUpdate(preUpdate, preUpdate);
                    }
                    stub.revision = UUID.randomUUID().toString();
                }
                final Stub updated = this.readStub(update.stubId);
                return new StubUpdate(preUpdate, updated);
            }
            // Reached only when no record has the requested id.
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST, update.stubId);
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public Stub deleteStub(final String stubId) {
        writeLock.lock();
        try {
            final StubRecord stub = this.stubs.get(stubId);
            if (stub != null) {
                final Stub deleted = this.readStub(stubId);
                this.stubs.remove(stubId);
                return deleted;
            }
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST, stubId);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Mutable storage for one stub, changed only under the outer lock; its collection fields are
     * final and are modified in place.
     */
    private static class StubRecord {
        private String revision;
        private final Set<String> stubInstanceIds = new HashSet<String>();
        private StubState state;
        private BrokenReason brokenReason;
        private String error;
        private Long domainId;
        private String environmentName;
        private String scenarioId;
        private String projectId;
        private String stubDefinitionId;
        private Version projectVersion;
        private String name;
        private String description;
        private final List<Activity> activity = new ArrayList<Activity>();
        private List<InvocationSample> samples;
        private final Map<Version,VersionRecord> versions = new HashMap<Version,VersionRecord>();
        private final Set<String> componentIds = new HashSet<String>();
        private final Set<String> operationIds = new HashSet<String>();
        private final Set<JigsawPiece> jigsawPieces = new HashSet<JigsawPiece>();
        private boolean autoDeleteOnStop = false;
        private Integer workerThreadCount;
        private boolean dedicatedEngine;
        private final List<String> jvmArguments = new ArrayList<String>();
        private final Set<String> agentTags = new HashSet<String>();
        private Boolean disablePerformanceOptimisations;
        private final Map<String,InputRecord> inputs = new HashMap<String,InputRecord>();
        private StubInstance.LogLevel logLevel;
        private StubInstance.ResponseTimeDistribution responseTimeDistribution;
        private final List<WireEvent> passthroughEvents = new ArrayList<WireEvent>();
        private Integer invocationCountTotal;
        private String requestId;
        private final Set<String> obsoleteRequestIds = new HashSet<String>();

        /**
         * Copies the current field values into a fresh Stub.Builder, turning stored inputs into
         * StubConfiguration.Input objects and the version map into StubVersion entries.
         */
        Stub.Builder builder(final String id) {
            final Stub.Builder builder = Stub.builder(id);
            builder.revision(this.revision);
            builder.stubInstanceIds(this.stubInstanceIds);
            builder.state(this.state);
            builder.brokenReason(this.brokenReason);
            builder.error(this.error);
            builder.domainId(this.domainId);
            builder.environmentName(this.environmentName);
            builder.scenarioId(this.scenarioId);
            builder.projectId(this.projectId);
            builder.stubDefinitionId(this.stubDefinitionId);
            builder.name(this.name);
            builder.description(this.description);
            builder.activity(this.activity);
            builder.invocationSamples(this.samples);
            builder.projectVersion(this.projectVersion);
            builder.jigsawPieces(this.jigsawPieces);
            builder.operations().addAll(this.operationIds);
            builder.components().addAll(componentIds);
            builder.autoDeleteOnStop(this.autoDeleteOnStop);
            builder.invocationCountTotal(this.invocationCountTotal);
            builder.requestId(this.requestId);
            builder.obsoleteRequestIds(this.obsoleteRequestIds);
            final StubConfiguration.Builder config = StubConfiguration.builder();
            config.workerThreadCount(this.workerThreadCount);
            config.dedicatedEngine(this.dedicatedEngine);
            config.jvmArguments(this.jvmArguments);
            config.agentTags(this.agentTags);
            config.disablePerformanceOptimisations(this.disablePerformanceOptimisations);
            // One inputs call per stored input, in HashMap iteration order.
            for (final InputRecord input : inputs.values()) {
                config.inputs(new StubConfiguration.Input(input.name, input.value, input.versions));
            }
            config.logLevel(logLevel);
            config.responseTimeDistribution(responseTimeDistribution);
            config.passthroughEvents(passthroughEvents);
            builder.configuration(config.build());
            // Each version key and its artifact id are joined back into a StubVersion.
            for (final Entry<Version,VersionRecord> version : versions.entrySet()) {
                builder.availableVersions().add(new StubVersion(version.getKey(), version.getValue().artifactId));
            }
            return builder;
        }
    }

    /**
     * Value type of the versions map; the version itself is the key.
     */
    private static class VersionRecord {
        private String artifactId;
    }

    /**
     * name repeats the inputs map key; versions holds the stub versions the input applies to, and
     * updateStub prunes it when those versions disappear.
     */
    private static class InputRecord {
        private String name;
        private String value;
        private final Set<Version> versions = new HashSet<Version>();
    }
}
