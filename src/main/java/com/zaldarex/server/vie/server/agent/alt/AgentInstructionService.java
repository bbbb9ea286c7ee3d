/*
 * Builds the command batches handed to agents and to the runtimes of their deployments, reading
 * engines and deployments from the in-memory agent store. Per-agent batches create instances,
 * close workspaces, and deploy or run projects. Per-deployment batches start, stop or reconfigure
 * stub tasks. A store listener keeps a bidirectional deployment-to-engine map current after the
 * constructor seeds it, so engine instructions can find an engine by deployment id. Engine batches
 * are throttled: once one is sent for a deployment, later calls return an empty batch until the
 * update service reports hearing from that deployment at or after the send time. Neither method
 * writes to the store, so a command repeats on every call while its triggering state lasts.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.domains.alt.Environment;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.dispatch.handler.WireFactory;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.Instruction;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.RunProject;
import com.zaldarex.vie.comms1.agent.SetProperties;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.StopTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentInstructionService {

    private final InMemoryAgentStore store;
    private final DomainReadService domainService;
    /**
     * Maps deployment id to engine id; the inverse view lets engine deletion drop an entry by
     * engine id alone. Guava's BiMap put rejects a value already bound to a different key, so an
     * engine id can appear under only one deployment id at a time. The synchronized wrapper makes
     * each single map operation atomic.
     */
    private final BiMap<String, String> engineIdsByDeploymentId = Maps.synchronizedBiMap(HashBiMap.<String,
            String>create());
    private final AgentUpdateService updateService;
    /**
     * Deployment id to the System.currentTimeMillis() of the last getEngineInstructions call that
     * got past the throttle check; it is compared against the update service's last-heard time.
     */
    private final Map<String, Long> deploymentInstructionsSent = new ConcurrentHashMap<String, Long>();

    public AgentInstructionService(final InMemoryAgentStore store, final DomainReadService domainService,
                                   AgentUpdateService updateService) {
        this.store = store;
        this.domainService = domainService;
        // The listener keeps the map current for later store changes, and the loop below seeds it
        // from engines already in the store.
        this.store.addListener(new DeploymentTracker());
        for (Engine engine : store.readEngines()) {
            if (engine.deployment.isPresent()) {
                engineIdsByDeploymentId.put(engine.deployment.get().id, engine.id);
            }
        }
        this.updateService = updateService;
    }

    /**
     * Generates instructions for an agent runtime.  The instructions represent any local changes requested by the user
     * and not yet executed by the runtime.
     *
     * @param agentId the agent on which the instructions should be executed
     *
     * @return an instruction object
     */
    public Instruction getAgentInstructions(final String agentId) {
        // An unknown agent gets an empty instruction rather than null.
        final com.zaldarex.vie.comms1.agent.Instruction instruction = AgentFactory.eINSTANCE.createInstruction();
        final Agent agent = this.store.readAgent(agentId);
        if (agent == null) {
            return instruction;
        }
        // Commands for an engine are appended in this order: create, close previous, deploy or
        // run, close when stopping, close when expired. One engine can yield several; a STOPPING
        // deployment that has also expired produces two CloseWorkspace commands with the same
        // instance UUID.
        for (final Engine engine : agent.engines) {
            // CreateNewInstance is added before any deploy or run command for the same engine in
            // this batch.
            if (!engine.exists) {
                final com.zaldarex.vie.comms1.agent.CreateNewInstance command = AgentFactory.eINSTANCE
                        .createCreateNewInstance();
                command.setInstanceName(engine.name);
                instruction.getCommands().add(command);
            }
            // Closes the workspace of the deployment that previously ran on this engine,
            // identified by its id.
            if (engine.previousDeploymentId.isPresent()) {
                final com.zaldarex.vie.comms1.agent.CloseWorkspace command = AgentFactory.eINSTANCE
                        .createCloseWorkspace();
                command.setInstanceName(engine.name);
                command.setInstanceUUID(engine.previousDeploymentId.get());
                instruction.getCommands().add(command);
            }
            if (engine.deployment.isPresent()) {
                final Deployment deployment = engine.deployment.get();
                // DeployProject is sent only while the deployment is REQUESTED and is a
                // virtualization project; once the state moves on it is no longer produced.
                if (deployment.state == DeploymentState.REQUESTED
                        && deployment.project.artifact.type == ProjectType.VIRTUALIZATION) {
                    final DeployableProject p = deployment.project;
                    final com.zaldarex.vie.comms1.agent.DeployProject command = AgentFactory.eINSTANCE
                            .createDeployProject();
                    final Long domainId = p.artifact.domainId;
                    final String environmentName = p.artifact.environment;
                    // When the domain cannot be read, the domain name falls back to "Unknown" and
                    // the source environment to null. A missing environment name also yields a
                    // null source environment.
                    final Domain domain = this.domainService.readDomain(domainId);
                    final Environment environment = domain != null ? domain.environments.get(environmentName) : null;
                    command.setDomain(domain != null ? domain.name : "Unknown");
                    command.setEnvironment(environmentName);
                    command.setSourceEnvironment(environment != null ? environment.base.orNull() : null);
                    command.setDedicatedDeployment(p.dedicated);
                    command.getDeploymentJvmOptions().addAll(p.jvmArgs);
                    command.setDeployString(p.artifact.artifactId);
                    // A relative path with the artifact id appended; for artifact id "abc" this
                    // gives "rest/agent/resource/abc".
                    command.setProjectURL("rest/agent/resource/" + p.artifact.artifactId);
                    command.setInstanceName(engine.name);
                    command.setInstanceUUID(deployment.id);
                    // The database override flag and credentials are set only when a descriptor is
                    // present; otherwise the command keeps its defaults.
                    if (p.databaseDescriptor.isPresent()) {
                        DatabaseDescriptor db = p.databaseDescriptor.get();
                        command.setOverrideDbValues(true);
                        command.setDbDriver(db.driver);
                        command.setDbUrl(db.url);
                        command.setDbUser(db.user);
                        command.setDbPass(db.password);
                    }
                    // Each environment tag becomes a STRING property with the tag's name and
                    // value.
                    for (final Map.Entry<String, String> tag : p.environmentTags.entrySet()) {
                        final Property property = AgentFactory.eINSTANCE.createProperty();
                        property.setName(tag.getKey());
                        property.setType(PropertyType.STRING);
                        property.setValue(tag.getValue());
                        command.getEnvProperties().add(property);
                    }
                    instruction.getCommands().add(command);
                }
                // A REQUESTED test-execution project gets RunProject, served from the
                // scheduleresource path instead of resource.
                if (deployment.state == DeploymentState.REQUESTED
                        && deployment.project.artifact.type == ProjectType.TEST_EXECUTION) {
                    final RunProject command = AgentFactory.eINSTANCE.createRunProject();
                    command.setDeployString(deployment.project.artifact.artifactId);
                    command.setInstanceName(engine.name);
                    command.setInstanceUUID(deployment.id);
                    command.setProjectURL("rest/agent/scheduleresource/" + deployment.project.artifact.artifactId);
                    // The security token is left unset when the deployment has none.
                    if (deployment.securityToken != null) {
                        command.setSecurityToken(deployment.securityToken);
                    }
                    instruction.getCommands().add(command);
                }
                // Stopping closes the workspace only on an engine that already exists on the
                // agent.
                if (engine.exists && deployment.state == DeploymentState.STOPPING) {
                    final com.zaldarex.vie.comms1.agent.CloseWorkspace command = AgentFactory.eINSTANCE
                            .createCloseWorkspace();
                    command.setDeployString(deployment.project.artifact.artifactId);
                    command.setInstanceName(engine.name);
                    command.setInstanceUUID(engine.deployment.get().id);
                    instruction.getCommands().add(command);
                }
                // expiresAt is compared with the current epoch time, inclusively, and in any
                // deployment state. Once passed, the close command is repeated on every call while
                // the deployment stays on the engine.
                if (deployment.expiresAt.isPresent() && System.currentTimeMillis() >= deployment.expiresAt.get()) {
                    final com.zaldarex.vie.comms1.agent.CloseWorkspace command = AgentFactory.eINSTANCE
                            .createCloseWorkspace();
                    command.setDeployString(deployment.project.artifact.artifactId);
                    command.setInstanceName(engine.name);
                    command.setInstanceUUID(engine.deployment.get().id);
                    instruction.getCommands().add(command);
                }
            }
        }
        return instruction;
    }

    /**
     * Generates instructions for a deployment from the runtime instance associated with it.  These instructions are
     * usually related to control of the mock servers.  The instructions represent any local changes requested by the
     * user and not yet executed by the agent.
     *
     * @param deploymentId the deployment id
     *
     * @return an instruction object
     */
    public Instruction getEngineInstructions(final String deploymentId) {
        final com.zaldarex.vie.comms1.agent.Instruction instruction = AgentFactory.eINSTANCE.createInstruction();
        // A deployment with no known engine gets an empty instruction.
        final String engineId = this.engineIdsByDeploymentId.get(deploymentId);
        if (engineId == null) {
            return instruction;
        }
        final Long lastHeardFrom = this.updateService.getLastHeardFromDeployment(deploymentId);
        final Long lastSentInstructions = this.deploymentInstructionsSent.get(deploymentId);
        // Throttle: if a batch was sent and the deployment has not been heard from since, return
        // nothing. For example, sent at 1000 and last heard at 900 gives an empty batch; heard at
        // 1000 or later lets a new batch through. A deployment never sent anything is never
        // throttled.
        if (lastSentInstructions != null && (lastHeardFrom == null || lastHeardFrom < lastSentInstructions)) {
            return instruction;
        }
        // Relies on the map pointing at an engine that currently holds a deployment.
        final Engine engine = this.store.readEngine(engineId);
        final Deployment deployment = engine.deployment.get();
        // A stopping deployment gets an empty batch, and no send time is recorded, so the next
        // call is not throttled.
        if (deployment.state == DeploymentState.STOPPING) {
            return instruction;
        }
        for (final StubInstance i : deployment.stubInstances) {
            // A REQUESTED instance is started only until it has a remote task id. STOPPING
            // instances are stopped by that id. Any other instance gets SetProperties only when a
            // change is pending, and instances matching none of these get no command.
            if (i.state == StubInstanceState.REQUESTED && i.remoteTaskId == null) {
                final StartTask command = AgentFactory.eINSTANCE.createStartTask();
                command.setInstanceName(engine.name);
                command.setInstanceUUID(deploymentId);
                command.setEnvironmentName(deployment.project.artifact.environment);
                command.setUuid(i.stubDefinitionId);
                command.setEngineName(engine.name);
                command.setTaskInstanceId(i.id);
                command.setGroup(i.groupId);
                final List<Property> properties = command.getProperties();
                // The log level is always sent. Worker thread count and the performance flag are
                // sent only when present, because their builders return null and addProperty skips
                // it.
                properties.add(createLogLevel(i.logLevel));
                addProperty(createWorkerThreadCount(i.workerThreadCount), properties);
                if (i.responseTimeDistribution.isPresent()) {
                    properties.addAll(createResponseTimeDistribution(i.responseTimeDistribution.get()));
                }
                addProperty(createPerformanceOptimisation(i.disablePerformanceOptimisations), properties);
                properties.addAll(createInputs(i.inputs));
                if (i.managedStubId.isPresent()) {
                    properties.add(createManagedStubIdProperty(i.managedStubId.get()));
                }
                command.getEvents().addAll(WireFactory.convertEvents(i.passthroughEvents));
                instruction.getCommands().add(command);
            } else if (i.state == StubInstanceState.STOPPING) {
                final StopTask command = AgentFactory.eINSTANCE.createStopTask();
                command.setEngineName(engine.name);
                command.setInstanceName(engine.name);
                command.setInstanceUUID(deploymentId);
                command.setId(i.remoteTaskId);
                instruction.getCommands().add(command);
            } else if (i.requestedResponseTimeDistribution.isPresent()
                    || i.requestedLogLevel.isPresent()
                    || i.requestedInputs.isPresent()) {
                // Only the pending changes are sent, each independently. With only
                // requestedLogLevel present, the command carries a single stub.log.level property.
                final SetProperties command = AgentFactory.eINSTANCE.createSetProperties();
                command.setEngineName(engine.name);
                command.setInstanceName(engine.name);
                command.setInstanceUUID(deploymentId);
                command.setTaskId(i.remoteTaskId);
                if (i.requestedResponseTimeDistribution.isPresent()) {
                    final StubInstance.ResponseTimeDistribution distribution = i.requestedResponseTimeDistribution.get();
                    command.getProperties().addAll(createResponseTimeDistribution(distribution));
                }
                if (i.requestedLogLevel.isPresent()) {
                    command.getProperties().add(createLogLevel(i.requestedLogLevel.get()));
                }
                if (i.requestedInputs.isPresent()) {
                    command.getProperties().addAll(createInputs(i.requestedInputs.get()));
                }
                instruction.getCommands().add(command);
            }
        }
        // The send time is recorded even when no instance produced a command, so an empty batch
        // still starts the throttle.
        this.deploymentInstructionsSent.put(deploymentId, System.currentTimeMillis());
        return instruction;
    }

    /**
     * A STRING property carrying the managed stub id of a stub instance.
     */
    private Property createManagedStubIdProperty(String managedStubId) {
        Property property = AgentFactory.eINSTANCE.createProperty();
        property.setName("stub.server.managedStubId");
        property.setType(PropertyType.STRING);
        property.setValue(managedStubId);
        return property;
    }

    /**
     * Mirrors store changes into engineIdsByDeploymentId. Agent events fan out to the per-engine
     * handlers; engine deletion removes by engine id through the inverse view; deployment deletion
     * removes by deployment id.
     */
    private class DeploymentTracker extends AgentStoreListener.Adapter {
        //TODO Make sure that this listener sees a consistent state.  Alternatinvely make this listener
        //     check for NPEs and ignore any missing entries (and rely on a later update to deal with
        //     the inconsistency

        @Override
        public void onAgentCreated(final Agent agent) {
            for (final Engine engine : agent.engines) {
                onEngineCreated(engine);
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            for (final Engine engine : agent.engines) {
                onEngineDeleted(engine);
            }
        }

        @Override
        public void onEngineCreated(final Engine engine) {
            if (engine.deployment.isPresent()) {
                AgentInstructionService.this.engineIdsByDeploymentId.put(engine.deployment.get().id, engine.id);
            }
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
            AgentInstructionService.this.engineIdsByDeploymentId.inverse().remove(engine.id);
        }

        @Override
        public void onDeploymentCreated(final Deployment deployment) {
            // Because BiMap put rejects an engine id already bound to another deployment id, the
            // engine's earlier deployment entry must be removed before a new deployment for it is
            // recorded.
            AgentInstructionService.this.engineIdsByDeploymentId.put(deployment.id, deployment.engineId);
        }

        @Override
        public void onDeploymentDeleted(final Deployment deployment) {
            AgentInstructionService.this.engineIdsByDeploymentId.remove(deployment.id);
        }

    }

    /**
     * A null level falls back to StubConfiguration.DEFAULT_LOG_LEVEL. NORMAL and DEBUG are sent by
     * name and every other level as "NONE".
     */
    private static Property createLogLevel(final StubInstance.LogLevel level) {
        final Property property = AgentFactory.eINSTANCE.createProperty();
        property.setName("stub.log.level");
        property.setType(PropertyType.STRING);
        switch (Optional.fromNullable(level).or(StubConfiguration.DEFAULT_LOG_LEVEL)) {
            case NORMAL:
                property.setValue("NORMAL");
                break;
            case DEBUG:
                property.setValue("DEBUG");
                break;
            default:
                property.setValue("NONE");
                break;
        }
        return property;
    }

    /**
     * Returns null when no count is given, for addProperty to skip. The value is the decimal
     * string and no type is set, so 8 becomes "8".
     */
    private static Property createWorkerThreadCount(Optional<Integer> count) {
        Property property = null;
        if (count.isPresent()) {
            property = AgentFactory.eINSTANCE.createProperty();
            property.setName("stub.workerThreadCount");
            property.setValue(count.get().toString());
        }
        return property;
    }

    /**
     * Returns null when the flag is absent. Otherwise it returns a BOOLEAN property whose value is
     * "true" or "false".
     */
    private static Property createPerformanceOptimisation(Optional<Boolean> flag) {
        Property property = null;
        if (flag.isPresent()) {
            property = AgentFactory.eINSTANCE.createProperty();
            property.setName("stub.disablePerformanceOptimisationsState");
            property.setType(PropertyType.BOOLEAN);
            property.setValue(flag.get().toString());
        }
        return property;
    }

    /**
     * Always returns three properties: a distribution code ("0" fixed, "1" uniform, "2" gaussian),
     * a minimum and a maximum. FIXED uses d.value for both bounds. UNIFORM with min 10 and max 50
     * gives "1", "10", "50". A type matching no case falls through to "0", "0", "0". The returned
     * list is immutable, so callers copy it with addAll.
     */
    private static List<Property> createResponseTimeDistribution(final StubInstance.ResponseTimeDistribution d) {
        final Property type = AgentFactory.eINSTANCE.createProperty();
        type.setName("stub.responseDistribution");
        final Property min = AgentFactory.eINSTANCE.createProperty();
        min.setName("stub.minResponseTime");
        final Property max = AgentFactory.eINSTANCE.createProperty();
        max.setName("stub.maxResponseTime");
        switch (d.distributionType) {
            case FIXED: {
                type.setValue("0");
                min.setValue(String.valueOf(d.value));
                max.setValue(String.valueOf(d.value));
                return ImmutableList.of(type, min, max);
            }
            case UNIFORM: {
                type.setValue("1");
                min.setValue(String.valueOf(d.min));
                max.setValue(String.valueOf(d.max));
                return ImmutableList.of(type, min, max);
            }
            case GAUSSIAN: {
                type.setValue("2");
                min.setValue(String.valueOf(d.min));
                max.setValue(String.valueOf(d.max));
                return ImmutableList.of(type, min, max);
            }
        }
        type.setValue("0");
        min.setValue("0");
        max.setValue("0");
        return ImmutableList.of(type, min, max);
    }

    /**
     * Each input key is prefixed with "tag.", and an absent value becomes a null property value.
     * An input "region" with no value gives name "tag.region" and value null. An empty map gives
     * an empty list.
     */
    private static List<Property> createInputs(final Map<String, Optional<String>> inputs) {
        final List<Property> properties = Lists.newArrayList();
        for (final Map.Entry<String, Optional<String>> input : inputs.entrySet()) {
            final Property property = AgentFactory.eINSTANCE.createProperty();
            property.setName("tag." + input.getKey());
            property.setValue(input.getValue().orNull());
            properties.add(property);
        }
        return properties;
    }

    private static void addProperty(Property property, List<Property> properties) {
        if (property != null) {
            properties.add(property);
        }
    }

}
