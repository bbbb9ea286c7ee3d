/*
 * Keeps the server's record of remote agents, their engines, deployments and stub instances in
 * step with what the agents report. Agent polls, engine reports and error reports are compared
 * against local lookup tables and turned into create, update and delete commands on the in-memory
 * agent store. The store then calls the inner observer, which is the only writer of those tables
 * apart from the last-heard map, so a command's effect shows in the tables only once that listener
 * has run. A second listener arms a timer on each poll and marks a silent agent inactive, then
 * lost.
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

    /**
     * Static so that the nested static activity updater and its timer tasks can log through it as
     * well.
     */
    private static final Logger logger = LoggerFactory.getLogger(AgentUpdateService.class);

    /** Store. */
    private final InMemoryAgentStore agentStore;

    /** Domain service to lookup domains. */
    private final DomainReadService domainReadService;

    /** Logs deployments. */
    private final ActivityLogService agentLogService;

    /** For looking up project names. */
    private final ProjectReadService projectReadService;

    /**
     * The mapping table from agent ID and engine ID to deployment ID.
     */
    private final Table<String, String, String> deploymentIdsByEngine = HashBasedTable.create();

    /**
     * The mapping table from agent ID and engine name to engine ID.
     */
    private final Table<String, String, String> engineIdsByName = HashBasedTable.create();

    /**
     * The collection of agents that have already registered, and their match
     * criteria.
     */
    private final Map<String, AgentMatchCriteria> knownAgents = new HashMap<>();

    /**
     * Engines per agent ID that the agent has not yet confirmed as existing.
     */
    private final Multimap<String, String> pendingEngines = HashMultimap.create();

    /**
     * Last state the store reported for each deployment ID. updateAgent, updateEngine and
     * updateDeploymentAsFailed read it to decide which transition, if any, to request.
     */
    private final Map<String, DeploymentState> deploymentStates = new HashMap<>();

    /**
     * Artifact version per deployment ID, put when a deployment is created (or seeded) and removed
     * when it is deleted.
     */
    private final Map<String, Version> deploymentVersions = new HashMap<>();

    /**
     * Stub instance IDs grouped by deployment ID. updateStubs copies one deployment's set to find
     * the instances an engine report leaves out.
     */
    private final Multimap<String, String> knownStubInstances = HashMultimap.create();

    /**
     * Last stored state per stub instance ID; the observer changes it on create, on delete, and on
     * updates that carry a state change.
     */
    private final Map<String, StubInstanceState> stubStates = new HashMap<>();

    /**
     * Lookup by engine ID to a previous deployment ID still reported by the
     * agent. Agent updates listing that deployment are treated as outdated.
     */
    private final Map<String, String> oldDeployments = new HashMap<>();

    /**
     * Builds the service over a store that may already hold agents; every lookup table starts from
     * the store's current contents.
     */
    public AgentUpdateService(InMemoryAgentStore agentStore, DomainReadService domainReadService, TaskScheduler scheduler,
            ActivityLogService agentLogService, ProjectReadService projectReadService) {
        this.agentStore = agentStore;
        this.domainReadService = domainReadService;
        this.agentLogService = agentLogService;
        this.projectReadService = projectReadService;

        // The observer's constructor reads agentStore through the outer instance, so the field
        // assignments above must come first; the constructor seeds all lookup tables from the
        // agents already stored.
        agentStore.addListener(new AgentStoreObserver());

        if (scheduler != null) {
            // Without a scheduler no timers are armed, so agents never time out to inactive or
            // lost. The updater is not seeded from existing agents; it arms a timer only on a
            // create event or a poll-timestamp update.
            agentStore.addListener(new AgentActivityUpdater(agentStore, scheduler));
        }
    }


    /**
     * Registers a new agent. If the preferred ID is already taken and the
     * status matches its criteria, the agent is re-registered under it;
     * otherwise a new ID is generated.
     * 
     * @param status
     *            The agent JSON object sent from the agent.
     * @param preferredId
     *            The agent's preferred ID.
     * @return The actual ID registered.
     */
    public String registerAgent(AgentStatus status, String preferredId) {
        String agentId;
        if (preferredId != null) {
            AgentMatchCriteria existing = knownAgents.get(preferredId);
            if (existing == null) {
                // The preferred ID is free - accept it.
                agentId = preferredId;
                logger.info("Registering agent {} (as preferred)", agentId);
            } else {
                // The criteria compare host and port, executable location, configuration location,
                // tags and parsed registrations. Building them calls parseRegistration, which
                // throws CommandRejectedException for an unknown domain, so a re-registration can
                // fail before any ID is chosen.
                AgentMatchCriteria criteria = new AgentMatchCriteria(status);
                if (existing.equals(criteria)) {
                    agentId = preferredId;
                    logger.info("Re-registering agent {}", agentId);
                    // A match reuses the stored agent: no create command is sent, and updateAgent
                    // refreshes it and reconciles its engines. The ID is already in knownAgents,
                    // so updateAgent does not call back into this method.
                    updateAgent(agentId, status);
                    return agentId;
                } else {
                    // Example: an agent asks for "a1" while "a1" is stored with another host; it
                    // gets a new random UUID and "a1" keeps its old record.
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
        // A null or empty capability list falls back to CORE, so every created agent carries at
        // least one capability set.
        if (status.getCapabilities() != null && !status.getCapabilities().isEmpty()) {
            newAgent.capabilities(status.getCapabilities());
        } else {
            // Agents that send no capabilities are assumed to have the core set
            newAgent.capabilities(Capabilities.CORE);
        }
        newAgent.configurationLocation(status.getConfigurationLocation());
        // Every configuration metadata entry is copied; AgentMatchCriteria later reads the
        // executable location back out of this stored map.
        for (Map.Entry<String, String> entry : status.getConfigurationMetadata()) {
            newAgent.configurationMetadata(entry.getKey(), entry.getValue());
        }
        // Parsing throws for an unknown domain here, before createAgent runs, so a rejected
        // registration stores nothing.
        newAgent.registration(parseRegistration(status));
        if (status.getHost() != null) {
            newAgent.hostAndPort(HostAndPort.fromParts(status.getHost(), status.getHttpPort()));
        }
        newAgent.identifierName(status.getIdentifierName());
        // A null version becomes "Unknown" rather than being left unset.
        newAgent.version(Optional.fromNullable(status.getVersion()).or("Unknown"));
        SystemStats system = status.getSystemStats();
        if (system != null) {
            newAgent.architecture(system.getArchitecture());
            newAgent.osName(system.getOsName());
            newAgent.osVersion(system.getOsVersion());
            newAgent.processorCount(system.getProcessors());
        }

        // Each reported instance becomes an engine already marked as existing, so none of these
        // engines is added to pendingEngines.
        for (Instance instance : status.getInstances()) {
            CreateEngineCommand.Builder newEngine = CreateEngineCommand.builder();
            newEngine.name(instance.getName());
            newEngine.exists(true);

            // An instance with a UUID is running a deployment. It is recorded under that same
            // UUID, with the artifact rebuilt from the reported project; if the domain name is not
            // known, the engine is created with no deployment.
            if (instance.getUuid() != null) {
                DeployedProject deployed = instance.getDeployedProject();
                Domain domain = domainReadService.findDomainByName(deployed.getDomain());
                if (domain != null) {
                    CreateDeploymentCommand.Builder newDeployment = CreateDeploymentCommand
                            .builder(instance.getUuid());

                    DeployableProject.Builder project = DeployableProject.builder();
                    project.artifact(ProjectArtifact.builder().domainId(domain.id)
                            .environment(deployed.getEnvironment()).artifactId(deployed.getDeployString())
                            .type(ProjectType.VIRTUALIZATION).version(Version.from(deployed.getVersion())).build());

                    project.dedicated(deployed.isDedicatedDeployment());
                    project.jvmArgs(deployed.getDeploymentJvmOptions());

                    newDeployment.project(project.build());

                    // CLOSED is outside the states that updateEngine promotes to RUNNING, so an
                    // adopted deployment keeps this state on later engine reports, and updateAgent
                    // deletes it once the agent stops listing a UUID for the engine.
                    newDeployment.state(DeploymentState.CLOSED);
                    newEngine.deployment(newDeployment.build());
                }
            }

            newAgent.engines(newEngine.build());
        }

        // The observer's onAgentCreated callback fills knownAgents and the engine, deployment and
        // stub tables from this agent.
        agentStore.createAgent(newAgent.build());
        return agentId;
    }

    /**
     * Reconciles one agent poll. Unknown IDs are registered first; then each reported instance
     * creates its engine if missing, confirms a pending engine, and aligns the engine's deployment
     * with the instance UUID. Engines the agent no longer lists are deleted unless pending, and
     * the agent update with the poll time and system stats is sent last.
     */
    public void updateAgent(String agentId, AgentStatus status) {
        logger.debug("Agent update received: {}", status);

        if (!knownAgents.containsKey(agentId)) {
            // Unknown agent: register it under the ID it sent
            String updatedId = registerAgent(status, agentId);
            if (!updatedId.equals(agentId)) {
                throw new IllegalStateException("The agent id specified is taken and the status is not a match for reregistration");
            }
        }

        UpdateAgentCommand.Builder update = UpdateAgentCommand.builder(agentId);
        update.state(AgentState.ACTIVE);
        // The activity updater rearms its timeout on updates flagged with a poll timestamp change,
        // and the ACTIVE state set above brings an agent marked INACTIVE back.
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

        // Copy of the engine IDs known for this agent; each listed instance removes its own, so
        // what remains at the end are engines the agent stopped reporting. The copy keeps the
        // loop's engine creates and deletes from changing the table row being read.
        Set<String> notInUpdate = new HashSet<>(engineIdsByName.row(agentId).values());


        // Enforce the agent's list of engines vs stores
        for (Instance instance : status.getInstances()) {
            String engineName = instance.getName();

            // Engines are matched by name within the agent. An unknown name creates an engine
            // marked as existing, and its ID is taken from the store's return value rather than
            // from the table.
            String engineId = engineIdsByName.get(agentId, engineName);
            if (engineId == null) {
                logger.info("Creating engine \"{}\" because agent {} listed it", engineName, agentId);

                CreateEngineCommand.Builder cmd = CreateEngineCommand.builder();
                cmd.name(engineName);
                cmd.exists(true);

                engineId = agentStore.createEngine(agentId, cmd.build()).id;
            }

            // Null when the engine has no deployment, which includes an engine created just above.
            String deploymentId = deploymentIdsByEngine.get(agentId, engineId);

            notInUpdate.remove(engineId);

            // Being listed by the agent is enough to confirm a pending engine; updatePendingEngine
            // sets exists, and the observer then drops the pending entry.
            if (pendingEngines.containsEntry(agentId, engineId)) {
                logger.info("Updating engine {} because agent {} listed it", engineId, agentId);
                updatePendingEngine(engineId);
            }

            // oldDeployments holds the engine's previous deployment ID. When the agent now reports
            // another UUID or none, the marker is cleared; when it still reports that ID, the
            // marker is kept and the checks below skip the instance. Example: previous "d1", agent
            // reports "d2" → cleared; agent reports "d1" → kept.
            String oldDeployment = oldDeployments.get(engineId);
            if (oldDeployment != null && !oldDeployment.equals(instance.getUuid())) {
                logger.info("Clearing engine {} deployment because the agent update is outdated", engineId);
                UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                cmd.engineId(engineId);
                cmd.clearPreviousDeploymentId(true);
                agentStore.updateEngine(cmd.build());
            }

            if (instance.getUuid() != null) {

                // The agent runs the expected deployment. Only REQUESTED moves on, to DEPLOYING; a
                // deployment in any other state is left untouched by this poll.
                if (instance.getUuid().equals(deploymentId)) {
                    if (deploymentStates.get(deploymentId) == DeploymentState.REQUESTED) {
                        logger.info("Updating deployment {} because the agent has started downloading", deploymentId);
                        UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                        cmd.revision(new Object());
                        cmd.deploymentId(deploymentId);
                        cmd.state(DeploymentState.DEPLOYING);
                        agentStore.updateDeployment(cmd.build());
                    }

                    continue;
                }

                // The server knows no deployment for this engine, so the one the agent reports is
                // adopted unless it is the engine's previous deployment.
                if (deploymentId == null) {

                    if (!instance.getUuid().equals(oldDeployments.get(engineId))) {
                        logger.info("Auto-creating deployment {} because the agent is already running it",
                                instance.getUuid());

                        // Adopt the deployment the agent reports
                        DeployedProject deployed = instance.getDeployedProject();
                        Domain domain = domainReadService.findDomainByName(deployed.getDomain());
                        if (domain != null) {
                            // On any runtime failure while building or creating the deployment,
                            // the UUID is recorded as the engine's previous deployment, so later
                            // polls reporting the same UUID skip adoption instead of retrying it
                            // each time.
                            try {
                                CreateDeploymentCommand.Builder cmd = CreateDeploymentCommand.builder(
                                        instance.getUuid());

                                DeployableProject.Builder project = DeployableProject.builder();
                                project.artifact(ProjectArtifact.builder().domainId(domain.id)
                                        .environment(deployed.getEnvironment())
                                        .artifactId(deployed.getDeployString()).type(ProjectType.VIRTUALIZATION)
                                        .version(Version.from(deployed.getVersion())).build());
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
                            logger.error("Unknown domain ({}) in agent update; deleting deployment",
                                    deployed.getDomain());
                            // As with a failed creation, the UUID is recorded as the engine's
                            // previous deployment so later polls that report it skip adoption.
                            UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                            cmd.engineId(engineId);
                            cmd.previousDeploymentId(instance.getUuid());
                            agentStore.updateEngine(cmd.build());
                        }
                    }

                    continue;
                }

                // Reached only when the engine has a deployment that differs from the reported
                // UUID.
                if (instance.getUuid().equals(oldDeployments.get(engineId))) {
                    // Ignore outdated update
                    continue;
                }

                logger.info("Updating engine {} because agent {} listened the wrong deployment: {} (expected {})",
                        engineId, agentId, instance.getUuid(), deploymentId);

                // Agents listened the wrong deployment somehow!
                UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
                cmd.engineId(engineId);
                cmd.previousDeploymentId(instance.getUuid());
                agentStore.updateEngine(cmd.build());

            } else if (deploymentId != null) {
                // The agent reports no UUID although the server expects a deployment on this
                // engine. DEPLOYING, RUNNING and CLOSED are deleted with a log line and STOPPING
                // silently; states not listed, such as REQUESTED and FAILED, keep the deployment.
                switch (deploymentStates.get(deploymentId)) {
                    case DEPLOYING:
                    case RUNNING:
                    case CLOSED:
                        // Agent did not mention the expected deployment
                        logger.info("Deleting deployment {} because agent {} did not mention it", deploymentId, agentId);
                        // fall through
                    case STOPPING:
                        agentStore.deleteDeployment(deploymentId);
                        break;
                    default:
                        // Other states are left as they are
                }
            }
        }

        // Pending engines, created on the server but not yet confirmed by the agent, survive until
        // the agent lists them or an engine report confirms them; any other unlisted engine is
        // deleted.
        for (String engineId : notInUpdate) {
            if (pendingEngines.containsEntry(agentId, engineId)) {
                continue;
            }

            // Agents did not mention the expected engine
            logger.info("Agent {} did not mention the expected engine: {}", agentId, engineId);
            agentStore.deleteEngine(engineId);
        }

        // Sent after all engine and deployment commands for this poll.
        agentStore.updateAgent(update.build());
    }

    /**
     * Handles one engine's report. It is ignored unless the agent has an engine of that name with
     * a deployment. Only a report naming the expected deployment confirms a pending engine,
     * refreshes metadata, promotes the deployment and syncs the stub instances.
     */
    public void updateEngine(String agentId, EngineInstanceStatus status) {
        logger.debug("Engine update received: {}", status);

        String engineId = engineIdsByName.get(agentId, status.getName());
        if (engineId == null) {
            return;
        }

        String deploymentId = deploymentIdsByEngine.get(agentId, engineId);
        if (deploymentId == null) {
            return;
        }

        // Stamped before the UUID check, so getLastHeardFromDeployment reflects any report from
        // the engine, even one naming another deployment.
        deploymentsLastHeardFrom.put(deploymentId, System.currentTimeMillis());

        if (!deploymentId.equals(status.getUuid())) {
            return;
        }

        if (pendingEngines.containsEntry(agentId, engineId)) {
            logger.info("Updating engine {} as it is now live (PID: {})", engineId, status.getConfigurationMetadata().get("processId"));
            updatePendingEngine(engineId);
        }

        // Engine metadata and the deployment state are handled before the stubs, which are then
        // created or updated against the same deployment ID.
        updateEngine(status, engineId, deploymentId);

        updateStubs(status, engineId, deploymentId);
    }

    /**
     * Setting exists makes the observer remove the engine from pendingEngines, which also ends its
     * exemption from deletion in updateAgent.
     */
    private void updatePendingEngine(String engineId) {
        UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
        cmd.engineId(engineId);
        cmd.exists(true);
        agentStore.updateEngine(cmd.build());
    }

    /**
     * Runs on every matching engine report. REQUESTED or DEPLOYING becomes RUNNING, which makes
     * the observer write the activity log entry; every other state, including CLOSED, is left as
     * it is.
     */
    private void updateEngine(EngineInstanceStatus status, String engineId, String deploymentId) {
        refreshEngineMetadata(status, engineId);

        switch (deploymentStates.get(deploymentId)) {
            case REQUESTED:
            case DEPLOYING: {

                logger.info("Updating deployment {} as engine {} is now live (PID: {})", deploymentId, engineId, status.getConfigurationMetadata().get("processId"));
                UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                cmd.deploymentId(deploymentId);
                cmd.state(DeploymentState.RUNNING);
                agentStore.updateDeployment(cmd.build());
            }
                break;
            default:
                break;
        }
    }

    /**
     * The process ID and the logs and project directories are copied from the report's
     * configuration metadata on every matching report.
     */
    private void refreshEngineMetadata(EngineInstanceStatus status, String engineId) {
        logger.debug("Updating engine {} configuration metadata", engineId);
        UpdateEngineCommand.Builder cmd = UpdateEngineCommand.builder();
        cmd.engineId(engineId);

        // TODO: find way to stop manual key lookups here

        cmd.processId(status.getConfigurationMetadata().get("processId"));
        cmd.logsDirectory(status.getConfigurationMetadata().get("logsDirectory"));
        cmd.projectDirectory(status.getConfigurationMetadata().get("projectDirectory"));
        agentStore.updateEngine(cmd.build());
    }

    /**
     * Compares the engine's tasks with the stub instances known for the deployment. Unknown tasks
     * are adopted according to their taskPhase metric, known ones are updated, and known ones
     * missing from the report are deleted unless still REQUESTED.
     */
    private void updateStubs(EngineInstanceStatus status, String engineId, String deploymentId) {
        // TODO: review data stored in metadata maps
        Set<String> stubsNotMentioned = new HashSet<>(knownStubInstances.get(deploymentId));

        // The label lets the metric switch skip the whole task, not just the metric loop.
        LOOP: for (Task task : status.getTasks()) {
            // remove returns true for a known instance, which goes to the update path further
            // down; false means the server has no such instance and the task may be adopted.
            if (!stubsNotMentioned.remove(task.getTaskInstanceId())) {
                StubInstanceState initialState = null;
                // Only the first taskPhase metric counts, because the loop breaks after it.
                // Examples: "Running" → REQUESTED, "Ready" → RUNNING, "Completed" → task skipped;
                // an unlisted phase or a missing taskPhase metric leaves the state null, so the
                // task is not adopted.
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
                            // Finishing or finished tasks are not adopted
                            continue LOOP;
                    }

                    break;
                }

                if (initialState == null) {
                    continue;
                }

                logger.info("Auto-creating stub instance {} to match the task running on engine {}", task.getTaskInstanceId(), engineId);

                // Adopt a task the server does not know about
                CreateStubInstanceCommand.Builder cmd = CreateStubInstanceCommand.builder(task.getTaskInstanceId());
                cmd.groupId(task.getGroup());
                cmd.remoteTaskId(task.getId());
                cmd.state(initialState);
                cmd.stubDefinitionId(task.getUuid());

                // The managed stub ID is optional and set only when the task carries that
                // property.
                Property manageStubIdProperty = task.getProperty("stub.server.managedStubId");
                if (manageStubIdProperty != null) {
                    cmd.managedStubId(manageStubIdProperty.getValue());
                }

                GwtModel.buildConfiguration(cmd, task, null);

                // The first completedCount metric gives the invocation count; a non-numeric value
                // makes Integer.valueOf throw NumberFormatException out of this method.
                for (Metric metric : task.getMetrics()) {
                    if ("completedCount".equals(metric.getName())) {
                        cmd.invocationCount(Integer.valueOf(metric.getValue()));
                        break;
                    }
                }

                // The new instance reaches knownStubInstances and stubStates through the
                // observer's onStubInstanceCreated; the continue skips the update path for this
                // task.
                agentStore.createStubInstance(engineId, deploymentId, cmd.build());
                continue;
            }

            // A known instance gets its response-time distribution, remote task ID and, when
            // present, invocation count refreshed on every report, whether or not its state
            // changes.
            UpdateStubInstanceCommand.Builder cmd = UpdateStubInstanceCommand.builder();
            cmd.instanceId(task.getTaskInstanceId());
            cmd.responseTimeDistribution(GwtModel.find(task));
            cmd.remoteTaskId(task.getId());

            StubInstanceState state = stubStates.get(task.getTaskInstanceId());
            String completedCount = null;
            String taskPhase = null;
            String taskState = null;

            // If a metric name repeats, its last value wins here.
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

                // TODO: delete stubs with status=Completed
                switch (taskPhase) {
                    case "Ready":
                        // Requested stub is now ready
                        if (state == StubInstanceState.REQUESTED) {
                            cmd.state(StubInstanceState.RUNNING);
                        }
                        break;
                    case "Completed":
                        // fall through
                    case "Torn Down":
                        // Examples: stored REQUESTED with phase "Completed" and taskState "Failed"
                        // → FAILED, with any other taskState → CANCELLED; stored RUNNING with
                        // phase "Torn Down" → FAILED; other stored states get no state change.
                        if (state == StubInstanceState.REQUESTED) {
                            if ("Failed".equals(taskState)) {
                                cmd.state(StubInstanceState.FAILED);
                            } else {
                                cmd.state(StubInstanceState.CANCELLED);
                            }
                        } else if (state == StubInstanceState.RUNNING) {
                            // TODO: check it isn't quarantined/failed?
                            cmd.state(StubInstanceState.FAILED);
                        } else if (state == StubInstanceState.STOPPING) {
                            // Stopped as requested; removed below without an update
                            stubsNotMentioned.add(task.getTaskInstanceId());
                            continue LOOP;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Sent even without a state change, so counts and timings stay current.
            agentStore.updateStubInstance(cmd.build());
        }

        // Holds known instances absent from the report plus STOPPING instances whose task
        // finished. An instance with no stored state is not REQUESTED, so it is deleted too.
        for (String instanceId : stubsNotMentioned) {
            StubInstanceState state = stubStates.get(instanceId);
            if (state == StubInstanceState.REQUESTED) {
                /*
                 * Requested stub instance, waiting for the agent to
                 * acknowledge its creation.
                 */
            } else {
                logger.info("Deleting stub instance {} because engine {} is not running it", instanceId, engineId);
                // TODO: can we set stale here and delete later?
                agentStore.deleteStubInstance(instanceId);
            }
        }
    }

    /**
     * The error's instance UUID is used as the deployment ID. Unknown deployments are only logged,
     * and an already FAILED deployment is not updated again, so its first error message stays.
     */
    public void updateDeploymentAsFailed(AgentError error) {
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
     * Same rule for stub instances, keyed by task instance ID: unknown IDs are logged and ignored,
     * and an instance already FAILED keeps its first error.
     */
    public void updateTaskAsFailed(InstanceError error) {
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
     * Mirrors store events into the lookup tables. Each create, update and delete callback adjusts
     * the tables for that object, and agent and engine events cascade down to their engines,
     * deployments and stub instances.
     */
    private class AgentStoreObserver implements AgentStoreListener {

        /**
         * Seeds the tables from the store's current contents, filling the same entries the
         * creation callbacks would, so a service built over a populated store starts consistent
         * with it.
         */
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

        /**
         * Engine handling goes through onEngineCreated, which in turn records the deployment and
         * its stub instances.
         */
        @Override
        public void onAgentCreated(Agent agent) {
            knownAgents.put(agent.id, new AgentMatchCriteria(agent));
            for (Engine engine : agent.engines) {
                onEngineCreated(engine);
            }
        }

        @Override
        public void onAgentUpdated(AgentMetadataUpdate update) {
            // Nothing to do yet...
        }

        /**
         * Removing the agent from knownAgents frees its ID, so a later registration preferring it
         * is accepted without a criteria check. Engines are then removed one by one, cascading to
         * their deployments and stubs.
         */
        @Override
        public void onAgentDeleted(Agent agent) {
            // TODO: delete immediately or mark for deletion and delete later?
            knownAgents.remove(agent.id);

            for (Engine engine : agent.engines) {
                onEngineDeleted(engine);
            }
        }

        @Override
        public void onEngineCreated(Engine engine) {
            engineIdsByName.put(engine.agentId, engine.name, engine.id);

            if (engine.deployment.isPresent()) {
                Deployment deployment = engine.deployment.get();
                onDeploymentCreated(deployment);
            }

            if (!engine.exists) {
                pendingEngines.put(engine.agentId, engine.id);
            }
        }

        /**
         * The engine's previous deployment ID is mirrored in full, so an update that clears it
         * also removes the entry that makes updateAgent treat reports as outdated.
         */
        @Override
        public void onEngineUpdated(Engine engine) {
            if (engine.exists) {
                pendingEngines.remove(engine.agentId, engine.id);
            }

            if (engine.previousDeploymentId.isPresent()) {
                oldDeployments.put(engine.id, engine.previousDeploymentId.get());
            } else {
                oldDeployments.remove(engine.id);
            }
        }

        /**
         * The name-to-ID entry is removed by agent and name, so a later report of the same name
         * creates a new engine.
         */
        @Override
        public void onEngineDeleted(Engine engine) {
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

        /**
         * Replaces any earlier deployment recorded for the same agent and engine pair, since the
         * table keeps one per engine.
         */
        @Override
        public void onDeploymentCreated(Deployment deployment) {
            deploymentIdsByEngine.put(deployment.agentId, deployment.engineId, deployment.id);
            deploymentStates.put(deployment.id, deployment.state);
            deploymentVersions.put(deployment.id, deployment.project.artifact.version);

            for (StubInstance stub : deployment.stubInstances) {
                onStubInstanceCreated(stub);
            }
        }

        /**
         * Only state changes are tracked here; a move to RUNNING also writes an entry to the
         * activity log.
         */
        @Override
        public void onDeploymentUpdated(DeploymentUpdate update) {
            // Bit 1 marks a state change
            if (update.changed(1)) {
                Deployment after = update.after;
                deploymentStates.put(after.id, after.state);

                if (after.state == DeploymentState.RUNNING) {
                    logRunningDeployment(update, after);
                }
            }
        }

        /**
         * Engine name and process ID fall back to "unknown" when the engine is not found on the
         * agent, and the host does the same when the agent has none; a missing agent means nothing
         * is logged.
         */
        private void logRunningDeployment(DeploymentUpdate update, Deployment after) {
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

            // Start and end time are the same instant, and the agent ID is taken from the state
            // before the update.
            agentLogService.log(time, time, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO.name(), "AGENT",
                    host, update.before.agentId,
                    "Project " + project.name + " now deployed and running on engine " + engineName + " (PID: " + pid + ")",
                    null);
        }

        /**
         * The engine's deployment entry is removed by agent and engine, along with the
         * deployment's state, version and all its stub instances.
         */
        @Override
        public void onDeploymentDeleted(Deployment deployment) {
            deploymentIdsByEngine.remove(deployment.agentId, deployment.engineId);
            deploymentStates.remove(deployment.id);
            deploymentVersions.remove(deployment.id);

            for (StubInstance stub : deployment.stubInstances) {
                onStubInstanceDeleted(stub);
            }
        }

        @Override
        public void onStubInstanceCreated(StubInstance stub) {
            knownStubInstances.put(stub.deploymentId, stub.id);
            stubStates.put(stub.id, stub.state);
        }

        /**
         * Only the state is tracked, so updates without the state-change bit leave stubStates as
         * it was.
         */
        @Override
        public void onStubInstanceUpdated(StubInstanceUpdate update) {
            // Bit 1 marks a state change
            if ((update.changes & 1) != 0) {
                stubStates.put(update.after.id, update.after.state);
            }
        }

        @Override
        public void onStubInstanceDeleted(StubInstance stub) {
            knownStubInstances.remove(stub.deploymentId, stub.id);
            stubStates.remove(stub.id);
        }
    }

    /**
     * Parses the agent's domain and environment registrations. Fails on the
     * first unknown domain.
     * 
     * @param status
     *            The agent status holding the registrations.
     */
    Set<AgentRegistration> parseRegistration(AgentStatus status) {
        // A LinkedHashSet keeps the parsed order and drops duplicate registrations;
        // AgentMatchCriteria compares these sets with Set.equals, so order does not affect
        // matching.
        Set<AgentRegistration> registrations = new LinkedHashSet<>();
        for (RegistrationDomain domainEntry : status.getDomains()) {
            // A "*" entry with no environments adds a match-all registration and stops parsing, so
            // later entries, even unknown domains, are not checked. Example: ["*", "missing"]
            // gives one match-all registration and no exception. With environments "dev" and "qa"
            // it adds any-domain registrations for each.
            if ("*".equals(domainEntry.getName())) {
                if (domainEntry.getEnvironments().isEmpty()) {
                    registrations.add(AgentRegistration.any());
                    break;
                }

                for (RegistrationEnvironment environment : domainEntry.getEnvironments()) {
                    registrations.add(AgentRegistration.anyDomain(environment.getName()));
                }
                continue;
            }

            // Domain names are resolved to IDs; an unknown name rejects the whole status with
            // DOMAIN_DOES_NOT_EXIST.
            Domain domain = domainReadService.findDomainByName(domainEntry.getName());
            if (domain == null) {
                throw new CommandRejectedException(CommandRejectedException.Code.DOMAIN_DOES_NOT_EXIST,
                        domainEntry.getName());
            }

            // A domain with no environments registers for every environment in that domain.
            if (domainEntry.getEnvironments().isEmpty()) {
                registrations.add(AgentRegistration.anyEnvironment(domain.id));
                continue;
            }

            for (RegistrationEnvironment environment : domainEntry.getEnvironments()) {
                registrations.add(AgentRegistration.create(domain.id, environment.getName()));
            }
        }

        if (registrations.isEmpty()) {
            // No registrations given; accept any domain and environment.
            registrations.add(AgentRegistration.any());
        }
        return registrations;
    }

    /**
     * Properties an agent must match to re-register under an existing ID.
     */
    private class AgentMatchCriteria {
        /**
         * A null host and port means the agent sent no host; two criteria with null here still
         * match.
         */
        private final HostAndPort hostAndPort;
        private final String execLocation;
        private final String cfgLocation;
        private final Set<String> tags;
        private final Set<AgentRegistration> registrations;

        /**
         * Built from a stored agent; the executable location comes from its configuration metadata
         * and the tags and registrations are used as stored.
         */
        AgentMatchCriteria(Agent existing) {
            this.hostAndPort = existing.hostAndPort.orNull();
            this.execLocation = existing.configurationMetadata.get("AgentExecutableLocation");
            this.cfgLocation = existing.configurationLocation;
            this.tags = existing.tags;
            this.registrations = existing.registration;
        }

        /**
         * Built from an incoming status the same way registerAgent builds the stored agent, so a
         * repeated identical registration matches; null tags become an empty set.
         */
        AgentMatchCriteria(AgentStatus status) {
            if (status.getHost() != null) {
                this.hostAndPort = HostAndPort.fromParts(status.getHost(), status.getHttpPort());
            } else {
                this.hostAndPort = null;
            }

            this.execLocation = status.getConfigurationMetadata().get("AgentExecutableLocation");
            this.cfgLocation = status.getConfigurationLocation();
            if (status.getAgentTags() != null) {
                this.tags = ImmutableSet.copyOf(status.getAgentTags());
            } else {
                this.tags = ImmutableSet.of();
            }
            this.registrations = parseRegistration(status);
        }

        /**
         * Uses three of the five fields; equal criteria always share these three, so the hash
         * still agrees with equals.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((cfgLocation == null) ? 0 : cfgLocation.hashCode());
            result = prime * result + ((execLocation == null) ? 0 : execLocation.hashCode());
            result = prime * result + ((hostAndPort == null) ? 0 : hostAndPort.hashCode());
            return result;
        }

        /**
         * All five fields must match: the two locations and host and port with null treated as a
         * value, then registrations and tags as sets.
         */
        @Override
        public boolean equals(Object obj) {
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
     * @param deploymentId
     *            The deployment to look up.
     * @return When the deployment's engine last reported, or null if never.
     */
    Long getLastHeardFromDeployment(String deploymentId) {
        return deploymentsLastHeardFrom.get(deploymentId);
    }

    /**
     * A ConcurrentHashMap, written by updateEngine and read through getLastHeardFromDeployment, so
     * reads from another thread don't need a lock.
     */
    private final Map<String, Long> deploymentsLastHeardFrom = new ConcurrentHashMap<>();

    /**
     * One timer per agent. Each poll replaces the timer with one firing 29 seconds later; if it
     * fires with no newer poll, the agent goes INACTIVE and a second timer waits out the rest of
     * the minute before marking it LOST. Example: last poll at t=0 → INACTIVE at 29 s, LOST at 60
     * s.
     */
    final static class AgentActivityUpdater extends AgentStoreListener.Adapter {

        /**
         * 29 seconds: how long after the last poll the agent is marked inactive.
         */
        private final static long POLL_MISSED_TIMEOUT = TimeUnit.SECONDS.toMillis(29);
        /** Timeout after the last poll before agent is considered lost. 1 minute. */
        private final static long POLL_LOST_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

        /**
         * Lookup by agent ID to its pending timeout.
         */
        private final Map<String, ScheduledFuture<?>> timeoutsByAgent = new ConcurrentHashMap<>();

        private final InMemoryAgentStore agentStore;
        private final TaskScheduler scheduler;

        public AgentActivityUpdater(InMemoryAgentStore agentStore, TaskScheduler scheduler) {
            this.agentStore = agentStore;
            this.scheduler = scheduler;
        }

        /**
         * Arms the first timer when the agent is created, before any poll has been recorded.
         */
        @Override
        public void onAgentCreated(Agent agent) {
            Date trigger = new Date(System.currentTimeMillis() + POLL_MISSED_TIMEOUT);
            timeoutsByAgent.put(agent.id, scheduler.schedule(new OnTimeout(agent.id), trigger));
        }

        @Override
        public void onAgentUpdated(AgentStoreListener.AgentMetadataUpdate update) {
            // Only updates flagged with a poll timestamp change rearm the timer; state changes,
            // including those made by the timers themselves, do not.
            if (update.lastPollTimestampChange) {
                Date trigger = new Date(System.currentTimeMillis() + POLL_MISSED_TIMEOUT);

                // The lock keeps this swap from interleaving with a timer's check and replacement.
                // The previous timer is cancelled without interrupting it; if it is already
                // running, it finds the new timer in the map and returns.
                synchronized (this) {
                    ScheduledFuture<?> next = scheduler.schedule(new OnTimeout(
                            update.after.id), trigger);
                    ScheduledFuture<?> previous = timeoutsByAgent.put(update.after.id, next);
                    if (previous != null) {
                        previous.cancel(false);
                    }
                }
            }
        }

        /**
         * Removing the entry first means a timer already running finds no entry and returns
         * without changing the agent.
         */
        @Override
        public void onAgentDeleted(Agent agent) {
            synchronized (this) {
                ScheduledFuture<?> pending = timeoutsByAgent.remove(agent.id);
                if (pending != null) {
                    pending.cancel(false);
                }
            }
        }

        /**
         * Handle the first miss of an agent poll. Change from active to
         * inactive.
         *
         */
        private class OnTimeout implements Runnable {
            private final String agentId;

            OnTimeout(String agentId) {
                this.agentId = agentId;
            }

            /**
             * Checks and replaces the map entry under the updater's lock, then sends the INACTIVE
             * command outside it.
             */
            @Override
            public void run() {
                synchronized (AgentActivityUpdater.this) {
                    ScheduledFuture<?> current = timeoutsByAgent.get(agentId);
                    // A later check still waiting to run means the agent polled since this one
                    // was armed, and a missing entry means the agent was deleted.
                    if (current == null || current.getDelay(TimeUnit.MILLISECONDS) > 0) {
                        return;
                    }

                    // Remaining time until the lost timeout, counted from the last poll
                    Date trigger = new Date(System.currentTimeMillis() + POLL_LOST_TIMEOUT - POLL_MISSED_TIMEOUT);
                    ScheduledFuture<?> next = scheduler.schedule(new OnSubsequentTimeout(
                            agentId), trigger);
                    // The lost-timer replaces the fired one in the map, so a poll before it fires
                    // cancels it and the agent never becomes LOST.
                    timeoutsByAgent.put(agentId, next);
                }

                // The store update waits for its listeners, so it is made outside the lock that
                // the poll listener takes.
                logger.info("Updating agent {} to inactive because it has not been heard from in {} seconds",
                        agentId, TimeUnit.MILLISECONDS.toSeconds(POLL_MISSED_TIMEOUT));

                UpdateAgentCommand cmd = UpdateAgentCommand.builder(agentId).state(AgentState.INACTIVE).build();
                agentStore.updateAgent(cmd);
            }
        }

        /**
         * Marks an inactive agent as lost when it stays silent. Lost agents
         * are not rescheduled.
         *
         */
        private class OnSubsequentTimeout implements Runnable {
            private final String agentId;

            OnSubsequentTimeout(String agentId) {
                this.agentId = agentId;
            }

            /**
             * Unlike the first timer, this one does not check the map, so it marks the agent LOST
             * whenever it runs.
             */
            @Override
            public void run() {
                logger.info("Updating agent {} to lost because it has not been heard from in {} seconds",
                        agentId, TimeUnit.MILLISECONDS.toSeconds(POLL_LOST_TIMEOUT));

                UpdateAgentCommand cmd = UpdateAgentCommand.builder(agentId).state(AgentState.LOST).build();
                agentStore.updateAgent(cmd);
            }
        }
    }
}
