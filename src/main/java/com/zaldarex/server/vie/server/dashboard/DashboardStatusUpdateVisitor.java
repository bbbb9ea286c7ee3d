/*
 * Reconciles a dashboard's stub instances with the tasks that one agent reports for one engine
 * instance. caseDashboard copies the engine's task list into unprocessedTasks and finds the
 * project whose unique id and version both match. It runs caseStubDefinition for each of that
 * project's stub definitions and then recomputes every scenario's status from its instances. Each
 * definition pass updates instances whose UUID matches a task's instance id, creates instances for
 * tasks that carry the definition's uuid, and drops this engine's instances whose task has
 * vanished. Matched tasks leave unprocessedTasks, so later definitions cannot claim them. Status
 * changes go to AgentResultService, and removed instances have their security tokens revoked.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.google.common.annotations.VisibleForTesting;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.vie.server.agent.AgentResultService;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.ScenarioStatus;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Metric;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.common.util.EList;

/**
 * Visitor to update dashboard with engine instance and agent details
 */
public class DashboardStatusUpdateVisitor extends Vie1Switch<Dashboard> {

    /**
     * Metric name read from both the old and the new task by checkForResetMetrics; paired with
     * COMPLETED_COUNT to detect a reset.
     */
    private static final String COMPLETED_SINCE_RESET_COUNT = "completedSinceResetCount";

    private static final String COMPLETED_COUNT = "completedCount";

    private static final Logger logger = Logger
            .getLogger(DashboardStatusUpdateVisitor.class.getName());
    /**
     * Shared EMF factory that createStubInstance uses to build new StubInstance objects.
     */
    private static final Vie1Factory FACTORY = Vie1Factory.eINSTANCE;
    private final EngineInstanceStatus status;
    private final String projectUniqueId;
    private final String version;

    private final Dashboard dashboard;
    private final AgentStatus agentStatus;
    /**
     * Null until caseDashboard runs, so caseDashboard must come before caseStubDefinition or
     * getUnprocessedTasks. After that it is a private copy that caseStubDefinition shrinks as
     * tasks are matched.
     */
    private List<Task> unprocessedTasks;
    private final AgentResultService agentResultService;
    private final long domainId;
    private final String environmentName;
    private final TokenService tokenService;

    /**
     * @param domainId the domain ID that this agent belongs to
     * @param environmentName the name of the environment to which this agent belongs
     * @param dashboard the dashboard to examine and update
     * @param agentStatus the agent status containing it
     * @param status the engine status containing it
     * @param projectUniqueId the unique project ID
     * @param version the deployed version
     * @param agentResultService the service to send results to
     * @param tokenService the service to revoke tokens
     */
    public DashboardStatusUpdateVisitor(final long domainId,
            final String environmentName, final Dashboard dashboard,
            final AgentStatus agentStatus, final EngineInstanceStatus status,
            final String projectUniqueId, final String version,
            final AgentResultService agentResultService,
            final TokenService tokenService) {
        this.domainId = domainId;
        this.environmentName = environmentName;
        this.dashboard = dashboard;
        this.agentStatus = agentStatus;
        this.status = status;
        this.projectUniqueId = projectUniqueId;
        this.version = version;
        this.agentResultService = agentResultService;
        this.tokenService = tokenService;
    }

    /**
     * Update status of all instances of stubs for the target project.
     */
    @Override
    public Dashboard caseDashboard(final Dashboard object) {
        // The copy is made while holding the list's own monitor, so it does not race writers that
        // lock the same list. Later removals change only the copy, never the engine's list.
        List<Task> tasks = status.getTasks();
        synchronized (tasks) {
            unprocessedTasks = new ArrayList<Task>(tasks);
        }
        List<Project> projects = object.getProjects();
        for (Project project : projects) {
            // Only the first project matching on both unique id and version is processed. When
            // none matches, the dashboard comes back unchanged and scenario statuses are not
            // recomputed.
            if (project.getUniqueProjectIdentifier().equals(projectUniqueId)
                    && project.getVersion().equals(version)) {
                List<StubDefinition> stubDefs = project.getStubDefinitions();
                for (StubDefinition stubDefinition : stubDefs) {
                    caseStubDefinition(stubDefinition);
                }
                // Runs after every definition has been handled, because scenario status is derived
                // from the instance statuses those passes have just set.
                updateScenarioStatus(this.dashboard);
                // Returns the dashboard given to the constructor, not the object argument; both
                // exits do the same.
                return this.dashboard;
            }
        }
        return this.dashboard;
    }

    /**
     * Update scenario status based on contained stub instances.
     * Package-private for testing.
     * @param dashboard the dashboard
     */
    @VisibleForTesting
    void updateScenarioStatus(final Dashboard dashboard) {
        // Precedence per scenario is ERROR, then DEPLOYING, then RUNNING (SETTING and RESETTING
        // count as running), then STOPPING. Example: [STOPPING, RUNNING, DEPLOYING] gives
        // DEPLOYING; [RUNNING, ERROR] gives ERROR. If no instance sets a flag, for example all are
        // STOPPED, the scenario keeps its previous status.
        List<Scenario> scenarios = dashboard.getScenarios();
        scenarioLoop:
        for (Scenario scenario : scenarios) {
            List<StubInstance> stubInstances = scenario.getStubInstances();
            if (stubInstances.isEmpty()) {
                // A scenario with no instances is always STOPPED, whatever it was before.
                scenario.setStatus(ScenarioStatus.STOPPED);
            } else {
                boolean anyRunning = false;
                boolean anyStopping = false;
                boolean anyDeploying = false;
                for (StubInstance stubInstance : stubInstances) {
                    switch (stubInstance.getStatus()) {
                        default:
                            break;
                        case DEPLOYING:
                            anyDeploying = true;
                            break;
                        case ERROR:
                            // an error in any instance decides the scenario status
                            scenario.setStatus(ScenarioStatus.ERROR);
                            // Skips the scenario's remaining instances and the flag checks below,
                            // so no later instance can override ERROR.
                            continue scenarioLoop;
                        case SETTING:
                            // fall through
                        case RESETTING:
                            // fall through
                        case RUNNING:
                            anyRunning = true;
                            break;
                        case STOPPING:
                            anyStopping = true;
                            break;
                    }
                }
                // The order of these tests encodes the precedence; only one status is set per
                // scenario.
                if (anyDeploying) {
                    scenario.setStatus(ScenarioStatus.DEPLOYING);
                } else if (anyRunning) {
                    scenario.setStatus(ScenarioStatus.RUNNING);
                } else if (anyStopping) {
                    scenario.setStatus(ScenarioStatus.STOPPING);
                }
            }
        }
    }
    /**
     * Updates the status of any existing stubs and adds new stubs.
     */
    @Override
    public Dashboard caseStubDefinition(final StubDefinition object) {
        // Keyed by stub instance UUID, which createStubInstance sets to the task's instance id, so
        // a task finds its instance by that id. Instances with a null UUID can never be matched
        // here.
        Map<String, StubInstance> instancesByTaskUUID =
                new HashMap<String, StubInstance>();
        Map<String, Task> tasksByInstanceId = new HashMap<String, Task>();
        List<StubInstance> existingInstances = object.getInstances();
        for (StubInstance stubInstance : existingInstances) {
            String stubInstanceUUID = stubInstance.getStubInstanceUUID();
            if (stubInstanceUUID != null) {
                instancesByTaskUUID.put(stubInstanceUUID, stubInstance);
            }
        }
        for (Iterator<Task> iterator = unprocessedTasks.iterator();
                iterator.hasNext();) {
            Task task = iterator.next();
            String instanceId = task.getTaskInstanceId();
            // Every task still unprocessed is recorded before any check, including updated and
            // newly created ones. This keeps removeStoppedStubInstances from deleting the
            // instances handled in this pass. A null instance id becomes a null key, which HashMap
            // accepts.
            tasksByInstanceId.put(instanceId, task);
            String tasksStubDefinitionUuid = task.getUuid();
            if (instanceId != null) {
                StubInstance stubInstance = instancesByTaskUUID.get(instanceId);
                if (stubInstance != null) {
                    updateStubInstance(stubInstance, task);
                    // Consumed tasks leave the shared list, so later stub definitions and
                    // getUnprocessedTasks no longer see them.
                    iterator.remove();
                    continue;
                }
            }
            // A task with no matching instance becomes a new instance only if its uuid equals this
            // definition's uuid. Otherwise it stays unprocessed for other definitions.
            if (tasksStubDefinitionUuid != null
                    && tasksStubDefinitionUuid.equals(object.getUuid())) {
                // New instance, create in RUNNING state
                StubInstance instance = createStubInstance(object, task);
                existingInstances.add(instance);
                iterator.remove();
            }
        }
        // Runs after creation, so new instances are already present and are kept, because their
        // task ids are in tasksByInstanceId.
        removeStoppedStubInstances(tasksByInstanceId, existingInstances);
        return dashboard;
    }

    /**
     * Creates a new stub instance from the stub definition and supplied task.
     * @param stubDefinition original
     * @param task description
     * @return the new instance
     */
    public StubInstance createStubInstance(final StubDefinition stubDefinition,
            final Task task) {
        // Every new instance starts RUNNING; there is no DEPLOYING stage on this path.
        StubInstance instance = FACTORY.createStubInstance();
        instance.setStatus(StubInstanceStatus.RUNNING);
        instance.setStubDefinition(stubDefinition);
        // Setting the UUID to the task instance id lets the next poll match this instance through
        // instancesByTaskUUID.
        instance.setStubInstanceUUID(task.getTaskInstanceId());
        instance.setTaskReference(task);
        instance.setUniqueProjectString(projectUniqueId);
        instance.setGroupName(task.getGroup());
        instance.setAgentId(agentStatus.getId());
        // Records the engine instance uuid; removeStoppedStubInstances later removes only
        // instances whose id matches the current engine.
        instance.setInstanceId(status.getUuid());
        // The scenario link is optional. It stays null when the property is absent, is not a
        // number, or names no scenario on the dashboard.
        Property property = task.getProperty("stub.scenario");
        if (property != null) {
            List<Scenario> scenarios = dashboard.getScenarios();
            Scenario scenario = findScenario(stubDefinition, task, property,
                    scenarios);
            instance.setScenario(scenario);
        }
        // Reports the initial RUNNING status for the task under this domain and environment.
        agentResultService.updateStub(new EnvironmentId(domainId,
                        environmentName), task, instance.getStatus());
        return instance;
    }

    /**
     * Removes stub instances of this engine instance that no longer have a task,
     * unless they are deploying or in error.
     * @param tasksByInstanceId  used to find extant instances
     * @param existingInstances  the things we remove
     */
    public void removeStoppedStubInstances(final Map<String, Task> tasksByInstanceId,
            final Collection<StubInstance> existingInstances) {
        // Removals are collected first and applied afterwards, because removing from
        // existingInstances while iterating over it would break the loop.
        List<StubInstance> toRemove = new LinkedList<StubInstance>();
        for (StubInstance stubInstance : existingInstances) {
            String stubInstanceUUID = stubInstance.getStubInstanceUUID();
            Task task = tasksByInstanceId.get(stubInstanceUUID);
            if (task == null) {
                String agentInstanceUuid = status.getUuid();
                // Only instances created for this engine instance qualify. If the engine's uuid is
                // null, nothing is removed.
                boolean agentMatches = (agentInstanceUuid != null
                        && agentInstanceUuid
                        .equals(stubInstance.getInstanceId()));
                boolean isDeployingState = stubInstance.getStatus().equals(
                        StubInstanceStatus.DEPLOYING);
                boolean isErrorState = stubInstance.getStatus().equals(
                        StubInstanceStatus.ERROR);
                // DEPLOYING and ERROR instances stay even without a task, so they remain visible
                // on the dashboard.
                if (agentMatches && !isDeployingState && !isErrorState) {
                    toRemove.add(stubInstance);
                }
            }
        }
        for (StubInstance stubInstance : toRemove) {
            // Detaches the instance from its scenario before removal, so the scenario no longer
            // lists it when its status is next computed.
            stubInstance.setScenario(null);
            existingInstances.remove(stubInstance);
            // Reports STOPPED by instance UUID, since no current task exists for it.
            agentResultService.updateStub(new EnvironmentId(domainId,
                    environmentName), stubInstance.getStubInstanceUUID(),
                    StubInstanceStatus.STOPPED);
            // Revokes the token carried by the last task seen for this instance, if that task had
            // one.
            Task taskReference = stubInstance.getTaskReference();
            if (taskReference != null) {
                String securityToken = taskReference.getSecurityToken();
                if (securityToken != null) {
                    tokenService.revokeToken(new SecurityToken(securityToken));
                }
            }
        }
    }

    /**
     * @return tasks without an instance reference
     */
    public List<Task> getUnprocessedTasks() {
        // Returns the live list, not a copy, and null before caseDashboard has run. It holds the
        // tasks no stub definition claimed.
        return unprocessedTasks;
    }

    /**
     * Updates a stub instance according to a task.
     * Notifies external services if the status of the instance has changed.
     * @param stubInstance the stub to update
     * @param task the task description to use
     */
    public void updateStubInstance(final StubInstance stubInstance, final Task task) {
        // Both checks compare the instance's previous task with the new one, so they must run
        // before setTaskReference replaces it.
        boolean settingsChanged = checkForChangedSettings(stubInstance, task);
        boolean metricsReset = checkForResetMetrics(stubInstance, task);
        stubInstance.setTaskReference(task);
        boolean statusChanged = false;
        // Only DEPLOYING, SETTING and RESETTING can move to RUNNING. SETTING needs a settings
        // change and RESETTING needs a detected metrics reset; otherwise they wait for a later
        // task. ERROR, RUNNING and STOPPING are left as they are.
        switch (stubInstance.getStatus()) {
            default:
                logger.warning("Stub instance with unknown status: "
                        + stubInstance.getStatus());
                break;
            case DEPLOYING:
                stubInstance.setStatus(StubInstanceStatus.RUNNING);
                statusChanged = true;
                break;
            case ERROR:
                logger.info("Attempted to update a stub "
                        + "in error state to running.");
                // don't change from an error state
                break;
            case SETTING:
                if (settingsChanged) {
                    stubInstance
                            .setStatus(StubInstanceStatus.RUNNING);
                    statusChanged = true;
                    logger.info("Settings changed, going back to running");
                }
                break;
            case RESETTING:
                if (metricsReset) {
                    stubInstance
                            .setStatus(StubInstanceStatus.RUNNING);
                    statusChanged = true;
                    logger.info("Metrics Reset, going back to running");
                }
                break;
            case RUNNING:
                // not stopping
                break;
            case STOPPING:
                // this service will delete the instance once the agent has
                // deleted the task
                break;
        }
        // The service is notified only on a transition, so repeated polls with no change send
        // nothing.
        if (statusChanged) {
            agentResultService.updateStub(new EnvironmentId(domainId,
                    environmentName), task, stubInstance.getStatus());
        }
    }

    /**
     * @param stubInstance the instance containing previous state
     * @param task the specification with new values
     * @return whether the metrics have been reset
     */
    private boolean checkForResetMetrics(final StubInstance stubInstance,
            final Task task) {
        // A reset is detected when completedCount minus completedSinceResetCount differs between
        // the old and new task. Example: old 100 and 40 give 60; new 105 and 0 give 105, which is
        // not 60, so the result is true. New 105 and 45 give 60 again, so the result is false.
        Task existingTask = stubInstance.getTaskReference();
        if (existingTask != null) {
            List<Metric> existingMetrics = existingTask.getMetrics();
            Map<String, Integer> existingMetricValues =
                    new HashMap<String, Integer>();
            for (Metric metric : existingMetrics) {
                String v = metric.getValue();
                if (v != null) {
                    try {
                        // Values that are not integers are skipped. If either required metric is
                        // missing or unparseable in either task, the result is false.
                        Integer i = Integer.parseInt(v);
                        existingMetricValues.put(metric.getName(), i);
                    } catch (NumberFormatException e) {
                        // no op
                    }
                }
            }
            // Both old counts must be present before the new task's metrics are even read.
            Integer handled = existingMetricValues.get(COMPLETED_COUNT);
            Integer sinceReset = existingMetricValues
                    .get(COMPLETED_SINCE_RESET_COUNT);
            if (handled != null && sinceReset != null) {
                // The difference stays constant while both counters rise together, so a change
                // means the since-reset counter was cleared.
                int diff = handled - sinceReset;
                
                Map<String, Integer> newMetricValues =
                        new HashMap<String, Integer>();
                for (Metric metric : task.getMetrics()) {
                    String v = metric.getValue();
                    if (v != null) {
                        try {
                            Integer i = Integer.parseInt(v);
                            newMetricValues.put(metric.getName(), i);
                        } catch (NumberFormatException e) {
                            // no op
                        }
                    }
                }
                handled = newMetricValues.get(COMPLETED_COUNT);
                sinceReset = newMetricValues.get(COMPLETED_SINCE_RESET_COUNT);
                if (handled != null && sinceReset != null) {
                    int newdiff = handled - sinceReset;
                    if (diff != newdiff) {
                        logger.info("Metrics reset from old values");
                        return true;
                    }
                   
                }
            }
        }
        // There is also no reset when the instance has no previous task, as for a freshly created
        // instance.
        return false;
    }

    /**
     * @param stubInstance the instance containing previous settings
     * @param task the specification with new values
     * @return whether one of the settings has changed
     */
    private boolean checkForChangedSettings(final StubInstance stubInstance,
            final Task task) {
        // Compares four response-time properties between the previous and new task. A property
        // that is absent defaults to "" (or "0" for the updated marker), so a property present in
        // only one task counts as a change. Example: an old max of "200" and a new max of "300"
        // give true.
        Task existingTask = stubInstance.getTaskReference();
        if (existingTask != null) {
            EList<Property> existingProperties = existingTask.getProperties();
            // If a property appears more than once, the last value in list order wins; the same
            // holds for the new task's loop.
            String currentType = "";
            String currentMin = ""; 
            String currentMax = "";
            String currentUpdated = "0";
            for (Property property : existingProperties) {
                if ("stub.responseDistribution".equals(property.getName())) {
                    currentType = property.getValue();
                    continue;
                } else if ("stub.maxResponseTime".equals(property.getName())) {
                    currentMax = property.getValue();
                    continue;
                } else if ("stub.minResponseTime".equals(property.getName())) {
                    currentMin = property.getValue();
                    continue;
                } else if ("stub.responseTimeUpdated".equals(
                        property.getName())) {
                    currentUpdated = property.getValue();
                    continue;
                }
            }
            String newType = ""; 
            String newMin = ""; 
            String newMax = ""; 
            String newUpdated = "0";
            for (Property property : task.getProperties()) {
                if ("stub.responseDistribution".equals(property.getName())) {
                    newType = property.getValue();
                    continue;
                } else if ("stub.maxResponseTime".equals(property.getName())) {
                    newMax = property.getValue();
                    continue;
                } else if ("stub.minResponseTime".equals(property.getName())) {
                    newMin = property.getValue();
                    continue;
                } else if ("stub.responseTimeUpdated".equals(
                        property.getName())) {
                    newUpdated = property.getValue();
                    continue;
                }
            }
            // Any single difference is enough; the order of these tests does not affect the
            // result.
            if (!newType.equals(currentType)) {
                return true;
            }
            if (!newMin.equals(currentMin)) {
                return true;
            }
            if (!newMax.equals(currentMax)) {
                return true;
            }
            if (!newUpdated.equals(currentUpdated)) {
                return true;
            }
        }
        // False when there is no previous task, so a SETTING instance with none stays SETTING.
        return false;
    }

    /**
     * @param stubDefinition the type of stub
     * @param task the properties
     * @param property the scenario
     * @param scenarios the scenarios to search through
     * @return the scenario that is referred to
     */
    private Scenario findScenario(final StubDefinition stubDefinition,
            final Task task, final Property property,
            final List<Scenario> scenarios) {
        Scenario foundScenario = null;
        try {
            // The property value must parse as a long scenario id. If several scenarios share the
            // id, the last one in the list is returned.
            long id = Long.parseLong(property.getValue());
            for (Scenario scenario : scenarios) {
                if (scenario.getId() == id) {
                    foundScenario = scenario;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric id is logged with the task instance id and definition name and results
            // in no scenario, but the instance is still created.
            logger.log(
                    Level.WARNING,
                    "Could not parse scenario ID \"" + property.getValue()
                            + "\" for stub instance "
                            + task.getTaskInstanceId() + " "
                            + stubDefinition.getName(), e);
        }
        return foundScenario;
    }
}
