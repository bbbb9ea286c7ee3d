package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.model.vie1.Agent;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.Instance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to update the dashboard status entity in response to
 * a status report from the agent, so that the dashboard engine
 * status is consistent with the engine status held on the agent.
 */
class DashboardAgentStatusUpdater {

    /**
     * Per-call state lives in fields, so one instance must not run updateDashboard concurrently.
     */
    private final AgentServiceImpl agentService;
    private final AgentStore agentStore;
    private Agent dashboardAgent;
    private List<Engine> remainingEngines;

    public DashboardAgentStatusUpdater(AgentServiceImpl agentService, AgentStore agentStore) {
        super();
        this.agentService = agentService;
        this.agentStore = agentStore;
    }

    /**
     * Update the dashboard agent with deployed and capability details.
     * @param id Agent id.
     * @param status Reported agent status.
     */
    public void updateDashboard(final String id, final AgentStatus status) {
        dashboardAgent = agentStore.getDashboardAgent(id);
        if (dashboardAgent != null) {
            dashboardAgent.getCapabilities().clear();
            dashboardAgent.getCapabilities().addAll(status.getCapabilities());
            // Working copy: engines are removed as instances match them, and whatever is left was
            // not reported.
            remainingEngines = new ArrayList<Engine>(dashboardAgent.getEngines());
            for (Instance instance : status.getInstances()) {
                updateDashboard(instance);
            }
            removeRemainingEngines();
        }

    }

    private void updateDashboard(final Instance instance) {
        Engine engine = extractEngine(remainingEngines, instance);
        boolean hasValidEnvironment = agentService.hasValidEnvironment(instance);
        // An instance with a project in an invalid environment is skipped. Its matched engine was
        // already taken off the remaining list, so it stays unchanged.
        if (hasValidEnvironment || instance.getDeployedProject() == null) {
            if (engine == null) {
                engine = createEngine(instance);
            }
    
            updateEngineStatus(engine, instance);
        }
    }

    /**
     * @param engines List of engines to search.
     * @param instance Engine instance reported by agent.
     * @return Single engine dashboard object or null if no match found
     */
    private Engine extractEngine(final List<Engine> engines, final Instance instance) {
        Iterator<Engine> iterator = engines.iterator();
        while (iterator.hasNext()) {
            Engine tryEngine = iterator.next();
            if (EngineUtils.enginesEqual(tryEngine, instance)) {
                // Removing it marks the engine as reported; only the first match is taken.
                iterator.remove();
                return tryEngine;

            }
        }
        return null;
    }

    private Engine createEngine(final Instance instance) {
        Engine engine = Vie1Factory.eINSTANCE.createEngine();
        engine.setUuid(instance.getUuid());
        engine.setName(instance.getName());
        DeployedProject agentProject = instance.getDeployedProject();
        if (agentProject != null) {
            engine.setDeployedProjectString(agentProject.getDeployString());
        }
        engine.setAgent(dashboardAgent);
        return engine;
    }

    private void updateEngineStatus(final Engine engine, final Instance instance) {
        // With a project reported, STOPPING and EXECUTING are kept and anything else becomes
        // RUNNING. Without one, everything but DEPLOYING is reset to EMPTY.
        if (instance.getDeployedProject() != null && (engine.getStatus() != EngineStatus.STOPPING &&
                engine.getStatus() != EngineStatus.EXECUTING)) {
            engine.setStatus(EngineStatus.RUNNING);
        } else if (instance.getDeployedProject() == null &&
                engine.getStatus() != EngineStatus.DEPLOYING) {
            engine.setStatus(EngineStatus.EMPTY);
            engine.setUuid(null);
            engine.setDeployedProjectString(null);
        }

    }

    private void removeRemainingEngines() {
        // Anything left is not listed in the reported status so has
        // been deleted.
        for (Engine engine : remainingEngines) {
            dashboardAgent.getEngines().remove(engine);
            // The UUID is left as it was; only the project string is cleared.
            engine.setDeployedProjectString(null);
        }
    }
}
