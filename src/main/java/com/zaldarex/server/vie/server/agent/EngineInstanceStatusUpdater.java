package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Updates the internal status of the engine(s) that belongs to an agent with new status values
 * arriving from the agent managers.
 */
class EngineInstanceStatusUpdater {
    /**
     * Nested locking always takes the domain service lock before the agent store lock. Any other
     * code that holds both must take them in the same order, or the two threads can deadlock.
     */
    private static final Logger logger = Logger.getLogger(EngineInstanceStatusUpdater.class.getName());
    private final DomainService domainService;
    private final AgentServiceImpl agentService;
    private final AgentStore agentStore;
    private final DashboardService dashboardService;
    private final AuthenticationService authenticationService;

    public EngineInstanceStatusUpdater(final DomainService domainService, final AgentServiceImpl agentService, final AgentStore agentStore,
            final DashboardService dashboardService, final AuthenticationService authenticationService) {
        this.domainService = domainService;
        this.agentStore = agentStore;
        this.agentService = agentService;
        this.dashboardService = dashboardService;
        this.authenticationService = authenticationService;
    }

    /**
     * Update the status of the given instance status.
     * 
     * @param agentUuid the uuid of the agent associated with the instance that is being updated.
     * @param status the new status of the instance that is being updated.
     * @param currentAgentStatus the currently stored agent status to update.
     */
    public void updateAgentService(final String agentUuid, final EngineInstanceStatus status, final AgentStatus currentAgentStatus) {

        boolean idle = false;
        Instance instanceFound = null;

        synchronized (domainService.getLockObject()) {
            synchronized (agentStore.getLockObject()) {
                // If no instance in the agent has the reported name, nothing is stored and
                // idleness is not handled.
                instanceFound = getInstance(currentAgentStatus, status);

                if (instanceFound != null) {

                    // The dashboard is updated only for instances whose environment passes
                    // hasValidEnvironment. Task tracking below happens either way.
                    if (agentService.hasValidEnvironment(instanceFound)) {
                        updateDashboardStubs(currentAgentStatus, status);
                    }

                    // Work on a snapshot. moveTasksTo clears the stored list before refilling it,
                    // and the token refresh iterates, so neither may read the incoming list
                    // directly.
                    List<Task> tasks = shallowCopyTasks(status);

                    EngineInstanceStatus previousStatus = getPreviousStatus(agentUuid, status);

                    moveTasksTo(tasks, previousStatus);

                    refreshSecurityTokens(tasks);

                    // An instance with no deployed project is never reported idle, even with no
                    // tasks.
                    idle = tasks.isEmpty() && instanceFound.getDeployedProject() != null;
                }
            }

        }

        // Runs whenever an instance was found, including when idle is false.
        if (instanceFound != null) {
            // Done outside the locks.
            agentService.handleEngineIdleness(agentUuid, instanceFound, idle);
        }
    }

    /**
     * Get a shallow copy of the tasks connected with the given instance status.
     * 
     * @param status the instance status to look for tasks.
     * @return a list containing all tasks associated with the given instance status.
     */
    private List<Task> shallowCopyTasks(final EngineInstanceStatus status) {
        // Copied under the list's own monitor, the same one moveTasksTo holds, so the snapshot
        // never sees a half-replaced list.
        List<Task> statusTasks = status.getTasks();
        List<Task> tasks;
        synchronized (statusTasks) {
            tasks = new ArrayList<Task>(statusTasks);
        }
        return tasks;
    }

    /**
     * Find the instance in the agent with the corresponding same name as in the given instance
     * status,
     * 
     * @param agentStatus the agent status to look in.
     * @param status the instance status to look for.
     * @return the instance in the agent that matches the same name of the given instance status.
     *         null if it was not found.
     */
    private Instance getInstance(final AgentStatus agentStatus, final EngineInstanceStatus status) {

        // The first instance with an equal name wins. Instance names must be non-null; a null
        // status name simply matches nothing.
        List<Instance> instances = agentStatus.getInstances();
        for (Instance instance : instances) {
            String instanceName = instance.getName();
            if (instanceName.equals(status.getName())) {
                return instance;
            }
        }
        return null;
    }

    /**
     * Update the dashboard of the domain and environment that the new instance status belongs to.
     * 
     * @param newAgentInstanceStatus the new status to find the dashboard and domain and environment.
     */
    private void updateDashboardStubs(final AgentStatus currentAgentStatus, final EngineInstanceStatus newAgentInstanceStatus) {
        // Matching here uses EngineUtils.enginesEqual, not the name comparison in getInstance.
        // Only the first match is considered. A match with no deployed project leaves the
        // dashboard untouched.
        List<Instance> instances = currentAgentStatus.getInstances();
        for (Instance instance : instances) {
            if (EngineUtils.enginesEqual(instance, newAgentInstanceStatus)) {
                DeployedProject deployedProject = instance.getDeployedProject();

                if (deployedProject != null) {
                    String domainString = deployedProject.getDomain();
                    String envString = deployedProject.getEnvironment();
                    String projectUniqueId = deployedProject.getDeployString();
                    String version = deployedProject.getVersion();

                    updateDashboardStubs(currentAgentStatus, newAgentInstanceStatus, domainString, envString, projectUniqueId, version);
                }
                break;
            }
        }
    }

    /**
     * Update the dashboard belonging to the given domain and environment with the given agent
     * status.
     * 
     * @param newAgentInstanceStatus the new instance status to update the dashboard.
     * @param domainString the domain associated with the status.
     * @param envString the environment associated in the agent status-
     * @param projectUniqueId the project deployment id containing the stub definitions.
     * @param version the version of the project containing the stub definitions.
     */
    private void updateDashboardStubs(final AgentStatus currentAgentStatus, final EngineInstanceStatus newAgentInstanceStatus,
            final String domainString, final String envString, final String projectUniqueId, final String version) {
        Domain domain = domainService.getDomain(domainString);
        Environment environment = domainService.getEnvironment(domain, envString);
        dashboardService.updateStatus(domain, environment, currentAgentStatus, newAgentInstanceStatus, projectUniqueId, version);
    }

    /**
     * Get the current status of the given instance status.
     * 
     * @param agentUuid the uuid of the agent associated with the instance to get the status.
     * @param status the instance status to use to get the current stored status.
     * @return the current status of the given instance status. If there is no stored status, a new
     *         empty status is created.
     */
    private EngineInstanceStatus getPreviousStatus(final String agentUuid, final EngineInstanceStatus status) {
        // On the first report for an agent and instance uuid, an empty status is created and
        // stored, so moveTasksTo always has a target.
        EngineInstanceStatus currentStatus = agentStore.getStatus(agentUuid, status.getUuid());
        if (currentStatus == null) {
            logger.finer("Creating first status for instance");
            currentStatus = AgentFactory.eINSTANCE.createEngineInstanceStatus();
            agentStore.updateEngineStatus(agentUuid, status.getUuid(), currentStatus);
        }
        return currentStatus;
    }

    /**
     * Move the given list of tasks to the given instance status.
     * 
     * @param tasks the tasks to move.
     * @param to the instance status to receive the tasks.
     */
    private void moveTasksTo(final List<Task> tasks, final EngineInstanceStatus to) {
        // The stored tasks are replaced, not merged. Clear and addAll happen under one monitor so
        // readers locking the list never see it empty in between.
        synchronized (to.getTasks()) {
            to.getTasks().clear();
            to.getTasks().addAll(tasks);
        }

    }

    /**
     * Loop through the given tasks to verify all security tokens are valid refresh them accordingly.
     * 
     * @param tasks the list of tasks to refresh the tokens if necessary.
     */
    private void refreshSecurityTokens(final List<Task> tasks) {
        // Tasks without a token are skipped. The boolean result is discarded; the call is made
        // only for its effect on the token.
        for (Task task : tasks) {
            String securityToken = task.getSecurityToken();
            if (securityToken != null) {
                authenticationService.isAuthenticated(new SecurityToken(securityToken), true);
            }
        }
    }

}
