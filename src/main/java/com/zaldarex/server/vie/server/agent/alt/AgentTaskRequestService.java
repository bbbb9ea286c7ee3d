/*
 * Places a test run on agent capacity: it asks the capacity service for ordered candidate groups,
 * then tries each candidate in turn until the store accepts either a deployment onto an existing
 * engine or a new engine carrying that deployment. A listener registered with the store keeps a
 * per-agent record of engine names, which createEngineName consults to choose an unused name for
 * each new engine.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateDeploymentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateEngineCommand;
import com.zaldarex.server.vie.server.stub.store.StoreConflictException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentTaskRequestService {

    private static final Logger logger = LoggerFactory.getLogger(AgentTaskRequestService.class);

    private final InMemoryAgentStore store;
    private final AgentCapacityService capacityService;
    /**
     * Agent id mapped to the names of that agent's engines; seeded from the store and kept current
     * by NextAgentNameTracker.
     */
    private final Multimap<String, String> engineNames = HashMultimap.create();

    public AgentTaskRequestService(final InMemoryAgentStore store, final AgentCapacityService capacityService) {
        this.store = store;
        this.capacityService = capacityService;

        // Must come after store is assigned, because the tracker's constructor reads
        // store.readEngines().
        store.addListener(new NextAgentNameTracker());
    }

    public Deployment runTest(final TestExecutionRequest request) {

        // Look for agents to run on; candidates are tried in the order returned.
        final List<AgentCapacityService.CandidateGroup> candidateGroups = capacityService.findCandidates(
                new AgentCapacityService.Criteria(request));

        if (candidateGroups.isEmpty()) {
            throw new CommandRejectedException(CommandRejectedException.Code.NOT_ENOUGH_AGENT_CAPACITY);
        }

        final CreateDeploymentCommand.Builder command = CreateDeploymentCommand.builder();
        command.state(DeploymentState.REQUESTED);
        command.project(DeployableProject.builder()
                .artifact(request.artifact)
                .dedicated(true)
                .build()
        );
        command.securityToken(request.securityToken);

        // Built once and reused for every attempt, so each candidate is offered the same
        // deployment.
        final CreateDeploymentCommand deploy = command.build();
        StoreConflictException lastException = null;
        for (final AgentCapacityService.CandidateGroup group : candidateGroups) {
            for (final AgentCapacityService.Candidate candidate : group.candidates) {
                // Either deploy to an existing engine...
                if (candidate.engine.isPresent()) {
                    if (candidate.deploymentIdToReplace.isPresent()) {
                        try {
                            // Frees the slot held by the deployment being replaced; on a conflict
                            // the candidate is skipped, and if this succeeds but createDeployment
                            // then fails, the deletion stays in effect.
                            store.deleteDeployment(candidate.deploymentIdToReplace.get());
                        } catch (final StoreConflictException ex) {
                            lastException = ex;
                            logger.warn("Failed to deploy project: {}", ex.getMessage());
                            continue;
                        }
                    }
                    try {
                        return store.createDeployment(candidate.engine.get().id, deploy);
                    } catch (final StoreConflictException ex) {
                        lastException = ex;
                        logger.warn("Failed to deploy project: {}", ex.getMessage());
                        continue;
                    }

                // Or create a new engine.
                } else {
                    final CreateEngineCommand.Builder newEngine = CreateEngineCommand.builder();
                    newEngine.name(createEngineName(candidate.agent.id));
                    newEngine.deployment(deploy);

                    try {
                        final Engine created = store.createEngine(candidate.agent.id, newEngine.build());
                        // The engine was created together with the deployment, so that deployment
                        // is what the caller receives.
                        return created.deployment.get();
                    } catch (final StoreConflictException ex) {
                        lastException = ex;
                        logger.warn("Failed to create engine: {}", ex.getMessage());
                    }
                }
            }
        }
        // Reached after every candidate has been tried without success; the most recent conflict
        // is rethrown.
        throw lastException;
    }

    /**
     * Picks the lowest-numbered name prefix+N, counting from 1, that is not yet recorded for this
     * agent: with prefix1 and prefix3 taken it returns prefix2. The name is recorded only when the
     * store reports the engine as created.
     */
    private String createEngineName(final String agentId) {
        final String prefix = NLSResources.getInstance().get("agentServiceImpl_instance");
        String name = prefix.concat("1");
        int i = 2;
        while (engineNames.containsEntry(agentId, name)) {
            name = prefix.concat(String.valueOf(i));
            i++;
        }
        return name;
    }

    /**
     * Keeps engineNames in step with the store: seeded with the engines present at registration,
     * adjusted on each engine creation and deletion, and cleared for an agent when that agent is
     * deleted.
     */
    private class NextAgentNameTracker extends AgentStoreListener.Adapter {

        NextAgentNameTracker() {
            for (final Engine engine : store.readEngines()) {
                engineNames.put(engine.agentId, engine.name);
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            engineNames.removeAll(agent.id);
        }

        @Override
        public void onEngineCreated(final Engine engine) {
            engineNames.put(engine.agentId, engine.name);
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
            engineNames.remove(engine.agentId, engine.name);
        }
    }
}
