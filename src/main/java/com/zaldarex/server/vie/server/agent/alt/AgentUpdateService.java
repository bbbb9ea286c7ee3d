/*
 * Reconciles the status reports that agents send with the agents, engines, deployments and stub
 * instances held in an InMemoryAgentStore, issuing create, update and delete commands so the store
 * matches what each agent says it runs. registerAgent picks or reuses an agent id and builds the
 * agent with its engines. updateAgent reconciles engines and deployments on each poll, and the
 * public updateEngine reconciles deployment state and stub instances from task metrics. Apart from
 * the last-heard times, the lookup tables these methods read are written only by the
 * AgentStoreObserver listener, which seeds them from the store and then follows its callbacks. An
 * optional AgentActivityUpdater uses a TaskScheduler to mark an agent INACTIVE and then LOST when
 * its poll timestamp stops changing.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.google.common.net.HostAndPort;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Project;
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
import com.zaldarex.server.vie.server.agent.api.GwtModel;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Capabilities;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.InstanceError;
import com.zaldarex.vie.comms1.agent.Metric;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;
import com.zaldarex.vie.comms1.agent.SystemStats;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.TaskScheduler;

public class AgentUpdateService {
    private static final Logger logger = LoggerFactory.getLogger(AgentUpdateService.class);
    private final InMemoryAgentStore agentStore;
    private final DomainReadService domainReadService;
    /**
     * Maps (agent id, engine id) to the id of the deployment on that engine, so at most one
     * deployment per engine is tracked; a later put for the same cell replaces the earlier one.
     */
    private final Table<String, String, String> deploymentIdsByEngine = HashBasedTable.create();
    /**
     * Maps (agent id, engine name) to engine id; agent reports identify engines by name, so this
     * is how a reported Instance or EngineInstanceStatus finds its engine.
     */
    private final Table<String, String, String> engineIdsByName = HashBasedTable.create();
    /**
     * Re-registration fingerprint per agent id; its key set is also what updateAgent uses to
     * decide whether an agent is already registered.
     */
    private final Map<String, AgentMatchCriteria> knownAgents = new HashMap<>();
    /**
     * Agent id to the ids of engines whose exists flag is false; such engines are spared deletion
     * when a report omits them, and are flipped to existing when a report names them.
     */
    private final Multimap<String, String> pendingEngines = HashMultimap.create();
    private final Map<String, DeploymentState> deploymentStates = new HashMap<>();
    private final Map<String, Version> deploymentVersions = new HashMap<>();
    /**
     * Deployment id to the ids of its stub instances; updateStubs treats any of these ids that a
     * status omits as a candidate for deletion.
     */
    private final Multimap<String, String> knownStubInstances = HashMultimap.create();
    private final Map<String, StubInstanceState> stubStates = new HashMap<>();
    /**
     * Engine id to the engine's previousDeploymentId, a deployment UUID the agent reported that
     * was not adopted, so later reports of that same UUID are not acted on again.
     */
    private final Map<String, String> oldDeployments = new HashMap<>();
    private final ActivityLogService agentLogService;
    private final ProjectReadService projectReadService;
    /**
     * Deployment id to the wall-clock millis of the latest engine status for its engine; unlike
     * the other tables it is written by updateEngine rather than by the listener.
     */
    private final Map<String, Long> deploymentsLastHeardFrom = new ConcurrentHashMap<>();

    /**
     * The observer's constructor reads the store at once, which works because the field
     * initialisers have already run before this body. With a null scheduler no
     * AgentActivityUpdater is attached, so nothing here ever moves an agent to INACTIVE or LOST.
     */
    public AgentUpdateService(final InMemoryAgentStore agentStore, final DomainReadService domainReadService,
            final TaskScheduler scheduler, final ActivityLogService agentLogService,
            final ProjectReadService projectReadService) {
        this.agentStore = agentStore;
        this.domainReadService = domainReadService;
        this.agentLogService = agentLogService;
        this.projectReadService = projectReadService;
        agentStore.addListener(new AgentStoreObserver());
        if (scheduler != null) {
            agentStore.addListener(new AgentActivityUpdater(agentStore, scheduler));
        }
    }

    /**
     * Picks the agent id and creates the agent with its engines, returning the id the agent must
     * use from now on. A free preferredId is taken as is. One held by an agent with equal
     * AgentMatchCriteria is treated as a restart and handled as a plain updateAgent. One held by a
     * different agent falls back to a fresh random UUID. A named domain that DomainReadService
     * cannot find makes parseRegistration throw CommandRejectedException before anything is
     * created.
     */
    public String registerAgent(final AgentStatus status, final String preferredId) {
        String agentId;
        if (preferredId != null) {
            AgentMatchCriteria existing = knownAgents.get(preferredId);
            if (existing == null) {
                agentId = preferredId;
                logger.info("Registering agent {} (as preferred)", agentId);
            } else {
                // Building the criteria runs parseRegistration, so this comparison can throw for
                // an unknown domain too. This branch needs the id to be in knownAgents, so the
                // updateAgent call below never loops back into registration.
                if (existing.equals(new AgentMatchCriteria(status))) {
                    String reregisteredId = preferredId;
                    logger.info("Re-registering agent {}", reregisteredId);
                    updateAgent(reregisteredId, status);
                    return reregisteredId;
                } else {
                    agentId = UUID.randomUUID().toString();
                    logger.info("Rejecting re-registration of agent {}. Registering as {}", preferredId, agentId);
                }
            }
        } else {
            agentId = UUID.randomUUID().toString();
            logger.info("Registering agent {}", agentId);
        }

        CreateAgentCommand.Builder newAgent = CreateAgentCommand.builder(agentId);
        newAgent.state(AgentState.ACTIVE);
        if (status.getAgentTags() != null) {
            newAgent.tags(status.getAgentTags());
        }
        // An agent that lists no capabilities, or an empty set, is given Capabilities.CORE.
        if (status.getCapabilities() == null || status.getCapabilities().isEmpty()) {
            newAgent.capabilities(Capabilities.CORE);
        } else {
            newAgent.capabilities(status.getCapabilities());
        }
        newAgent.configurationLocation(status.getConfigurationLocation());
        for (Map.Entry<String, String> entry : status.getConfigurationMetadata()) {
            newAgent.configurationMetadata(entry.getKey(), entry.getValue());
        }
        newAgent.registration(parseRegistration(status));
        if (status.getHost() != null) {
            newAgent.hostAndPort(HostAndPort.fromParts(status.getHost(), status.getHttpPort()));
        }
        newAgent.identifierName(status.getIdentifierName());
        // A missing agent version is stored as the literal Unknown.
        newAgent.version(Optional.fromNullable(status.getVersion()).or("Unknown"));
        SystemStats system = status.getSystemStats();
        if (system != null) {
            newAgent.architecture(system.getArchitecture());
            newAgent.osName(system.getOsName());
            newAgent.osVersion(system.getOsVersion());
            newAgent.processorCount(system.getProcessors());
        }
        // Every reported Instance becomes an engine flagged as existing. Only an instance with a
        // UUID whose deployed domain resolves gets a deployment, created CLOSED with the reported
        // artifact, version, dedicated flag and JVM options. An unresolved domain leaves the
        // engine without a deployment and raises no error.
        for (Instance instance : status.getInstances()) {
            CreateEngineCommand.Builder newEngine = CreateEngineCommand.builder();
            newEngine.name(instance.getName());
            newEngine.exists(true);
            if (instance.getUuid() != null) {
                DeployedProject deployed = instance.getDeployedProject();
                Domain domain = domainReadService.findDomainByName(deployed.getDomain());
                if (domain != null) {
                    CreateDeploymentCommand.Builder newDeployment = CreateDeploymentCommand
                            .builder(instance.getUuid());
                    DeployableProject.Builder project = DeployableProject.builder();
                    project.artifact(ProjectArtifact.builder().domainId(domain.id).environment(deployed.getEnvironment())
                            .artifactId(deployed.getDeployString()).type(ProjectType.VIRTUALIZATION)
                            .version(Version.from(deployed.getVersion())).build());
                    project.dedicated(deployed.isDedicatedDeployment());
                    project.jvmArgs(deployed.getDeploymentJvmOptions());
                    newDeployment.project(project.build());
                    newDeployment.state(DeploymentState.CLOSED);
                    newEngine.deployment(newDeployment.build());
                }
            }
            newAgent.engines(newEngine.build());
        }
        agentStore.createAgent(newAgent.build());
        return agentId;
    }

    /**
     * Handles one poll. It makes sure the agent exists, reconciles each reported engine and its
     * deployment against the tables, deletes engines the agent no longer lists, and finally writes
     * the agent as ACTIVE with a fresh lastPollTimestamp and system stats. An unknown agentId is
     * first registered under that same id.
     */
    public void updateAgent(final String agentId, final AgentStatus status) {
        logger.debug("Agent update received: {}", status);
        if (!knownAgents.containsKey(agentId)) {
            String updatedId = registerAgent(status, agentId);
            if (!updatedId.equals(agentId)) {
                throw new IllegalStateException(
                        "The agent id specified is taken and the status is not a match for reregistration");
            }
        }

        // Built first but applied last, after all engine and deployment commands; its
        // lastPollTimestamp change is what AgentActivityUpdater watches to restart the inactivity
        // timer.
        UpdateAgentCommand.Builder update = UpdateAgentCommand.builder(agentId);
        update.state(AgentState.ACTIVE);
        update.lastPollTimestamp(System.currentTimeMillis());
        SystemStats system = status.getSystemStats();
        if (system != null) {
            update.freeMemory(system.getFreeMemory());
            update.loadAverage(system.getLoadAverage());
            update.architecture(system.getArchitecture());
            update.osName(system.getOsName());
            update.osVersion(system.getOsVersion());
            update.processorCount(system.getProcessors());
        }

        // Copy of the engine ids the tables hold for this agent. Each reported engine is removed,
        // so whatever is left at the end was not mentioned; copying keeps these removals away from
        // the table's live row view.
        Set<String> notInUpdate = new HashSet<>(engineIdsByName.row(agentId).values());

        for (Instance instance : status.getInstances()) {
            String engineName = instance.getName();
            String engineId = engineIdsByName.get(agentId, engineName);
            if (engineId == null) {
                logger.info("Creating engine \"{}\" because agent {} listed it", engineName, agentId);
                CreateEngineCommand.Builder cmd = CreateEngineCommand.builder();
                cmd.name(engineName);
                cmd.exists(true);
                // A newly seen engine name is created on the spot as existing, and its id is taken
                // from the returned engine rather than from engineIdsByName.
                engineId = agentStore.createEngine(agentId, cmd.build()).id;
            }
            // Null when the tables hold no deployment for this engine, which includes an engine
            // created just above.
            String deploymentId = deploymentIdsByEngine.get(agentId, engineId);

            notInUpdate.remove(engineId);

            // Being listed proves the engine exists, so a pending one is flipped to exists=true.
            if (pendingEngines.containsEntry(agentId, engineId)) {
                logger.info("Updating engine {} because agent {} listed it", engineId, agentId);
                updatePendingEngine(engineId);
            }

            // previousDeploymentId is kept only while the agent keeps reporting that same UUID.
            // Example: previous is X; a report of Y, or of no UUID, clears it, while a report of X
            // leaves it in place.
            String oldDeployment = oldDeployments.get(engineId);
            if ((oldDeployment != null) && !oldDeployment.equals(instance.getUuid())) {
                logger.info("Clearing engine {} deployment because the agent update is outdated", engineId);
                UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                cmd.engineId(engineId);
                cmd.clearPreviousDeploymentId(true);
                agentStore.updateEngine(cmd.build());
            }

            // No UUID means the engine runs nothing, so a tracked deployment in DEPLOYING,
            // RUNNING, CLOSED or STOPPING is deleted. REQUESTED and any state not listed are left
            // untouched.
            if (instance.getUuid() == null) {
                if (deploymentId != null) {
                    switch (deploymentStates.get(deploymentId)) {
                        case DEPLOYING:
                        case RUNNING:
                        case CLOSED:
                            // Maybe also check that the stub instances are closed
                            logger.info("Deleting deployment {} because agent {} did not mention it", deploymentId,
                                    agentId);
                            agentStore.deleteDeployment(deploymentId);
                            break;
                        case STOPPING:
                            agentStore.deleteDeployment(deploymentId);
                            break;
                        default:
                            break;
                    }
                }
            } else if (instance.getUuid().equals(deploymentId)) {
                if (deploymentStates.get(deploymentId) == DeploymentState.REQUESTED) {
                    logger.info("Updating deployment {} because the agent has started downloading", deploymentId);
                    UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                    cmd.revision(new Object());
                    cmd.deploymentId(deploymentId);
                    cmd.state(DeploymentState.DEPLOYING);
                    agentStore.updateDeployment(cmd.build());
                }
            } else if (deploymentId == null) {
                if (!instance.getUuid().equals(oldDeployments.get(engineId))) {
                    logger.info("Auto-creating deployment {} because the agent is already running it",
                            instance.getUuid());
                    DeployedProject deployed = instance.getDeployedProject();
                    Domain domain = domainReadService.findDomainByName(deployed.getDomain());
                    if (domain != null) {
                        try {
                            CreateDeploymentCommand.Builder cmd = CreateDeploymentCommand.builder(instance.getUuid());
                            DeployableProject.Builder project = DeployableProject.builder();
                            project.artifact(ProjectArtifact.builder().domainId(domain.id)
                                    .environment(deployed.getEnvironment()).artifactId(deployed.getDeployString())
                                    .type(ProjectType.VIRTUALIZATION).version(Version.from(deployed.getVersion()))
                                    .build());
                            project.dedicated(deployed.isDedicatedDeployment());
                            project.jvmArgs(deployed.getDeploymentJvmOptions());
                            cmd.project(project.build());
                            cmd.state(DeploymentState.CLOSED);
                            agentStore.createDeployment(engineId, cmd.build());
                        } catch (RuntimeException ex) {
                            logger.error("Failed to auto-create deployment from update", ex);
                            UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                            cmd.engineId(engineId);
                            cmd.previousDeploymentId(instance.getUuid());
                            agentStore.updateEngine(cmd.build());
                        }
                    } else {
                        logger.error("Unknown domain ({}) in agent update; deleting deployment", deployed.getDomain());
                        UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                        cmd.engineId(engineId);
                        cmd.previousDeploymentId(instance.getUuid());
                        agentStore.updateEngine(cmd.build());
                    }
                }
            } else if (!instance.getUuid().equals(oldDeployments.get(engineId))) {
                logger.info("Updating engine {} because agent {} listened the wrong deployment: {} (expected {})",
                        engineId, agentId, instance.getUuid(), deploymentId);
                UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                cmd.engineId(engineId);
                cmd.previousDeploymentId(instance.getUuid());
                agentStore.updateEngine(cmd.build());
            }
        }

        // Engines the agent no longer lists are deleted, except pending ones, which are expected
        // to be absent from reports until they exist.
        for (String engineId : notInUpdate) {
            if (pendingEngines.containsEntry(agentId, engineId)) {
                continue;
            }
            logger.info("Agent {} did not mention the expected engine: {}", agentId, engineId);
            agentStore.deleteEngine(engineId);
        }

        agentStore.updateAgent(update.build());
    }

    /**
     * Handles a status report from one engine. Reports for an unknown engine name, or for an
     * engine with no tracked deployment, are dropped. Otherwise the time is recorded against the
     * tracked deployment. Only when the report's UUID matches that deployment are the engine, the
     * deployment state and the stub instances reconciled.
     */
    public void updateEngine(final String agentId, final EngineInstanceStatus status) {
        logger.debug("Engine update received: {}", status);
        String engineId = engineIdsByName.get(agentId, status.getName());
        if (engineId == null) {
            return;
        }

        String deploymentId = deploymentIdsByEngine.get(agentId, engineId);
        if (deploymentId == null) {
            return;
        }

        // Stamped before the UUID check, so an engine reporting some other deployment still counts
        // as heard from for the tracked one.
        deploymentsLastHeardFrom.put(deploymentId, Long.valueOf(System.currentTimeMillis()));

        if (!deploymentId.equals(status.getUuid())) {
            return;
        }

        // A live engine proves it exists, so a pending one is marked as existing, as updateAgent
        // also does.
        if (pendingEngines.containsEntry(agentId, engineId)) {
            logger.info("Updating engine {} as it is now live (PID: {})", engineId,
                    status.getConfigurationMetadata().get("processId"));
            updatePendingEngine(engineId);
        }

        updateEngine(status, engineId, deploymentId);
        updateStubs(status, engineId, deploymentId);
    }

    /**
     * Sets only the exists flag; the observer's onEngineUpdated removes an engine from
     * pendingEngines when it sees that flag set.
     */
    private void updatePendingEngine(final String engineId) {
        UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
        cmd.engineId(engineId);
        cmd.exists(true);
        agentStore.updateEngine(cmd.build());
    }

    /**
     * Refreshes metadata on every matching report, then treats the report as proof the deployment
     * is live: REQUESTED or DEPLOYING moves to RUNNING. A REQUESTED deployment can therefore skip
     * DEPLOYING when an engine status arrives before the next agent poll. Other states are
     * unchanged.
     */
    private void updateEngine(final EngineInstanceStatus status, final String engineId, final String deploymentId) {
        refreshEngineMetadata(status, engineId);

        switch (deploymentStates.get(deploymentId)) {
            case REQUESTED:
            case DEPLOYING: {
                logger.info("Updating deployment {} as engine {} is now live (PID: {})", deploymentId, engineId,
                        status.getConfigurationMetadata().get("processId"));

                UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                cmd.deploymentId(deploymentId);
                cmd.state(DeploymentState.RUNNING);
                agentStore.updateDeployment(cmd.build());
            }
            default:
        }
    }

    /**
     * Copies processId, memoryUsage, logsDirectory and projectDirectory from the engine's
     * configuration metadata into one engine update. memoryUsage is parsed as a long byte count; a
     * value such as 12MB fails parsing, is logged at debug level, and the command is sent without
     * it.
     */
    private void refreshEngineMetadata(final EngineInstanceStatus status, final String engineId) {
        logger.debug("Updating engine {} configuration metadata", engineId);
        UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
        cmd.engineId(engineId);
        cmd.processId(status.getConfigurationMetadata().get("processId"));
        String memoryUsageBytesStr = status.getConfigurationMetadata().get("memoryUsage");
        if (memoryUsageBytesStr != null) {
            try {
                cmd.memoryUsage(Long.valueOf(memoryUsageBytesStr));
            } catch (NumberFormatException e) {
                logger.debug("Invalid memoryUsage value for engine {} : {}", engineId, memoryUsageBytesStr);
            }
        }
        cmd.logsDirectory(status.getConfigurationMetadata().get("logsDirectory"));
        cmd.projectDirectory(status.getConfigurationMetadata().get("projectDirectory"));
        agentStore.updateEngine(cmd.build());
    }

    /**
     * Reconciles the stub instances tracked for the deployment with the tasks the engine reports.
     * Unknown tasks may be adopted, and known ones get refreshed details and a state derived from
     * their taskPhase metric. Tracked instances that no task mentions are deleted unless still
     * REQUESTED.
     */
    private void updateStubs(final EngineInstanceStatus status, final String engineId, final String deploymentId) {
        // Copy of the tracked ids; each task removes its own id, and whatever remains after the
        // loop was not reported.
        Set<String> stubsNotMentioned = new HashSet<>(knownStubInstances.get(deploymentId));

        nextTask: for (Task task : status.getTasks()) {
            // remove returns false for a task whose instance id is not tracked; that path decides
            // whether to adopt the task.
            if (!stubsNotMentioned.remove(task.getTaskInstanceId())) {
                StubInstanceState initialState = null;
                // Only the first taskPhase metric is examined. Active phases adopt the task as
                // REQUESTED, Ready adopts it as RUNNING, and finished phases skip the task
                // altogether. An unrecognised phase, or no taskPhase metric at all, leaves
                // initialState null and the task is ignored.
                for (Metric metric : task.getMetrics()) {
                    if (!metric.getName().equals("taskPhase")) {
                        continue;
                    }
                    switch (metric.getValue()) {
                        case "Pending":
                        case "Started":
                        case "Initialising...":
                        case "Running":
                            initialState = StubInstanceState.REQUESTED;
                            break;
                        case "Ready":
                            initialState = StubInstanceState.RUNNING;
                            break;
                        case "Tearing Down...":
                        case "Torn Down":
                        case "Completed":
                            continue nextTask;
                        default:
                            break;
                    }
                    break;
                }

                if (initialState == null) {
                    continue;
                }
                logger.info("Auto-creating stub instance {} to match the task running on engine {}",
                        task.getTaskInstanceId(), engineId);
                CreateStubInstanceCommand.Builder cmd = CreateStubInstanceCommand.builder(task.getTaskInstanceId());
                cmd.groupId(task.getGroup());
                cmd.remoteTaskId(task.getId());
                cmd.state(initialState);
                cmd.stubDefinitionId(task.getUuid());
                // managedStubId is taken from the task property stub.server.managedStubId when
                // present.
                Property manageStubIdProperty = task.getProperty("stub.server.managedStubId");
                if (manageStubIdProperty != null) {
                    cmd.managedStubId(manageStubIdProperty.getValue());
                }
                GwtModel.buildConfiguration(cmd, task, null);
                // The first completedCount metric seeds the invocation count; Integer.valueOf
                // throws NumberFormatException for a non-numeric value.
                for (Metric metric : task.getMetrics()) {
                    if ("completedCount".equals(metric.getName())) {
                        cmd.invocationCount(Integer.valueOf(metric.getValue()));
                        break;
                    }
                }
                agentStore.createStubInstance(engineId, deploymentId, cmd.build());
                continue;
            }

            UpdateStubInstanceCommand.Builder cmd = UpdateStubInstanceCommand.builder();
            cmd.instanceId(task.getTaskInstanceId());
            cmd.responseTimeDistribution(GwtModel.find(task));
            cmd.remoteTaskId(task.getId());
            cmd.logLevel(GwtModel.findLogLevel(task));
            cmd.inputs(GwtModel.findInputs(task));

            StubInstanceState state = stubStates.get(task.getTaskInstanceId());
            String completedCount = null;
            String taskPhase = null;
            String taskState = null;
            // Scans every metric; if a name repeats, its last value wins.
            for (Metric metric : task.getMetrics()) {
                if ("completedCount".equals(metric.getName())) {
                    completedCount = metric.getValue();
                } else if ("taskPhase".equals(metric.getName())) {
                    taskPhase = metric.getValue();
                } else if ("taskState".equals(metric.getName())) {
                    taskState = metric.getValue();
                }
            }

            if (completedCount != null) {
                cmd.invocationCount(Integer.valueOf(completedCount));
            }
            if (taskPhase != null) {
                // Only two phases change state. Ready promotes REQUESTED to RUNNING. Torn Down or
                // Completed end the instance: REQUESTED becomes FAILED when taskState is Failed
                // and CANCELLED otherwise, RUNNING becomes FAILED, and any other state is left as
                // is.
                switch (taskPhase) {
                    case "Pending":
                    case "Started":
                    case "Initialising...":
                    case "Running":
                    case "Tearing Down...":
                        // These are temporary states so nothing needs to be done for
                        // these
                        break;
                    case "Ready":
                        if (state == StubInstanceState.REQUESTED) {
                            cmd.state(StubInstanceState.RUNNING);
                        }
                        break;
                    case "Torn Down":
                    case "Completed":
                        if (state == StubInstanceState.REQUESTED) {
                            if ("Failed".equals(taskState)) {
                                cmd.state(StubInstanceState.FAILED);
                            } else {
                                cmd.state(StubInstanceState.CANCELLED);
                            }
                        } else if (state == StubInstanceState.RUNNING) {
                            cmd.state(StubInstanceState.FAILED);
                        } else if (state == StubInstanceState.STOPPING) {
                            stubsNotMentioned.add(task.getTaskInstanceId());
                            continue;
                        }
                        break;
                    default:
                        break;
                }
            }

            agentStore.updateStubInstance(cmd.build());
        }

        // Unreported instances are deleted unless REQUESTED. Example: tracked {a, b} and the tasks
        // report only a; b is deleted if RUNNING and kept if REQUESTED.
        for (String instanceId : stubsNotMentioned) {
            StubInstanceState state = stubStates.get(instanceId);
            if (state != StubInstanceState.REQUESTED) {
                logger.info("Deleting stub instance {} because engine {} is not running it", instanceId, engineId);
                agentStore.deleteStubInstance(instanceId);
            }
        }
    }

    /**
     * Marks the deployment named by the error's instance UUID as FAILED with the error message. An
     * unknown id is logged and ignored, and one already FAILED is left alone, so the first error
     * message recorded is kept.
     */
    public void updateDeploymentAsFailed(final AgentError error) {
        DeploymentState state = deploymentStates.get(error.getInstanceUUID());
        if (state == null) {
            logger.warn("Received deployment error for unknown deployment {}", error.getInstanceUUID());
            return;
        }
        if (state != DeploymentState.FAILED) {
            UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
            cmd.deploymentId(error.getInstanceUUID());
            cmd.state(DeploymentState.FAILED);
            cmd.error(error.getErrorMessage());
            agentStore.updateDeployment(cmd.build());
        }
    }

    /**
     * Same rule for stub instances: unknown ids are logged and ignored, and an instance already
     * FAILED keeps its first error.
     */
    public void updateTaskAsFailed(final InstanceError error) {
        StubInstanceState state = stubStates.get(error.getTaskInstanceId());
        if (state == null) {
            logger.warn("Received stub instance error for unknown instance {}", error.getTaskInstanceId());
            return;
        }
        if (state != StubInstanceState.FAILED) {
            UpdateStubInstanceCommand.Builder cmd = UpdateStubInstanceCommand.builder();
            cmd.instanceId(error.getTaskInstanceId());
            cmd.state(StubInstanceState.FAILED);
            cmd.error(error.getErrorMessage());
            agentStore.updateStubInstance(cmd.build());
        }
    }

    /**
     * Turns the domains an agent registers for into AgentRegistration entries, in report order. A
     * named domain resolves to its id and covers all its environments when none are listed, or
     * else each listed one; an unknown name throws CommandRejectedException. The * name stands for
     * any domain: with environments it adds anyDomain per environment, and with none it adds any()
     * and stops reading further entries. No entries at all also yields any(). Example: [A with
     * none, * with none, B] gives anyEnvironment(A) and any(), and B is never looked up.
     */
    Set<AgentRegistration> parseRegistration(final AgentStatus status) {
        Set<AgentRegistration> registrations = new LinkedHashSet<>();
        outer: for (RegistrationDomain domainEntry : status.getDomains()) {
            if (!"*".equals(domainEntry.getName())) {
                Domain domain = domainReadService.findDomainByName(domainEntry.getName());
                if (domain == null) {
                    throw new CommandRejectedException(CommandRejectedException.Code.DOMAIN_DOES_NOT_EXIST,
                            domainEntry.getName());
                }
                if (domainEntry.getEnvironments().isEmpty()) {
                    registrations.add(AgentRegistration.anyEnvironment(domain.id));
                } else {
                    for (RegistrationEnvironment environment : domainEntry.getEnvironments()) {
                        registrations.add(AgentRegistration.create(domain.id, environment.getName()));
                    }
                }
            } else {
                if (domainEntry.getEnvironments().isEmpty()) {
                    registrations.add(AgentRegistration.any());
                    break outer;
                }
                for (RegistrationEnvironment environment : domainEntry.getEnvironments()) {
                    registrations.add(AgentRegistration.anyDomain(environment.getName()));
                }
            }
        }
        if (registrations.isEmpty()) {
            registrations.add(AgentRegistration.any());
        }
        return registrations;
    }

    /**
     * Null when no engine status has been stamped for the deployment.
     */
    Long getLastHeardFromDeployment(final String deploymentId) {
        return deploymentsLastHeardFrom.get(deploymentId);
    }

    /**
     * Keeps the lookup tables in step with the store. The constructor seeds them from the agents
     * already in the store, filling the same entries the creation callbacks fill. The callbacks
     * then add, change and remove entries as the store reports agents, engines, deployments and
     * stub instances.
     */
    private class AgentStoreObserver implements AgentStoreListener {
        AgentStoreObserver() {
            for (Agent agent : agentStore.readAgents()) {
                knownAgents.put(agent.id, new AgentMatchCriteria(agent));
                for (Engine engine : agent.engines) {
                    engineIdsByName.put(engine.agentId, engine.name, engine.id);
                    if (engine.deployment.isPresent()) {
                        Deployment deployment = engine.deployment.get();
                        deploymentIdsByEngine.put(engine.agentId, engine.id, deployment.id);
                        deploymentStates.put(deployment.id, deployment.state);
                        deploymentVersions.put(deployment.id, deployment.project.artifact.version);
                        for (StubInstance stub : deployment.stubInstances) {
                            knownStubInstances.put(deployment.id, stub.id);
                            stubStates.put(stub.id, stub.state);
                        }
                    }
                    if (!engine.exists) {
                        pendingEngines.put(engine.agentId, engine.id);
                    }
                }
            }
        }

        @Override
        public void onAgentCreated(final Agent agent) {
            // Records the new agent's fingerprint, then cascades to onEngineCreated for each
            // engine, which in turn cascades to deployments and stub instances.
            knownAgents.put(agent.id, new AgentMatchCriteria(agent));
            for (Engine engine : agent.engines) {
                onEngineCreated(engine);
            }
        }

        @Override
        public void onAgentUpdated(final AgentMetadataUpdate change) {
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            // Cascades in the same way, so deleting an agent clears every table entry reached
            // through its engines.
            knownAgents.remove(agent.id);
            for (Engine engine : agent.engines) {
                onEngineDeleted(engine);
            }
        }

        @Override
        public void onEngineCreated(final Engine engine) {
            engineIdsByName.put(engine.agentId, engine.name, engine.id);
            if (engine.deployment.isPresent()) {
                Deployment deployment = engine.deployment.get();
                onDeploymentCreated(deployment);
            }
            // An engine that does not yet exist is parked in pendingEngines until an engine update
            // shows it exists.
            if (!engine.exists) {
                pendingEngines.put(engine.agentId, engine.id);
            }
        }

        @Override
        public void onEngineUpdated(final Engine engine) {
            // Mirrors two engine fields. exists ends pending status, and previousDeploymentId is
            // copied into oldDeployments or removed when absent, so oldDeployments follows the
            // store's last reported value.
            if (engine.exists) {
                pendingEngines.remove(engine.agentId, engine.id);
            }
            if (engine.previousDeploymentId.isPresent()) {
                oldDeployments.put(engine.id, engine.previousDeploymentId.get());
            } else {
                oldDeployments.remove(engine.id);
            }
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
            // Removes by name, which must match the name the engine had when it was created.
            engineIdsByName.remove(engine.agentId, engine.name);
            if (engine.deployment.isPresent()) {
                Deployment deployment = engine.deployment.get();
                onDeploymentDeleted(deployment);
            }
            if (!engine.exists) {
                pendingEngines.remove(engine.agentId, engine.id);
            }
            oldDeployments.remove(engine.id);
        }

        @Override
        public void onDeploymentCreated(final Deployment deployment) {
            deploymentIdsByEngine.put(deployment.agentId, deployment.engineId, deployment.id);
            deploymentStates.put(deployment.id, deployment.state);
            deploymentVersions.put(deployment.id, deployment.project.artifact.version);
            for (StubInstance stub : deployment.stubInstances) {
                onStubInstanceCreated(stub);
            }
        }

        @Override
        public void onDeploymentUpdated(final DeploymentUpdate update) {
            // Only state changes are tracked; a switch to RUNNING is also written to the activity
            // log.
            if (update.changed(DeploymentUpdate.STATE)) {
                Deployment after = update.after;
                deploymentStates.put(after.id, after.state);
                if (after.state == DeploymentState.RUNNING) {
                    logRunningDeployment(update, after);
                }
            }
        }

        /**
         * Writes an INFO activity-log entry saying the project is deployed and running, naming the
         * engine, its process id and the agent host. A missing engine or host shows as unknown,
         * and an unresolved project falls back to the artifact id. No entry is written if the
         * agent cannot be read.
         */
        private void logRunningDeployment(final DeploymentUpdate update, final Deployment after) {
            Agent agent = agentStore.readAgent(after.agentId);
            if (agent == null) {
                return;
            }
            Engine e = null;
            for (Engine engine : agent.engines) {
                if (engine.id.equals(update.after.engineId)) {
                    e = engine;
                    break;
                }
            }
            String engineName = e != null ? e.name : "unknown";
            String pid = e != null ? e.processId : "unknown";
            String host = agent.hostAndPort.isPresent() ? agent.hostAndPort.get().getHost() : "unknown";

            long time = System.currentTimeMillis();
            Project project = projectReadService.findByArtifactId(after.project.artifact.artifactId);
            // Start and end time are the same instant, and the agent id comes from the update's
            // before snapshot.
            agentLogService.log(time, time, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO.name(), "AGENT",
                    host, update.before.agentId,
                    "Project " + (project != null ? project.name : after.project.artifact.artifactId) + " now deployed and running on engine " + engineName + " (PID: " + pid
                            + ")",
                    null);

        }

        @Override
        public void onDeploymentDeleted(final Deployment deployment) {
            deploymentIdsByEngine.remove(deployment.agentId, deployment.engineId);
            deploymentStates.remove(deployment.id);
            deploymentVersions.remove(deployment.id);
            for (StubInstance stub : deployment.stubInstances) {
                onStubInstanceDeleted(stub);
            }
        }

        @Override
        public void onStubInstanceCreated(final StubInstance stub) {
            knownStubInstances.put(stub.deploymentId, stub.id);
            stubStates.put(stub.id, stub.state);
        }

        @Override
        public void onStubInstanceUpdated(final StubInstanceUpdate update) {
            // changes is a bit mask; only the STATE bit updates the cached state.
            if ((update.changes & StubInstanceUpdate.STATE) != 0) {
                stubStates.put(update.after.id, update.after.state);
            }
        }

        @Override
        public void onStubInstanceDeleted(final StubInstance stub) {
            knownStubInstances.remove(stub.deploymentId, stub.id);
            stubStates.remove(stub.id);
        }
    }

    /**
     * Fingerprint that decides whether a registration with a taken id is the same agent
     * restarting: host and HTTP port, the AgentExecutableLocation metadata, the configuration
     * location, the tags and the registrations must all match. It is an inner class because the
     * status constructor calls parseRegistration, which needs domainReadService.
     */
    private class AgentMatchCriteria {
        private final HostAndPort hostAndPort;
        private final String execLocation;
        private final String cfgLocation;
        private final Set<String> tags;
        private final Set<AgentRegistration> registrations;

        AgentMatchCriteria(final Agent existing) {
            // A missing hostAndPort becomes null so that it compares equal to a status that
            // reports no host.
            hostAndPort = existing.hostAndPort.orNull();
            execLocation = existing.configurationMetadata.get("AgentExecutableLocation");
            cfgLocation = existing.configurationLocation;
            tags = existing.tags;
            registrations = existing.registration;
        }

        /**
         * Built from a report: no host gives null and null tags give an empty set, and
         * registrations are parsed afresh, so an unknown domain throws here.
         */
        AgentMatchCriteria(final AgentStatus status) {
            if (status.getHost() != null) {
                hostAndPort = HostAndPort.fromParts(status.getHost(), status.getHttpPort());
            } else {
                hostAndPort = null;
            }
            execLocation = status.getConfigurationMetadata().get("AgentExecutableLocation");
            cfgLocation = status.getConfigurationLocation();
            if (status.getAgentTags() != null) {
                tags = ImmutableSet.copyOf(status.getAgentTags());
            } else {
                tags = ImmutableSet.of();
            }
            registrations = parseRegistration(status);
        }

        /**
         * Hashes only three of the five compared fields; equal criteria always agree on those
         * three, so the hashCode contract holds.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = (prime * result) + ((cfgLocation == null) ? 0 : cfgLocation.hashCode());
            result = (prime * result) + ((execLocation == null) ? 0 : execLocation.hashCode());
            result = (prime * result) + ((hostAndPort == null) ? 0 : hostAndPort.hashCode());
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
            AgentMatchCriteria other = (AgentMatchCriteria) obj;
            if (cfgLocation == null) {
                if (other.cfgLocation != null) {
                    return false;
                }
            } else if (!cfgLocation.equals(other.cfgLocation)) {
                return false;
            }
            if (execLocation == null) {
                if (other.execLocation != null) {
                    return false;
                }
            } else if (!execLocation.equals(other.execLocation)) {
                return false;
            }
            if (hostAndPort == null) {
                if (other.hostAndPort != null) {
                    return false;
                }
            } else if (!hostAndPort.equals(other.hostAndPort)) {
                return false;
            }
            // Set equality, so the order of registrations and of tags does not matter.
            if (!registrations.equals(other.registrations)) {
                return false;
            }
            if (!tags.equals(other.tags)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Keeps one scheduled timeout per agent. 29 seconds after creation or after the latest poll
     * the agent is marked INACTIVE, and 31 seconds after that LOST, so an agent silent since a
     * poll at time t is INACTIVE at t+29s and LOST at t+60s. Any poll cancels the pending timer
     * and starts over.
     */
    final static class AgentActivityUpdater extends AgentStoreListener.Adapter {
        /**
         * Seconds; LOST_TIMEOUT is measured from the last poll, not from the INACTIVE mark.
         */
        private final static long INACTIVE_TIMEOUT = 29;
        private final static long LOST_TIMEOUT = 60;
        /**
         * Agent id to whichever timer, INACTIVE or LOST, is currently pending for it.
         */
        private final Map<String, ScheduledFuture<?>> timeoutsByAgent = new ConcurrentHashMap<>();
        private final InMemoryAgentStore agentStore;
        private final TaskScheduler scheduler;

        public AgentActivityUpdater(final InMemoryAgentStore agentStore, final TaskScheduler scheduler) {
            this.agentStore = agentStore;
            this.scheduler = scheduler;
        }

        @Override
        public void onAgentCreated(final Agent agent) {
            Date trigger = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(
                    INACTIVE_TIMEOUT, TimeUnit.SECONDS));
            OnTimeout task = new OnTimeout(agent.id);
            task.future = scheduler.schedule(task, trigger);
            timeoutsByAgent.put(agent.id, task.future);
        }

        @Override
        public void onAgentUpdated(final AgentMetadataUpdate update) {
            // Only a change of the poll timestamp counts as activity; other metadata updates leave
            // the timer running. Putting the new timer first and cancelling the one it displaced
            // also cancels a pending LOST timer.
            if (update.lastPollTimestampChange) {
                Date trigger = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(
                        INACTIVE_TIMEOUT, TimeUnit.SECONDS));
                OnTimeout task = new OnTimeout(update.after.id);
                task.future = scheduler.schedule(task, trigger);
                ScheduledFuture<?> previous = timeoutsByAgent.put(update.after.id, task.future);
                if (previous != null) {
                    // cancel(false) does not interrupt a timeout that is already running.
                    previous.cancel(false);
                }
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            ScheduledFuture<?> previous = timeoutsByAgent.remove(agent.id);
            if (previous != null) {
                previous.cancel(false);
            }
        }

        /**
         * First-stage timeout: marks the agent INACTIVE and chains the LOST timer.
         */
        private class OnTimeout implements Runnable {
            private final String agentId;
            /**
             * Assigned by the scheduling thread after schedule returns and read in run on a
             * scheduler thread, hence volatile; run compares it with the map entry to tell whether
             * this timer is still the current one.
             */
            private volatile ScheduledFuture<?> future;

            OnTimeout(final String agentId) {
                this.agentId = agentId;
            }

            @Override
            public void run() {
                logger.info("Updating agent {} to inactive because it has not been heard from in {} seconds", agentId,
                        Long.valueOf(INACTIVE_TIMEOUT));
                UpdateAgentCommand cmd = UpdateAgentCommand.builder(agentId).state(AgentState.INACTIVE).build();
                agentStore.updateAgent(cmd);
                // LOST_TIMEOUT - INACTIVE_TIMEOUT is 31 seconds, converted to 31000 ms.
                Date trigger = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(
                        LOST_TIMEOUT - INACTIVE_TIMEOUT, TimeUnit.SECONDS));
                ScheduledFuture<?> next = scheduler.schedule(new OnSubsequentTimeout(agentId), trigger);
                // The LOST timeout replaces the INACTIVE entry unless a poll or a delete has
                // already replaced or removed it, so a later poll or a delete cancels it.
                if (!timeoutsByAgent.replace(agentId, future, next)) {
                    next.cancel(false);
                }
            }
        }

        /**
         * Second-stage timeout: marks the agent LOST and schedules nothing further. Its future
         * stays in timeoutsByAgent, so a later poll or delete still finds it and cancels it.
         */
        private class OnSubsequentTimeout implements Runnable {
            private final String agentId;

            OnSubsequentTimeout(final String agentId) {
                this.agentId = agentId;
            }

            @Override
            public void run() {
                logger.info("Updating agent {} to lost because it has not been heard from in {} seconds", agentId,
                        Long.valueOf(LOST_TIMEOUT));
                UpdateAgentCommand cmd = UpdateAgentCommand.builder(agentId).state(AgentState.LOST).build();
                agentStore.updateAgent(cmd);
            }
        }
    }
}
