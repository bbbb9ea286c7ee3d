/*
 * Tracks which agents are lost and the current state of each deployment by listening to the agent
 * store. It uses those indexes to delete lost agents and to stop deployments. Two listeners, each
 * seeded in its constructor from the agents already in the store, maintain a set of lost agent ids
 * and a map from deployment id to state. stopDeployment picks its action from the indexed state:
 * deployments that failed or are only requested are deleted, closed, deploying or running ones are
 * moved to STOPPING, and ones already stopping are left alone. Both collections are plain HashSet
 * and HashMap instances with no synchronization.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateDeploymentCommand;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AgentManagementService {

    private final InMemoryAgentStore agentStore;
    /**
     * Ids of agents whose last known state is LOST.
     */
    private final Set<String> lostAgents = new HashSet<String>();
    /**
     * Deployment id to the last state seen in store events.
     */
    private final Map<String, DeploymentState> deploymentStateIndex = new HashMap<String, DeploymentState>();

    public AgentManagementService(final InMemoryAgentStore agentStore) {
        this.agentStore = agentStore;
        // The trackers read agentStore in their constructors, so the store field must be assigned
        // before they are created.
        this.agentStore.addListener(new LostAgentTracker());
        this.agentStore.addListener(new DeploymentStateTracker());
    }

    /**
     * Loops over a copy so that the loop is unaffected if deletions change lostAgents;
     * LostAgentTracker.onAgentDeleted removes ids. Returns true whenever the set was non-empty at
     * the start.
     */
    public boolean removeLostAgents() {
        if (!this.lostAgents.isEmpty()) {
            for (final String agentId : new HashSet<String>(this.lostAgents)) {
                this.agentStore.deleteAgent(agentId);
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes only an agent currently marked lost, and returns false for any other id, including
     * unknown ones.
     */
    public boolean removeLostAgent(final String agentId) {
        if (this.lostAgents.contains(agentId)) {
            this.agentStore.deleteAgent(agentId);
            return true;
        }
        return false;
    }

    //TODO Refactor this into the DeploymentService
    public void stopDeployment(final String deploymentId) {
        // A deployment absent from the index is rejected with DEPLOYMENT_ID_DOES_NOT_EXIST.
        final DeploymentState current = this.deploymentStateIndex.get(deploymentId);
        if (current == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.DEPLOYMENT_ID_DOES_NOT_EXIST, deploymentId);
        }
        switch (current) {
            case FAILED:
            case REQUESTED: {
                // Failed or only-requested deployments are deleted outright rather than stopped.
                this.agentStore.deleteDeployment(deploymentId);
                break;
            }
            case CLOSED:
            case DEPLOYING:
            case RUNNING: {
                // Moving to STOPPING makes AgentInstructionService send CloseWorkspace for the
                // deployment on an existing engine and suppress its engine instructions.
                final UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                cmd.deploymentId(deploymentId);
                cmd.state(DeploymentState.STOPPING);
                this.agentStore.updateDeployment(cmd.build());
                break;
            }
            case STOPPING: {
                //Ignored
                break;
            }
        }
    }

    private class LostAgentTracker extends AgentStoreListener.Adapter {

        /**
         * Seeds the set from agents already in the store; later changes arrive through the
         * callbacks.
         */
        private LostAgentTracker() {
            for (final Agent agent : AgentManagementService.this.agentStore.readAgents()) {
                if (agent.state == AgentState.LOST) {
                    AgentManagementService.this.lostAgents.add(agent.id);
                }
            }
        }

        @Override
        public void onAgentCreated(final Agent agent) {
            if (agent.state == AgentState.LOST) {
                AgentManagementService.this.lostAgents.add(agent.id);
            }
        }

        @Override
        public void onAgentUpdated(final AgentStoreListener.AgentMetadataUpdate update) {
            // Only state changes touch the set: the agent is added when its new state is LOST and
            // removed otherwise.
            if (update.stateChange) {
                if (update.after.state == AgentState.LOST) {
                    AgentManagementService.this.lostAgents.add(update.after.id);
                } else {
                    AgentManagementService.this.lostAgents.remove(update.after.id);
                }
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            AgentManagementService.this.lostAgents.remove(agent.id);
        }

    }

    private class DeploymentStateTracker extends AgentStoreListener.Adapter {

        /**
         * Seeds the index from deployments already attached to engines in the store.
         */
        private DeploymentStateTracker() {
            for (final Agent agent : AgentManagementService.this.agentStore.readAgents()) {
                for (final Engine engine : agent.engines) {
                    if (engine.deployment.isPresent()) {
                        final Deployment deployment = engine.deployment.get();
                        AgentManagementService.this.deploymentStateIndex.put(deployment.id, deployment.state);
                    }
                }
            }

        }

        @Override
        public void onAgentCreated(final Agent agent) {
            for (final Engine engine : agent.engines) {
                if (engine.deployment.isPresent()) {
                    final Deployment deployment = engine.deployment.get();
                    AgentManagementService.this.deploymentStateIndex.put(deployment.id, deployment.state);
                }
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            for (final Engine engine : agent.engines) {
                if (engine.deployment.isPresent()) {
                    AgentManagementService.this.deploymentStateIndex.remove(engine.deployment.get().id);
                }
            }
        }

        @Override
        public void onEngineCreated(final Engine engine) {
            if (engine.deployment.isPresent()) {
                final Deployment deployment = engine.deployment.get();
                AgentManagementService.this.deploymentStateIndex.put(deployment.id, deployment.state);
            }
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
            if (engine.deployment.isPresent()) {
                AgentManagementService.this.deploymentStateIndex.remove(engine.deployment.get().id);
            }
        }

        @Override
        public void onDeploymentCreated(final Deployment deployment) {
            AgentManagementService.this.deploymentStateIndex.put(deployment.id, deployment.state);
        }

        @Override
        public void onDeploymentUpdated(final AgentStoreListener.DeploymentUpdate update) {
            // Non-state updates leave the index unchanged.
            if (update.changed(AgentStoreListener.DeploymentUpdate.STATE)) {
                AgentManagementService.this.deploymentStateIndex.put(update.after.id, update.after.state);
            }
        }

        @Override
        public void onDeploymentDeleted(final Deployment deployment) {
            AgentManagementService.this.deploymentStateIndex.remove(deployment.id);
        }

    }

}
