/*
 * Places stub requests on agents and manages their later changes, keeping each request in the stub
 * request store while creating engines, deployments and stub instances through the in-memory agent
 * store. The start method asks the capacity service for candidate groups, stores a WAITING
 * request, then tries candidates in order until one placement succeeds, and updates the request
 * with the chosen agent and instance. A nested listener copies each request's latest revision from
 * store events into a shared map. Update and delete methods pass that cached revision to the
 * store, while stop and invocation-count reset read the request from the store to get its
 * revision.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.base.Optional;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceRequest;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentCapacityService;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.agent.alt.DeployableProject;
import com.zaldarex.server.vie.server.agent.alt.DeploymentState;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateDeploymentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateEngineCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateStubInstanceCommand;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.store.CreateStubRequestCommand;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.server.stub.request.store.UpdateStubRequestCommand;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service facilitating the creation and stopping of a stub,
 * on a suitable engine
 */
public class StubRequestWriteService
{

    private static final Logger logger = LoggerFactory.getLogger(StubRequestWriteService.class);
    private final StubRequestStore store;
    private final InMemoryAgentStore agentStore;
    private final AgentCapacityService capacityService;
    /**
     * Maps request id to the revision last reported by the store; it is filled only by
     * RevisionTracker and read by the update and delete methods as the expected revision.
     */
    private final Map<String, String> latestRevisions = new HashMap<>();



    public StubRequestWriteService(final StubRequestStore store,
                                   final InMemoryAgentStore agentStore,
                                   final AgentCapacityService capacityService) {
        this.store = store;
        this.agentStore = agentStore;
        this.capacityService = capacityService;

        // The tracker's constructor seeds the map from every request already in the store, so
        // requests created before this service existed can still be updated or deleted.
        this.store.addListener(new RevisionTracker());
    }



    /**
     * Saves a stub request in the store, then attempts to create and deploy a stub instance.
     *
     * During invocation, the agent store is checked for available capacity.
     * If no engines with sufficient capacity is available, an exception is thrown.
     */
    public StubRequest start(final StubInstanceRequest request) {
        return start(request, false);
    }

    /**
     * Saves a stub request in the store, then attempts to create and deploy a stub instance.
     *
     * During invocation, the agent store is checked for available capacity.
     * If no engines with sufficient capacity is available, an exception is thrown if
     * {@code allowToStartBroken} is false; otherwise the stub request is kept,
     * but without an instance.
     */
    public StubRequest start(final StubInstanceRequest request, boolean allowToStartBroken) {
        // Candidate groups are tried in list order, and candidates within a group in their own
        // order; the first candidate that succeeds wins.
        final List<AgentCapacityService.CandidateGroup> candidateGroups = capacityService.findCandidates(new AgentCapacityService.Criteria(request));
        // Rejecting here, before anything is stored, means a plain start with no capacity leaves
        // no trace in the store.
        if(candidateGroups.isEmpty() && !allowToStartBroken) {
            throw new CommandRejectedException(CommandRejectedException.Code.NOT_ENOUGH_AGENT_CAPACITY);
        }

        // The instance command is built first so that its instanceId can be recorded on the
        // request, and the same command object is embedded in the deploy command used for new
        // deployments and new engines.
        final CreateStubInstanceCommand createStub = buildCreationCommand(request);
        final CreateDeploymentCommand deployProject = buildDeployCommand(request, createStub);

        CreateStubRequestCommand.Builder cmd = CreateStubRequestCommand.builder();
        cmd.stubDefinitionId(request.stubDefinitionId);
        cmd.managedStubId(request.managedStubId.orNull());
        cmd.groupId(request.groupId);
        StubConfiguration.Builder cfg = StubConfiguration.builder();
        cfg.agentTags(request.agentTags);
        cfg.dedicatedEngine(request.dedicatedEngine);
        cfg.disablePerformanceOptimisations(request.disablePerformanceOptimisations.orNull());
        cfg.jvmArguments(request.jvmArguments);
        cfg.logLevel(request.logLevel);
        cfg.responseTimeDistribution(request.responseTimeDistribution.orNull());
        cfg.workerThreadCount(request.workerThreadCount.orNull());
        // Each input also carries the project artifact's version; an absent Optional value becomes
        // null.
        for(final String key : request.inputs.keySet()) {
            cfg.inputs(new StubConfiguration.Input(key, request.inputs.get(key).orNull(), request.projectArtifact.version));
        }
        cfg.passthroughEvents(request.passthroughEvents);
        cmd.configuration(cfg.build());
        cmd.environmentTags(request.environmentTags);
        cmd.agentOverride(request.agentOverride.orNull());

        cmd.executable(request.projectArtifact);
        // The request starts as WAITING with the planned instance id, before any agent has been
        // tried.
        cmd.initialState(StubRequestState.WAITING);
        cmd.initialInstanceId(createStub.instanceId);

        // The request is stored before placement, and its revision is needed both for the rollback
        // delete and for the final update below.
        final StubRequest created = store.create(cmd.build());

        String agentId = null;
        // The label lets a successful placement leave both the group loop and the candidate loop
        // at once.
        candidateGroups:
        for(final AgentCapacityService.CandidateGroup group : candidateGroups) {
            for(final AgentCapacityService.Candidate candidate : group.candidates) {
                try {
                    // With an engine and a deployment, the instance is added to that deployment;
                    // with only an engine, a new deployment is created after deleting any
                    // deployment marked for replacement; with neither, a new engine holding the
                    // deployment is created on the agent.
                    if(candidate.engine.isPresent() && candidate.deploymentId.isPresent()) {
                        agentStore.createStubInstance(
                                candidate.engine.get().id,
                                candidate.deploymentId.get(),
                                createStub);
                    }
                    else if(candidate.engine.isPresent()) {
                        if(candidate.deploymentIdToReplace.isPresent()) {
                            agentStore.deleteDeployment(candidate.deploymentIdToReplace.get());
                        }
                        agentStore.createDeployment(candidate.engine.get().id, deployProject);
                    }
                    else {
                        final CreateEngineCommand.Builder newEngine = CreateEngineCommand.builder();
                        newEngine.name(createEngineName(candidate.agent.id));
                        newEngine.deployment(deployProject);
                        agentStore.createEngine(candidate.agent.id, newEngine.build());
                    }
                    agentId = candidate.agent.id;
                    break candidateGroups;
                }
                catch(Exception ex) {
                    logger.warn("Failed to create stub instance (" + ex.getClass().getName() + ": " +
                    ex.getMessage() + "); trying another instance");
                }
            }
        }

        // No candidate succeeded, which includes the case of no candidates at all. Unless broken
        // starts are allowed, the stored request is removed and the call is rejected.
        if(agentId == null && ! allowToStartBroken) {
            store.delete(created.id, created.revision);
            throw new CommandRejectedException(CommandRejectedException.Code.NOT_ENOUGH_AGENT_CAPACITY);
        }
        final UpdateStubRequestCommand.Builder update = UpdateStubRequestCommand.builder(created.id);
        // For a broken start the instance id is set to empty strings and no state is set, so the
        // request gets no agent.
        if(agentId == null) {
            update.instanceId("", "");
        }
        else {
            // On success the request records the agent and instance ids and moves to STARTING.
            update.instanceId(agentId, createStub.instanceId);
            update.state(StubRequestState.STARTING);
        }
        // The revision comes straight from the create result rather than from the cached map.
        return store.update(update.build(), created.revision).after;
    }


    /**
     * Uses the cached revision instead of reading the store; an id unknown to the tracker is
     * rejected as non-existent.
     */
    public StubRequest updateResponseTime(final String requestId,
                                          final StubInstance.ResponseTimeDistribution distribution) {
        final String revision = latestRevisions.get(requestId);
        if(revision == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
        }
        UpdateStubRequestCommand.Builder cmd = UpdateStubRequestCommand.builder(requestId);
        cmd.responseTimeDistribution(distribution);
        return store.update(cmd.build(), revision).after;
    }

    /**
     * Same lookup as updateResponseTime; response time distribution, log level and inputs are
     * changed together in one update, so they share a single revision check.
     */
    public StubRequest updateReconfigrableSettings(final String requestId,
                                                   final StubInstance.ResponseTimeDistribution distribution,
                                                   final StubInstance.LogLevel logLevel,
                                                   final Set<StubConfiguration.Input> inputs) {
        final String revision = latestRevisions.get(requestId);
        if(revision == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
        }
        UpdateStubRequestCommand.Builder cmd = UpdateStubRequestCommand.builder(requestId);
        cmd.responseTimeDistribution(distribution);
        cmd.logLevel(logLevel);
        cmd.inputs(inputs);
        return store.update(cmd.build(), revision).after;
    }

    /**
     * Reads the store for both the current revision and the current count, which is saved as the
     * baseline; for example, a count of 42 at reset stores invocationCountAtReset 42.
     */
    public StubRequest resetInvocationCount(final String requestId) {
        final StubRequest request = store.read(requestId);
        if(request == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
        }
        UpdateStubRequestCommand.Builder cmd = UpdateStubRequestCommand.builder(requestId);
        cmd.invocationCountAtReset(request.invocationCount());
        return store.update(cmd.build(), request.revision).after;
    }

    /**
     * Requests stubs stop, and marks stub as STOPPING in store.
     *
     * @throws CommandRejectedException if stub ID does not exist in POJO store
     */
    public StubRequest stop(final String requestId) {
        final StubRequest request = store.read(requestId);
        if(request == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
        }

        // How a stop is handled depends on the stored state.
        switch(request.state) {
            case ABORTED:
            // ABORTED and BROKEN requests are deleted outright rather than moved to another state.
            case BROKEN:
                return store.delete(requestId, request.revision);

            case STOPPING:
            case STOPPED:
                // already being stopped
                return request;

            // A WAITING request has no running instance to stop, so it goes straight to STOPPED.
            case WAITING:
                // Not deployed yet
                return store.update(
                    UpdateStubRequestCommand.builder(requestId).state(StubRequestState.STOPPED).build(),
                    request.revision).after;

            // Every other state is only marked STOPPING in the store; this method sends no command
            // to the agent store.
            default:

                final UpdateStubRequestCommand.Builder cmd = UpdateStubRequestCommand.builder(requestId);
                cmd.state(StubRequestState.STOPPING);
        
                return store.update(cmd.build(), request.revision).after;
        }
    }


    /**
     * Removes a stub request from the POJO store.
     */
    public StubRequest delete(final String requestId) {
        // Like the update methods, this uses the cached revision, so an id that the tracker no
        // longer holds is rejected even if a caller still has it.
        final String revision = latestRevisions.get(requestId);
        if(revision == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
        }
        return store.delete(requestId, revision);
    }




    // Helper methods


    private String createEngineName(final String agentId) {
        // Collects the names of the agent's existing engines so the new name does not clash with
        // any of them.
        final Set<String> used = new HashSet<>();
        final Agent agent = agentStore.readAgent(agentId);
        for(final Engine engine : agent.engines) {
            used.add(engine.name);
        }
        // The prefix is a localised resource string looked up by key, so generated names depend on
        // the resource bundle.
        final String prefix = NLSResources.getInstance().get("agentServiceImpl_instance");
        int i;
        // Finds the smallest number from 1 up whose name is free; with prefix P and engines P1 and
        // P3, the result is P2.
        for(i = 1; used.contains(prefix + i); i ++);
        return prefix + i;
    }


    /**
     * Simple listener to record latest revision of each stub, matching
     * what is held in the store.
     */
    private class RevisionTracker implements StubRequestStoreListener
    {

        /**
         * As an inner class the tracker writes straight into the outer latestRevisions map, and it
         * reads store.readAll() before it is registered as a listener.
         */
        private RevisionTracker() {
            for(final StubRequest request : store.readAll()) {
                latestRevisions.put(request.id, request.revision);
            }
        }

        @Override
        public void onStubRequestCreated(StubRequest stubRequest) {
            latestRevisions.put(stubRequest.id, stubRequest.revision);
        }

        @Override
        public void onStubRequestUpdated(StubRequestUpdate update) {
            // An update event gives the id separately, and the new revision is taken from the
            // after state.
            latestRevisions.put(update.stubRequestId, update.after.revision);
        }

        @Override
        public void onStubRequestDeleted(StubRequest stubRequest) {
            // Removing the entry makes later update or delete calls for this id fail with
            // STUB_ID_DOES_NOT_EXIST.
            latestRevisions.remove(stubRequest.id);
        }
    }



    //
    // BUILDER METHODS
    //

    private static CreateStubInstanceCommand buildCreationCommand(final StubInstanceRequest request) {
        // The instance starts as REQUESTED and copies the request's ids and runtime settings;
        // absent Optional values become null, including each input value.
        final CreateStubInstanceCommand.Builder command = CreateStubInstanceCommand.builder();
        command.stubDefinitionId(request.stubDefinitionId);
        command.stubRequestId(request.stubRequestId);
        command.managedStubId(request.managedStubId.orNull());
        command.groupId(request.groupId);
        command.state(StubInstanceState.REQUESTED);
        command.disablePerformanceOptimisations(request.disablePerformanceOptimisations.orNull());
        command.workerThreadCount(request.workerThreadCount.orNull());
        command.logLevel(request.logLevel);
        command.responseTimeDistribution(request.responseTimeDistribution.orNull());
        for(final Map.Entry<String, Optional<String>> input : request.inputs.entrySet()) {
            command.inputs().put(input.getKey(), input.getValue().orNull());
        }
        command.passthroughEvents(request.passthroughEvents);
        return command.build();
    }



    /**
     * Wraps the request's artifact, engine dedication, JVM arguments, environment tags and
     * optional database descriptor in a REQUESTED deployment; start passes one stub command, so
     * the deployment holds one instance.
     */
    private static CreateDeploymentCommand buildDeployCommand(final StubInstanceRequest request,
                                                              final CreateStubInstanceCommand... stubs)
    {
        final CreateDeploymentCommand.Builder command = CreateDeploymentCommand.builder();
        command.state(DeploymentState.REQUESTED);
        final DeployableProject.Builder project = DeployableProject.builder();
        project.artifact(request.projectArtifact);
        project.dedicated(request.dedicatedEngine);
        project.jvmArgs(request.jvmArguments);
        project.environmentTags(request.environmentTags);
        project.databaseDescriptor(request.databaseDescriptor.orNull());
        command.project(project.build());
        command.stubInstances(Arrays.asList(stubs));
        return command.build();
    }


}
