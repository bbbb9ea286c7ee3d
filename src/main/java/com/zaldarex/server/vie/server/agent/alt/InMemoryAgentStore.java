/*
 * Keeps agents, their engines, each engine's optional deployment and that deployment's stub
 * instances in mutable records, all guarded by one read-write lock, and hands out immutable
 * snapshots rebuilt from those records on every read. Records link by id: an agent holds engine
 * ids, an engine holds at most one deployment record, the deployment holds instance ids, and each
 * instance record carries its agent, engine and deployment ids back up. Each create, update or
 * delete takes the write lock, checks ids, changes the records, takes a snapshot and logs, then
 * releases the lock before telling the listeners. A separate map from deployment id to engine id
 * lets deployment updates and deletes find the owning engine.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.net.HostAndPort;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateAgentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateDeploymentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateEngineCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateStubInstanceCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateAgentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateDeploymentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateEngineCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateStubInstanceCommand;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads may run together while writes are exclusive. A thread holding the write lock of a
 * ReentrantReadWriteLock may also take its read lock, so the write methods can call readAgent,
 * readEngine and readStubInstance to build the snapshots they return.
 */
public class InMemoryAgentStore {
    private static final Logger logger = LoggerFactory.getLogger(InMemoryAgentStore.class);
    /**
     * Marker attached to the write log lines that pass it, so a logging backend can route those
     * lines separately from other output.
     */
    private static final Marker writeMarker = MarkerFactory.getMarker("persistent-store-write");

    /**
     * Records keyed by agent id, engine id and stub instance id. The records themselves are never
     * returned; callers only get snapshots built from them.
     */
    private final Map<String, AgentRecord> agents = Maps.newHashMap();
    private final Map<String, EngineRecord> engines = Maps.newHashMap();
    private final Map<String, StubInstanceRecord> stubs = Maps.newHashMap();
    /**
     * Deployment id to owning engine id. As a BiMap it binds each engine id to at most one
     * deployment id, and its inverse view lets engine deletion drop the entry by engine id without
     * knowing the deployment id.
     */
    private final BiMap<String, String> engineIdByDeploymentId = HashBiMap.create();

    /**
     * Fans out change events; the write methods call it only after the write lock has been
     * released.
     */
    private final AgentStoreListener.FairDelegate listeners;

    private final Lock writeLock;
    private final Lock readLock;

    @Autowired
    public InMemoryAgentStore(final NotificationService notificationService) {
        // One lock pair covers all four maps, so a snapshot never mixes an agent with a
        // half-applied engine change.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        writeLock = lock.writeLock();
        readLock = lock.readLock();
        this.listeners = new AgentStoreListener.FairDelegate(notificationService);
    }

    /**
     * Builds the agent with all its engines, deployments and instances in one write-locked step.
     * An existing agent, engine or instance id is rejected with IllegalStateException, and a
     * non-existing engine whose deployment is not REQUESTED with IllegalArgumentException.
     */
    public Agent createAgent(final CreateAgentCommand cmd) {
        Agent created;
        writeLock.lock();
        try {
            // Checked before anything is written. Because the agent is then already in the map,
            // the rollback in the catch block is skipped and the existing agent's records stay
            // untouched.
            Preconditions.checkState(!agents.containsKey(cmd.id), "Agent already exists: " + cmd.id);

            AgentRecord agent = new AgentRecord();
            // A fresh identity object per creation that updateAgent never replaces, so an agent
            // deleted and created again under the same id carries a different revision.
            agent.revision = new Object();
            agent.state = cmd.state;
            agent.hostAndPort = cmd.hostAndPort;
            agent.version = cmd.version;
            agent.configurationLocation = cmd.configurationLocation;
            agent.configurationMetadata.putAll(cmd.configurationMetadata);
            agent.capabilities.addAll(cmd.capabilities);
            agent.tags.addAll(cmd.tags);
            agent.registration.addAll(cmd.registration);
            agent.identifierName = cmd.identifierName;
            // An absent limit is stored as null.
            agent.maxEngineCount = cmd.maxEngineCount.orNull();
            agent.osName = cmd.osName;
            agent.osVersion = cmd.osVersion;
            agent.architecture = cmd.architecture;
            agent.processorCount = cmd.processorCount;

            // These counts are used only for the log line below.
            int deploymentCount = 0;
            int stubCount = 0;
            for (CreateEngineCommand engineCmd : cmd.engines) {
                // A duplicate engine id stops creation; records already written for earlier
                // engines of this command are removed by the catch block.
                Preconditions.checkState(!engines.containsKey(engineCmd.id), "Engine already exists: " + engineCmd.id);
                EngineRecord engine = new EngineRecord();
                engine.agentId = cmd.id;
                engine.name = engineCmd.name;
                engine.exists = engineCmd.exists;

                if (engineCmd.deployment.isPresent()) {
                    deploymentCount++;
                    CreateDeploymentCommand deployment = engineCmd.deployment.get();
                    engine.deployment = createDeploymentRecord(deployment);
                    // The mapping goes in before the state check below, so a refused deployment
                    // leaves an entry that the rollback has to clear.
                    engineIdByDeploymentId.put(engine.deployment.id, engineCmd.id);

                    // An engine that does not exist yet may only carry a deployment in REQUESTED
                    // state. Example: exists=false with a RUNNING deployment throws here, after
                    // the deployment id was already mapped.
                    if (!engineCmd.exists && engine.deployment.state != DeploymentState.REQUESTED) {
                        throw new IllegalArgumentException("Deployment must be requested when engine does not exist");
                    }

                    for (CreateStubInstanceCommand stubInstance : deployment.stubInstances) {
                        stubCount++;
                        String instanceId = stubInstance.instanceId;
                        Preconditions.checkState(!stubs.containsKey(instanceId), "Instance already exists: " + instanceId);
                        // Each instance record is stamped with its agent, engine and deployment
                        // ids so reads and deletes can walk back up without searching.
                        stubs.put(instanceId, createStubInstanceRecord(cmd.id, engineCmd.id, deployment.id, stubInstance));
                        engine.deployment.stubInstances.add(instanceId);
                    }
                }

                // The engine record is stored only after its whole deployment has passed, so a
                // failure above leaves it out of the map.
                engines.put(engineCmd.id, engine);
                agent.engines.add(engineCmd.id);
            }

            // Putting the agent in last makes its presence the sign of success that the catch
            // block tests.
            agents.put(cmd.id, agent);

            // Read under the write lock, which the read lock can join, so the snapshot matches
            // exactly what was just stored.
            created = readAgent(cmd.id);

            if (created.engines.isEmpty()) {
                logger.info(writeMarker, "Agent created: {}", created);
            } else {
                logger.info(writeMarker, "Agent created: {} with {} engine(s), {} deployment(s) and {} instance(s)",
                        created, created.engines.size(), deploymentCount, stubCount);
            }
        } catch (RuntimeException e) {
            // An agent refused part way through its engines leaves none of their records,
            // deployment ids or instances behind.
            if (!agents.containsKey(cmd.id)) {
                // Trace: engines e1 and e2, where e2's deployment fails the state check. e1 and
                // its instances are removed by agent id. e2 was never stored. retainAll on the
                // map's values then drops the deployment ids of both, because neither engine id
                // remains in the engines map.
                engines.values().removeIf(engine -> engine.agentId.equals(cmd.id));
                stubs.values().removeIf(stub -> stub.agentId.equals(cmd.id));
                engineIdByDeploymentId.values().retainAll(engines.keySet());
            }
            // The original exception still reaches the caller after the cleanup.
            throw e;
        } finally {
            this.writeLock.unlock();
        }

        // Reached only when creation succeeded, and called after unlock, so listener code does not
        // run while other threads wait on the write lock.
        this.listeners.onAgentCreated(created);

        return created;
    }

    /**
     * Applies only the fields that are present in the command and differ from the stored values
     * (see hasChange). Host, version, configuration, capabilities, tags and engines set at
     * creation are not touched here. The snapshot is returned either way, but listeners hear of
     * the update only when something changed.
     */
    public Agent updateAgent(final UpdateAgentCommand update) {
        Agent updated;
        Agent preUpdate;
        writeLock.lock();
        try {
            Preconditions.checkState(agents.containsKey(update.id), "Agent does not exist: " + update.id);

            AgentRecord agent = agents.get(update.id);
            // Snapshot taken before any field is written, so listeners and the log can compare old
            // and new.
            preUpdate = readAgent(update.id);

            boolean anyChange = false;
            // Set only when the state itself changed. A poll that just refreshes the timestamp or
            // load therefore updates the record without producing a log line.
            AgentState stateChange = null;

            if (hasChange(update.state, agent.state)) {
                anyChange = true;
                agent.state = update.state.get();
                stateChange = agent.state;
            }
            if (hasChange(update.lastPollTimestamp, agent.lastPollTimestamp)) {
                anyChange = true;
                agent.lastPollTimestamp = update.lastPollTimestamp.get();
            }
            if (hasChange(update.freeMemory, agent.freeMemory)) {
                anyChange = true;
                agent.freeMemory = update.freeMemory.get();
            }
            if (hasChange(update.loadAverage, agent.loadAverage)) {
                anyChange = true;
                agent.loadAverage = update.loadAverage.get();
            }

            if (hasChange(update.architecture, agent.architecture)) {
                anyChange = true;
                agent.architecture = update.architecture.get();
            }

            if (hasChange(update.osName, agent.osName)) {
                anyChange = true;
                agent.osName = update.osName.get();
            }

            if (hasChange(update.osVersion, agent.osVersion)) {
                anyChange = true;
                agent.osVersion = update.osVersion.get();
            }

            if (hasChange(update.processorCount, agent.processorCount)) {
                anyChange = true;
                agent.processorCount = update.processorCount.get();
            }

            updated = readAgent(update.id);

            // Returning inside try still runs the finally block, so the lock is released and no
            // event is sent.
            if (!anyChange) {
                return updated;
            }

            if (stateChange != null) {
                logger.info(writeMarker, "Agent updated: {}", new AgentStoreListener.AgentMetadataUpdate(preUpdate, updated));
            }
        } finally {
            this.writeLock.unlock();
        }

        // Carries the pre- and post-update snapshots so listeners can tell which fields moved.
        this.listeners.onAgentUpdated(new AgentStoreListener.AgentMetadataUpdate(preUpdate, updated));
        return updated;
    }

    /**
     * Removes the agent and cascades to every engine, deployment mapping and instance it owns,
     * then returns the snapshot taken just before removal.
     */
    public Agent deleteAgent(final String agentId) {
        Agent deleted;
        writeLock.lock();
        try {
            Preconditions.checkState(agents.containsKey(agentId), "Agent " + agentId + " does not exist");

            // The snapshot is taken first because the cascade below walks its engine and instance
            // lists while the records are being removed.
            deleted = readAgent(agentId);

            agents.remove(agentId);

            int deploymentCount = 0;
            int stubCount = 0;

            for (Engine engine : deleted.engines) {
                // Removing by engine id through the inverse view drops the deployment mapping even
                // though only the engine is at hand; nothing happens for an engine without a
                // deployment.
                engineIdByDeploymentId.inverse().remove(engine.id);
                engines.remove(engine.id);

                if (engine.deployment.isPresent()) {
                    deploymentCount++;
                    for (StubInstance instance : engine.deployment.get().stubInstances) {
                        stubCount++;
                        stubs.remove(instance.id);
                    }
                }
            }

            if (deleted.engines.isEmpty()) {
                logger.info(writeMarker, "Agent deleted: {}", deleted);
            } else {
                logger.info(writeMarker, "Agent deleted: {} along with {} engine(s), {} deployment(s) and {} instance(s)",
                        deleted, deleted.engines.size(), deploymentCount, stubCount);
            }
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onAgentDeleted(deleted);

        return deleted;
    }

    /**
     * Adds one engine to an existing agent, optionally with its deployment and instances, under
     * the same rules as the engine part of createAgent.
     */
    public Engine createEngine(final String agentId, final CreateEngineCommand cmd) {
        Engine created;
        writeLock.lock();
        try {
            Preconditions.checkState(agents.containsKey(agentId), "Agent does not exist: " + agentId);
            Preconditions.checkState(!engines.containsKey(cmd.id), "Engine already exists: " + cmd.id);

            int stubCount = 0;

            EngineRecord engine = new EngineRecord();
            engine.agentId = agentId;
            engine.name = cmd.name;
            engine.exists = cmd.exists;

            if (cmd.deployment.isPresent()) {
                CreateDeploymentCommand deployment = cmd.deployment.get();
                engine.deployment = createDeploymentRecord(deployment);
                // As in createAgent, the mapping and any instances are written before checks that
                // can still fail, and the catch block undoes them.
                engineIdByDeploymentId.put(engine.deployment.id, cmd.id);

                if (!cmd.exists && engine.deployment.state != DeploymentState.REQUESTED) {
                    throw new IllegalArgumentException("Deployment must be requested when engine does not exist");
                }

                for (CreateStubInstanceCommand stubInstance : deployment.stubInstances) {
                    stubCount++;
                    String instanceId = stubInstance.instanceId;
                    Preconditions.checkState(!stubs.containsKey(instanceId), "Instance already exists: " + instanceId);
                    stubs.put(instanceId, createStubInstanceRecord(agentId, cmd.id, deployment.id, stubInstance));
                    engine.deployment.stubInstances.add(instanceId);
                }
            }

            // The agent's engine set and the engine map are updated only after all checks have
            // passed, so a failure never reaches them.
            agents.get(agentId).engines.add(cmd.id);

            engines.put(cmd.id, engine);

            created = readEngine(cmd.id);

            if (created.deployment.isPresent()) {
                logger.info(writeMarker, "Engine created: {} and {} instance(s)", created, stubCount);
            } else {
                logger.info(writeMarker, "Engine created: {}", created);
            }
        } catch (RuntimeException e) {
            // An engine refused after its deployment id or instances went in leaves none of them
            // behind.
            if (!engines.containsKey(cmd.id)) {
                // Both removals key on the new engine's id, so other engines' records are
                // untouched. Example: an instance id that already exists stops the loop after
                // earlier instances went in; those instances carry this engine id and are removed,
                // along with the deployment mapping.
                engineIdByDeploymentId.inverse().remove(cmd.id);
                stubs.values().removeIf(stub -> stub.engineId.equals(cmd.id));
            }
            throw e;
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onEngineCreated(created);

        return created;
    }

    /**
     * Applies present, differing fields and collects the ones worth logging in extraInfo. A change
     * to memory usage alone is stored and reported to listeners without a log line.
     */
    public Engine updateEngine(final UpdateEngineCommand cmd) {
        Engine updated;
        writeLock.lock();
        try {
            String extraInfo = "";
            Preconditions.checkState(engines.containsKey(cmd.engineId), "Engine does not exist: " + cmd.engineId);

            boolean anyChange = false;
            EngineRecord engine = engines.get(cmd.engineId);

            // The exists flag can only be raised. A command asking for false is ignored, so an
            // engine once marked as existing stays that way.
            if (hasChange(cmd.exists, engine.exists)) {
                if (cmd.exists.get()) {
                    anyChange = true;
                    engine.exists = true;
                    extraInfo += " exists=" + cmd.exists.get();
                }
            }
            if (hasChange(cmd.processId, engine.processId)) {
                anyChange = true;
                engine.processId = cmd.processId.get();
                extraInfo += " processId=" + cmd.processId.get();
            }
            if (hasChange(cmd.memoryUsage, engine.memoryUsage)) {
                anyChange = true;
                engine.memoryUsage = cmd.memoryUsage.get();
            }
            if (hasChange(cmd.logsDirectory, engine.logsDirectory)) {
                anyChange = true;
                engine.logsDirectory = cmd.logsDirectory.get();
                extraInfo += " logsDirectory=" + cmd.logsDirectory.get();
            }
            if (hasChange(cmd.projectDirectory, engine.projectDirectory)) {
                anyChange = true;
                engine.projectDirectory = cmd.projectDirectory.get();
                extraInfo += " projectDirectory=" + cmd.projectDirectory.get();
            }
            // An explicit clear wins over a new previous deployment id in the same command, and it
            // counts as a change even when the field was already null.
            if (cmd.clearPreviousDeploymentId) {
                anyChange = true;
                engine.previousDeploymentId = null;
                extraInfo += " clearPreviousDeploymentId";
            } else if (hasChange(cmd.previousDeploymentId, engine.previousDeploymentId)) {
                anyChange = true;
                engine.previousDeploymentId = cmd.previousDeploymentId.get();
                extraInfo += " previousDeploymentId=" + cmd.previousDeploymentId.get();
            }

            updated = readEngine(cmd.engineId);

            // No change means no event and no log line.
            if (!anyChange) {
                return updated;
            }

            if (extraInfo.length() != 0) {
                logger.info(writeMarker, "Engine updated: {} - {}", updated, extraInfo);
            }
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onEngineUpdated(updated);

        return updated;
    }

    /**
     * Removes one engine, its deployment mapping and its instances, and unlinks it from its
     * agent's engine set.
     */
    public Engine deleteEngine(final String engineId) {
        Engine deleted;
        writeLock.lock();
        try {
            Preconditions.checkState(engines.containsKey(engineId), "Engine does not exist: " + engineId);

            deleted = readEngine(engineId);

            engineIdByDeploymentId.inverse().remove(engineId);
            engines.remove(engineId);
            // Expects the engine's agent to still exist; deleteAgent removes an agent's engines
            // along with it.
            agents.get(deleted.agentId).engines.remove(engineId);

            int stubCount = 0;
            if (deleted.deployment.isPresent()) {
                for (StubInstance instance : deleted.deployment.get().stubInstances) {
                    stubCount++;
                    stubs.remove(instance.id);
                }
            }

            // An engine without a deployment is logged with a count of zero.
            logger.info(writeMarker, "Engine deleted: {} along with {} instance(s)", deleted, stubCount);
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onEngineDeleted(deleted);

        return deleted;
    }

    /**
     * Attaches a deployment to an engine that has none. The rule that a non-existing engine only
     * takes a REQUESTED deployment applies to the command's state here as well.
     */
    public Deployment createDeployment(final String engineId, final CreateDeploymentCommand cmd) {
        Deployment created;
        writeLock.lock();
        try {
            Preconditions.checkState(engines.containsKey(engineId), "Engine " + engineId + " does not exist");
            // An engine holds at most one deployment, so replacing one requires deleteDeployment
            // first.
            Preconditions.checkState(engines.get(engineId).deployment == null, "Engine " + engineId + " has a deployment");
            if (!engines.get(engineId).exists && cmd.state != DeploymentState.REQUESTED) {
                throw new IllegalArgumentException("Deployment must be requested when engine does not exist");
            }

            String agentId = engines.get(engineId).agentId;

            DeploymentRecord deployment = createDeploymentRecord(cmd);

            int stubCount = 0;
            // Instances are stored before the deployment is attached; their agent id comes from
            // the engine, and the deployment id from the command.
            for (CreateStubInstanceCommand stubInstance : cmd.stubInstances) {
                stubCount++;
                String instanceId = stubInstance.instanceId;
                Preconditions.checkState(!stubs.containsKey(instanceId), "Instance already exists: " + instanceId);
                stubs.put(instanceId, createStubInstanceRecord(agentId, engineId, cmd.id, stubInstance));
                deployment.stubInstances.add(instanceId);
            }

            // Attaching the deployment and mapping its id come last, after every instance check
            // has passed.
            engines.get(engineId).deployment = deployment;
            engineIdByDeploymentId.put(deployment.id, engineId);

            // The deployment snapshot is cut from a full engine read, since readEngine is where
            // deployment snapshots are built.
            created = readEngine(engineId).deployment.get();

            logger.info(writeMarker, "Deployment created: {} with {} instance(s)", created, stubCount);
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onDeploymentCreated(created);

        return created;
    }

    /**
     * Finds the engine through the deployment map, applies state, error and expiry changes, and
     * pushes failure and error down to the deployment's instances. Listeners are told even when
     * nothing changed; only the log line depends on anyChange.
     */
    public Deployment updateDeployment(final UpdateDeploymentCommand cmd) {
        Deployment updated;
        Deployment preUpdate;
        writeLock.lock();
        try {
            String engineId = engineIdByDeploymentId.get(cmd.deploymentId);
            if (engineId == null) {
                throw new IllegalArgumentException("Deployment " + cmd.deploymentId + " does not exist");
            }

            DeploymentRecord deployment = engines.get(engineId).deployment;

            preUpdate = readEngine(engineId).deployment.get();

            boolean anyChange = false;

            // State arrives as a plain value where null means leave unchanged. Moving to FAILED
            // marks every instance of the deployment FAILED too, whatever its own state.
            if (cmd.state != null && deployment.state != cmd.state) {
                anyChange = true;
                deployment.state = cmd.state;
                if (deployment.state == DeploymentState.FAILED) {
                    for (String instanceId : deployment.stubInstances) {
                        StubInstanceRecord instance = stubs.get(instanceId);
                        instance.state = StubInstanceState.FAILED;
                    }
                }
            }
            if (hasChange(cmd.error, deployment.error)) {
                anyChange = true;
                deployment.error = cmd.error.get();
                // The deployment error is copied only into instances that have no error of their
                // own. Example: instance a has no error and b has error X; a new deployment error
                // Y gives a=Y while b stays X.
                for (String instanceId : deployment.stubInstances) {
                    StubInstanceRecord instance = stubs.get(instanceId);
                    if (instance.error == null) {
                        instance.error = deployment.error;
                    }
                }
            }
            if (hasChange(cmd.expiresAt, deployment.expiresAt)) {
                anyChange = true;
                deployment.expiresAt = cmd.expiresAt.get();
            }
            // Applied after expiresAt, so a command that both sets and resets leaves expiresAt
            // null. Resetting a value that is already null is not a change.
            if (cmd.resetExpiresAt && deployment.expiresAt != null) {
                anyChange = true;
                deployment.expiresAt = null;
            }

            updated = readEngine(engineId).deployment.get();

            if (anyChange) {
                logger.info(writeMarker, "Deployment updated: {}", new AgentStoreListener.DeploymentUpdate(preUpdate, updated));
            }
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onDeploymentUpdated(new AgentStoreListener.DeploymentUpdate(preUpdate, updated));

        return updated;
    }

    /**
     * Detaches the deployment from its engine, drops its id mapping and removes its instances; the
     * engine itself stays.
     */
    public Deployment deleteDeployment(final String deploymentId) {
        Deployment deleted;
        writeLock.lock();
        try {
            String engineId = engineIdByDeploymentId.get(deploymentId);
            if (engineId == null) {
                throw new IllegalArgumentException("Deployment " + deploymentId + " does not exist");
            }

            // The snapshot is taken first because its instance list drives the removals below.
            deleted = readEngine(engineId).deployment.get();

            EngineRecord engine = engines.get(engineId);
            engine.deployment = null;
            engineIdByDeploymentId.remove(deploymentId);

            int stubCount = 0;
            for (StubInstance instance : deleted.stubInstances) {
                stubCount++;
                stubs.remove(instance.id);
            }

            logger.info("Deployment deleted: {} along with {} instance(s)", deleted, stubCount);
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onDeploymentDeleted(deleted);

        return deleted;
    }

    /**
     * Adds one instance to the deployment currently on the engine. The given deployment id must
     * match that deployment, so an instance cannot be attached to a deployment that has since been
     * replaced.
     */
    public StubInstance createStubInstance(final String engineId, final String deploymentId, final CreateStubInstanceCommand cmd) {
        StubInstance created;
        writeLock.lock();
        try {
            Preconditions.checkState(engines.containsKey(engineId), "Engine " + engineId + " does not exist: ");
            Preconditions.checkState(engines.get(engineId).deployment != null, "Engine " + engineId + " has no deployment");
            Preconditions.checkState(engines.get(engineId).deployment.id.equals(deploymentId), "Engine " + engineId + " has another deployment: " + engines.get(engineId).deployment.id
                + " (given: " + deploymentId + ")");
            Preconditions.checkState(!stubs.containsKey(cmd.instanceId), "Instance " + cmd.instanceId + " already exists");

            String agentId = engines.get(engineId).agentId;
            // The agent id is taken from the engine, not from the command.
            StubInstanceRecord stubInstance = createStubInstanceRecord(agentId, engineId, deploymentId, cmd);

            engines.get(engineId).deployment.stubInstances.add(cmd.instanceId);
            stubs.put(cmd.instanceId, stubInstance);

            created = readStubInstance(cmd.instanceId);

            logger.info("Stub Instance created: {}", created);
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onStubInstanceCreated(created);

        return created;
    }

    public StubInstance updateStubInstance(final UpdateStubInstanceCommand cmd) {
        StubInstance updated;
        StubInstance preUpdate;
        boolean anyChange = false;
        writeLock.lock();
        try {
            Preconditions.checkState(stubs.containsKey(cmd.instanceId), "Stub Instance does not exist: " + cmd.instanceId);

            StubInstanceRecord stubInstanceRecord = stubs.get(cmd.instanceId);

            // Validates the state the instance will have after this update: the command's state if
            // given, otherwise the stored one. RUNNING, STOPPING and COMPLETE need a remote task
            // id, either already stored or in this command; REQUESTED, FAILED and CANCELLED need
            // none. Example: a stored REQUESTED instance with no remote id and a command setting
            // RUNNING without one throws before anything is written.
            switch (Optional.fromNullable(cmd.state).or(stubInstanceRecord.state)) {
                case RUNNING:
                case STOPPING:
                case COMPLETE:
                    if (cmd.remoteTaskId == null && stubInstanceRecord.remoteTaskId == null) {
                        throw new IllegalArgumentException("Remote id can not be null when running/stopping/complete");
                    }
                    // fall through
                case REQUESTED:
                case FAILED:
                case CANCELLED:
                    break;
                default:
                    // Any other enum constant is refused.
                    throw new IllegalStateException("Unknown state: " + cmd.state);
            }

            // Taken after validation, so a rejected command neither changes the record nor
            // produces a snapshot.
            preUpdate = readStubInstance(cmd.instanceId);

            if (cmd.state != null && stubInstanceRecord.state != cmd.state) {
                anyChange = true;
                stubInstanceRecord.state = cmd.state;
            }
            if (hasChange(cmd.stubId, stubInstanceRecord.stubRequestId)) {
                anyChange = true;
                stubInstanceRecord.stubRequestId = cmd.stubId.get();
            }
            // Like state, the remote id is a nullable value where null means unchanged, so this
            // path can set or replace it but not clear it.
            if (cmd.remoteTaskId != null && !cmd.remoteTaskId.equals(stubInstanceRecord.remoteTaskId)) {
                anyChange = true;
                stubInstanceRecord.remoteTaskId = cmd.remoteTaskId;
            }
            // The count only ever grows: a lower or equal value is ignored. Raising it does not
            // set anyChange, which here decides only the log line, since listeners are called
            // regardless.
            if (cmd.invocationCount != null && cmd.invocationCount > stubInstanceRecord.invocationCount) {
                stubInstanceRecord.invocationCount = cmd.invocationCount;
            }
            if (hasChange(cmd.error, stubInstanceRecord.error)) {
                anyChange = true;
                stubInstanceRecord.error = cmd.error.get();
            }
            // A requested value is a pending change. When the reported actual value later matches
            // it, the request is cleared.
            if (hasChange(cmd.requestedResponseTimeDistribution, stubInstanceRecord.requestedResponseTimeDistribution)) {
                anyChange = true;
                stubInstanceRecord.requestedResponseTimeDistribution = cmd.requestedResponseTimeDistribution.get();
            }
            if (hasChange(cmd.responseTimeDistribution, stubInstanceRecord.responseTimeDistribution)) {
                anyChange = true;
                stubInstanceRecord.responseTimeDistribution = cmd.responseTimeDistribution.get();
                // Example: requested D, actual C. An update reporting actual D stores D and clears
                // the request to null.
                if (stubInstanceRecord.responseTimeDistribution.equals(stubInstanceRecord.requestedResponseTimeDistribution)) {
                    stubInstanceRecord.requestedResponseTimeDistribution = null;
                }
            }
            if (hasChange(cmd.requestedLogLevel, stubInstanceRecord.requestedLogLevel)) {
                anyChange = true;
                stubInstanceRecord.requestedLogLevel = cmd.requestedLogLevel.get();
            }
            if (hasChange(cmd.logLevel, stubInstanceRecord.logLevel)) {
                anyChange = true;
                stubInstanceRecord.logLevel = cmd.logLevel.get();
                if (stubInstanceRecord.logLevel.equals(stubInstanceRecord.requestedLogLevel)) {
                    stubInstanceRecord.requestedLogLevel = null;
                }
            }

            // The requested map is replaced as a whole.
            if (hasChange(cmd.requestedInputs, stubInstanceRecord.requestedInputs)) {
                anyChange = true;
                stubInstanceRecord.requestedInputs = cmd.requestedInputs.get();
            }
            // Reported inputs merge into the stored map instead of replacing it, so keys absent
            // from the command keep their old values. The pending request clears only when the
            // merged map equals it exactly.
            if (hasChange(cmd.inputs, stubInstanceRecord.inputs)) {
                anyChange = true;
                stubInstanceRecord.inputs.putAll(cmd.inputs.get());
                if (stubInstanceRecord.inputs.equals(stubInstanceRecord.requestedInputs)) {
                    stubInstanceRecord.requestedInputs = null;
                }
            }

            updated = readStubInstance(cmd.instanceId);
        } finally {
            this.writeLock.unlock();
        }

        // Built and logged after unlock. Listeners receive it on every successful call, changed or
        // not.
        AgentStoreListener.StubInstanceUpdate siu = new AgentStoreListener.StubInstanceUpdate(preUpdate, updated);
        if (anyChange) {
            logger.info("Stub Instance updated: {}", siu);
        }

        this.listeners.onStubInstanceUpdated(siu);

        return updated;
    }

    /**
     * An absent Optional means the command carries no value, so it is never a change. A present
     * value is compared with equals, which makes a present value against a stored null count as a
     * change. A Guava Optional cannot hold null, so this path can never reset a field to null.
     */
    private static <T> boolean hasChange(final Optional<T> optional, final T existingValue) {
        if (!optional.isPresent()) {
            return false;
        } else {
            return !optional.get().equals(existingValue);
        }
    }

    /**
     * Removes one instance and takes its id out of the deployment on its engine, which must still
     * be holding the deployment the instance belongs to.
     */
    public StubInstance deleteStubInstance(final String stubInstanceId) {
        StubInstance deleted;
        writeLock.lock();
        try {
            Preconditions.checkState(stubs.containsKey(stubInstanceId), "Instance " + stubInstanceId + " does not exist");

            deleted = readStubInstance(stubInstanceId);

            StubInstanceRecord record = stubs.remove(stubInstanceId);
            engines.get(record.engineId).deployment.stubInstances.remove(stubInstanceId);

            logger.info("Stub Instance deleted: {}", deleted);
        } finally {
            this.writeLock.unlock();
        }

        this.listeners.onStubInstanceDeleted(deleted);

        return deleted;
    }

    /**
     * Returns null for an unknown id. Otherwise it builds a fresh snapshot with each engine
     * rebuilt through readEngine. Processor count, free memory and load average are passed to the
     * builder only when set and left unset otherwise.
     */
    public Agent readAgent(final String agentId) {
        readLock.lock();
        try {
            AgentRecord record = agents.get(agentId);

            if (record == null) {
                return null;
            }

            Agent.Builder agent = Agent.builder();
            agent.agentId(agentId);
            agent.state(record.state);
            agent.revision(record.revision);
            agent.hostAndPort(record.hostAndPort);
            agent.version(record.version);
            agent.configurationLocation(record.configurationLocation);
            agent.configurationMetadata(record.configurationMetadata);
            agent.capabilities(record.capabilities);
            agent.tags(record.tags);
            agent.registration(record.registration);
            agent.identifierName(record.identifierName);
            agent.maxEngineCount(record.maxEngineCount);
            agent.osName(record.osName);
            agent.osVersion(record.osVersion);
            agent.architecture(record.architecture);

            if (record.processorCount != null) {
                agent.processorCount(record.processorCount);
            }
            if (record.freeMemory != null) {
                agent.freeMemory(record.freeMemory);
            }
            if (record.loadAverage != null) {
                agent.loadAverage(record.loadAverage);
            }
            agent.lastPollTimestamp(record.lastPollTimestamp);

            // Engine order follows the agent's hash set, not creation order.
            for (String engineId : record.engines) {
                agent.engines().add(readEngine(engineId));
            }

            return agent.build();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Holding the read lock across the loop gives one consistent view of all requested agents;
     * each readAgent call takes that lock again reentrantly.
     */
    public Set<? extends Agent> readAgents(final Collection<? extends String> agentIds) {
        ImmutableSet.Builder<Agent> builder = ImmutableSet.builder();

        readLock.lock();
        try {
            for (String agentId : agentIds) {
                builder.add(readAgent(agentId));
            }
        } finally {
            this.readLock.unlock();
        }

        return builder.build();
    }

    public Set<? extends Agent> readAgents() {
        readLock.lock();
        try {
            // The key set is read under the lock, and readAgents takes the lock again reentrantly.
            return readAgents(agents.keySet());
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Builds the engine snapshot and, if the engine has a deployment, the deployment with its
     * project and all its instances. The project is built once and shared by every instance
     * snapshot of that deployment.
     */
    public Engine readEngine(final String engineId) {
        readLock.lock();
        try {
            EngineRecord record = engines.get(engineId);

            if (record == null) {
                return null;
            }

            Engine.Builder engine = Engine.builder();
            engine.agentId(record.agentId);
            engine.engineId(engineId);
            engine.processId(record.processId);
            engine.memoryUsage(record.memoryUsage);
            engine.name(record.name);
            engine.exists(record.exists);
            engine.projectDirectory(record.projectDirectory);
            engine.logsDirectory(record.logsDirectory);
            engine.previousDeploymentId(record.previousDeploymentId);

            if (record.deployment != null) {
                Deployment.Builder deployment = Deployment.builder();
                deployment.agentId(record.agentId);
                deployment.engineId(engineId);
                deployment.deploymentId(record.deployment.id);
                deployment.state(record.deployment.state);
                deployment.error(record.deployment.error);
                deployment.expiresAt(record.deployment.expiresAt);
                deployment.securityToken(record.deployment.securityToken);

                DeployableProject project = buildDeployableProject(record);
                deployment.project(project);

                for (String stubInstanceId : record.deployment.stubInstances) {
                    // Every removal path that drops an instance record also drops its id from this
                    // set or the whole deployment, so each id here finds a record.
                    StubInstanceRecord instanceRecord = stubs.get(stubInstanceId);
                    deployment.stubInstances().add(buildStubInstance(stubInstanceId, instanceRecord, project));
                }

                engine.deployment(deployment.build());
            }

            return engine.build();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Snapshots every stored engine under one read lock, so all of them reflect the same moment.
     */
    public Set<? extends Engine> readEngines() {
        ImmutableSet.Builder<Engine> builder = ImmutableSet.builder();

        readLock.lock();
        try {
            for (String engineId : engines.keySet()) {
                builder.add(readEngine(engineId));
            }
        } finally {
            this.readLock.unlock();
        }

        return builder.build();
    }

    /**
     * Returns null for an unknown id. The project is rebuilt from the owning engine's deployment,
     * which must still be present.
     */
    public StubInstance readStubInstance(final String stubInstanceId) {
        readLock.lock();
        try {
            StubInstanceRecord record = stubs.get(stubInstanceId);
            if (record == null) {
                return null;
            }
            DeployableProject project = buildDeployableProject(engines.get(record.engineId));
            return buildStubInstance(stubInstanceId, record, project);
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Unknown ids are skipped instead of failing the call. Projects are cached per engine id for
     * this call, so ten instances on one engine build the project once rather than ten times.
     */
    public Set<StubInstance> readStubInstances(final Collection<String> stubInstanceIds) {
        readLock.lock();
        try {
            Map<String, DeployableProject> projects = new HashMap<>();
            ImmutableSet.Builder<StubInstance> instances = ImmutableSet.builder();
            for (String stubInstanceId : stubInstanceIds) {
                StubInstanceRecord record = stubs.get(stubInstanceId);
                if (record == null) {
                    continue;
                }
                DeployableProject project;
                if ((project = projects.get(record.engineId)) == null) {
                    project = buildDeployableProject(engines.get(record.engineId));
                    projects.put(record.engineId, project);
                }
                instances.add(buildStubInstance(stubInstanceId, record, project));
            }

            return instances.build();
        } finally {
            this.readLock.unlock();
        }
    }

    public void addListener(final AgentStoreListener listener) {
        this.listeners.addListener(listener);
    }

    public void removeListener(final AgentStoreListener listener) {
        this.listeners.removeListener(listener);
    }

    /**
     * Rebuilds the project from the flattened fields of the engine's deployment, so the caller
     * must pass an engine whose deployment is non-null. The version string is parsed back with
     * Version.from, and a database descriptor is built only when the deployment overrode the
     * database.
     */
    private static DeployableProject buildDeployableProject(final EngineRecord record) {
        DeployableProject.Builder project = DeployableProject.builder();
        project.dedicated(record.deployment.dedicated);
        project.jvmArgs(record.deployment.jvmArguments);

        ProjectArtifact.Builder artifact = ProjectArtifact.builder();
        artifact.domainId(record.deployment.domainId);
        artifact.version(Version.from(record.deployment.version));
        artifact.environment(record.deployment.environment);
        artifact.type(record.deployment.type);
        artifact.artifactId(record.deployment.artifactId);
        project.artifact(artifact.build());

        project.dedicated(record.deployment.dedicated);

        if (record.deployment.databaseOverridden) {
            DatabaseDescriptor.Builder descriptor = DatabaseDescriptor.builder();
            descriptor.driver(record.deployment.databaseDriver);
            descriptor.url(record.deployment.databaseUrl);
            descriptor.user(record.deployment.databaseUser);
            descriptor.password(record.deployment.databasePassword);
            project.databaseDescriptor(descriptor.build());
        }

        project.environmentTags(record.deployment.environmentTags);

        return project.build();
    }

    /**
     * Copies one record into a snapshot and attaches the project supplied by the caller rather
     * than building one, which lets callers share a project across instances.
     */
    private static StubInstance buildStubInstance(final String id, final StubInstanceRecord record, final DeployableProject project) {
        StubInstance.Builder instance = StubInstance.builder();

        instance.instanceId(id);
        instance.agentId(record.agentId);
        instance.engineId(record.engineId);
        instance.deploymentId(record.deploymentId);
        instance.project(project);

        instance.groupId(record.groupId);
        instance.stubDefinitionId(record.stubDefinitionId);
        instance.stubRequestId(record.stubRequestId);
        instance.managedStubId(record.managedStubId);

        instance.state(record.state);
        instance.remoteTaskId(record.remoteTaskId);
        instance.logLevel(record.logLevel);
        instance.requestedLogLevel(record.requestedLogLevel);
        instance.workerThreadCount(record.workerThreadCount);
        instance.disablePerformanceOptimisations(record.disablePerformanceOptimisations);
        instance.responseTimeDistribution(record.responseTimeDistribution);
        instance.requestedResponseTimeDistibution(record.requestedResponseTimeDistribution);

        instance.inputs(record.inputs);
        instance.requestedInputs(record.requestedInputs);
        instance.passthroughEvents(record.passthroughEvents);

        instance.invocationCount(record.invocationCount);

        instance.error(record.error);

        return instance.build();
    }

    /**
     * Flattens the command's project into plain fields on the record. The artifact version becomes
     * a dot-separated string and stays null when the artifact has none. JVM arguments and
     * environment tags are copied into the record's own collections.
     */
    private static DeploymentRecord createDeploymentRecord(final CreateDeploymentCommand cmd) {
        DeploymentRecord deployment = new DeploymentRecord();
        deployment.id = cmd.id;
        deployment.state = cmd.state;
        deployment.securityToken = cmd.securityToken;
        // An absent expiry leaves expiresAt null.
        if (cmd.expiresAt.isPresent()) {
            deployment.expiresAt = cmd.expiresAt.get();
        }
        DeployableProject deployableProject = cmd.project;

        deployment.domainId = deployableProject.artifact.domainId;
        deployment.environment = deployableProject.artifact.environment;
        deployment.type = deployableProject.artifact.type;
        deployment.artifactId = deployableProject.artifact.artifactId;
        if (deployableProject.artifact.version != null) {
            deployment.version = deployableProject.artifact.version.toDotSeparatedString();
        }

        deployment.dedicated = deployableProject.dedicated;
        deployment.jvmArguments.addAll(deployableProject.jvmArgs);

        // Without a descriptor, databaseOverridden stays false and the database fields stay null.
        if (deployableProject.databaseDescriptor.isPresent()) {
            DatabaseDescriptor descriptor = deployableProject.databaseDescriptor.get();
            deployment.databaseOverridden = true;
            deployment.databaseDriver = descriptor.driver;
            deployment.databaseUrl = descriptor.url;
            deployment.databaseUser = descriptor.user;
            deployment.databasePassword = descriptor.password;
        }

        deployment.environmentTags.putAll(deployableProject.environmentTags);

        return deployment;
    }

    /**
     * Creates an instance record owned by the given agent, engine and deployment. The requested
     * values and the error start out null.
     */
    private static StubInstanceRecord createStubInstanceRecord(
        final String agentId, final String engineId, final String deploymentId, final CreateStubInstanceCommand cmd) {
        StubInstanceRecord stubInstance = new StubInstanceRecord();
        stubInstance.agentId = agentId;
        stubInstance.engineId = engineId;
        stubInstance.deploymentId = deploymentId;
        stubInstance.groupId = cmd.groupId;
        stubInstance.stubDefinitionId = cmd.stubDefinitionId;
        stubInstance.stubRequestId = cmd.stubRequestId;
        stubInstance.managedStubId = cmd.managedStubId.orNull();
        stubInstance.state = cmd.state;
        stubInstance.remoteTaskId = cmd.remoteTaskId;
        stubInstance.logLevel = cmd.logLevel;

        stubInstance.workerThreadCount = cmd.workerThreadCount.orNull();
        stubInstance.disablePerformanceOptimisations = cmd.disablePerformanceOptimisations.orNull();
        stubInstance.responseTimeDistribution = cmd.responseTimeDistribution.orNull();

        // Empty Optionals among the inputs become null entries, which the record's HashMap
        // accepts.
        for (Map.Entry<String, Optional<String>> input : cmd.inputs.entrySet()) {
            stubInstance.inputs.put(input.getKey(), input.getValue().orNull());
        }

        stubInstance.invocationCount = cmd.invocationCount;

        stubInstance.passthroughEvents.addAll(cmd.passthroughEvents);
        return stubInstance;
    }

    /**
     * Mutable state of one agent. Its engine ids link to records in the engines map.
     */
    private static class AgentRecord {
        private Object revision;
        private AgentState state;
        private HostAndPort hostAndPort;
        private String version;
        private String configurationLocation;
        private final Map<String, String> configurationMetadata = new LinkedHashMap<>();
        private final Set<String> capabilities = new LinkedHashSet<>();
        private final Set<String> tags = new LinkedHashSet<>();
        private final Set<AgentRegistration> registration = new LinkedHashSet<>();
        private String identifierName;
        private Integer maxEngineCount;
        private String osName;
        private String osVersion;
        private String architecture;
        private Integer processorCount;
        private Long freeMemory;
        private Double loadAverage;
        private Long lastPollTimestamp;
        /**
         * Ids of this agent's engines, kept in step with the engines map by createAgent,
         * createEngine and deleteEngine.
         */
        private final Set<String> engines = Sets.newHashSet();
    }

    /**
     * deployment is null when the engine has none; createDeployment and deleteDeployment switch
     * between the two states.
     */
    private static class EngineRecord {
        private String agentId;
        private String processId;
        private Long memoryUsage;
        private String name;
        private boolean exists;
        private String projectDirectory;
        private String logsDirectory;
        private String previousDeploymentId;
        private DeploymentRecord deployment;
    }

    /**
     * Project fields are stored flattened and reassembled by buildDeployableProject on each read.
     */
    private static class DeploymentRecord {
        private String id;
        private DeploymentState state;
        private ProjectType type;
        private String securityToken;
        private String artifactId;
        private String version;
        private Long domainId;
        private String environment;
        private boolean dedicated;
        private final List<String> jvmArguments = Lists.newArrayList();
        private final Map<String, String> environmentTags = Maps.newLinkedHashMap();
        private boolean databaseOverridden;
        private String databaseDriver;
        private String databaseUrl;
        private String databaseUser;
        private String databasePassword;
        /**
         * Ids of this deployment's instances, held in a hash set, so their order is not kept.
         */
        private final Set<String> stubInstances = Sets.newHashSet();
        private String error;
        private Long expiresAt;
    }

    /**
     * Owner ids are set once at creation and let reads and deletes reach the engine without a
     * search.
     */
    private static class StubInstanceRecord {
        private String agentId;
        private String engineId;
        private String deploymentId;

        private String groupId;
        private String stubDefinitionId;
        private String stubRequestId;
        private String managedStubId;
        private StubInstanceState state;
        private Integer remoteTaskId;
        private StubInstance.LogLevel logLevel;
        private StubInstance.LogLevel requestedLogLevel;
        private StubInstance.ResponseTimeDistribution responseTimeDistribution;
        private StubInstance.ResponseTimeDistribution requestedResponseTimeDistribution;
        private Integer workerThreadCount;
        private Boolean disablePerformanceOptimisations;
        private final Map<String, String> inputs = new HashMap<>();
        /**
         * Unlike inputs, this field is not final: updates replace the map, and clearing a
         * fulfilled request sets it to null.
         */
        private Map<String, String> requestedInputs = new HashMap<>();
        private final List<WireEvent> passthroughEvents = new ArrayList<>();
        /**
         * Only updateStubInstance changes it after creation, and only ever upward.
         */
        private int invocationCount;

        private String error;
    }
}
