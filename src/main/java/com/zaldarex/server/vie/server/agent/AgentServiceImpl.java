/*
 * Tracks remote agents and their engine instances, and turns user actions (deploying or running
 * projects, starting and stopping stubs, resetting metrics, closing projects) into commands queued
 * on the AgentInstructor. Each command is queued under either an agent key or an engine-instance
 * key, while the AgentStore, the dashboard model and the audit log are kept in step. Agents report
 * through register and the two updateStatus methods, and a 30-second timer started by init
 * downgrades agents that stop polling. Engines reported idle for longer than a configurable period
 * are stopped, with the timing kept in two concurrent maps keyed by (agent id, engine UUID). Where
 * both locks are taken, the domain service lock is always acquired before the agent store lock,
 * and a nested listener stops stubs and engines when an environment is prepared for deletion.
 */
package com.zaldarex.server.vie.server.agent;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.diagnosticlogging.EventSource;
import com.zaldarex.server.container.server.diagnosticlogging.EventSourceService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.usage.AbstractDomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionProblem;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.dispatch.ServerSideExceptions;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.agent.engine.selection.EngineSelection;
import com.zaldarex.server.vie.server.agent.selection.AgentSelector;
import com.zaldarex.server.vie.server.agent.selection.AgentSelectorImpl;
import com.zaldarex.server.vie.server.agent.selection.DeploymentPattern;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.dashboard.LocateStubInstanceVisitor;
import com.zaldarex.server.vie.server.dashboard.StubInstanceCollector;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.server.vie.server.dispatch.WireStubFactory;
import com.zaldarex.server.vie.server.dispatch.handler.WireFactory;
import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentId;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.EngineId;
import com.zaldarex.server.vie.shared.datamodel.EngineJvmOption;
import com.zaldarex.server.vie.shared.datamodel.EngineStubDetails;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionReference;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubDisablePerformanceOptimisationStateDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceReference;
import com.zaldarex.server.vie.shared.datamodel.StubWorkerThreadCountDetails;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Capabilities;
import com.zaldarex.vie.comms1.agent.CloseProject;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.ResetMetrics;
import com.zaldarex.vie.comms1.agent.RunProject;
import com.zaldarex.vie.comms1.agent.SetProperties;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.State;
import com.zaldarex.vie.comms1.agent.StopTask;
import com.zaldarex.vie.comms1.agent.Task;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class AgentServiceImpl implements AgentService, EventSourceService {
    /**
     * 30000 ms. init uses it both as the delay before the first agent status check and as the
     * period between later checks.
     */
    public static final long THIRTY_SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

    private static final Logger logger = Logger.getLogger(AgentServiceImpl.class.getName());

    /*
     * tracks instances that are currently being deployed such that their names aren't
     * reused before the status is known.
     */
    private static final SetMultimap<String, String> agentPendingInstanceNames = HashMultimap.<String, String> create();

    /**
     * Holds agents, their reported AgentStatus and EngineInstanceStatus objects and engine
     * records. Its lock object is the one getLockObject returns and the one the status timer holds
     * while it walks all agents.
     */
    private final AgentStore agentStore;

    private final DashboardService dashboardService;

    private final AuditService auditService;

    /**
     * Receives every outgoing command. Agent-wide commands (deploy, close workspace) go under a
     * key built from the AgentInstance or under the bare agent id, and engine commands (start,
     * stop, reset, set properties, close project) go under an instance key. removeInstruction is
     * called with the same keys when agents or engines go away.
     */
    private final AgentInstructor agentInstructor;

    private final RepositoryService repositoryService;

    private final DomainService domainService;

    private final TimestampService timestampService;

    private final WireFactory wireFactory = new WireFactory();

    private final AgentResultService resultService;

    private final ContextService contextService;

    private final AuthenticationService authenticationService;

    private final TokenService tokenService;

    /**
     * Maps (agent id, engine UUID) to the wall-clock millisecond at which the engine was first
     * reported idle. The entry is removed when the engine reports busy, when a stub is started on
     * it, when it is stopped for idleness and when its agent is removed.
     */
    private final ConcurrentHashMap<Pair<String, String>, Long> engineIdlePeriodStartTimes =
            new ConcurrentHashMap<Pair<String, String>, Long>();
    /**
     * Maps (agent id, engine UUID) to the millisecond at which an idle stop was issued. While an
     * entry exists, further idle reports for that engine do not start a new idle period.
     * updateStatus purges entries older than 15 minutes once the engine has no status in the
     * store.
     */
    private final ConcurrentHashMap<Pair<String, String>, Long> idleEngineStopRequestTimes =
            new ConcurrentHashMap<Pair<String, String>, Long>();
    /**
     * Idle limit in seconds before an engine is stopped. It defaults to 120, constructor parsing
     * raises values from 0 to 29 up to 30, and a negative value turns idle handling off in
     * handleEngineIdleness.
     */
    private long engineMaxIdlePeriodSecs = 120L;

    public AgentServiceImpl(final AgentStore agentStore, final DashboardService dashboardService,
            final DomainService domainService, final AgentInstructor agentInstructor,
            final RepositoryService repositoryService, final AuditService auditService,
            final TimestampService timestampService, final AgentResultService resultService,
            final ContextService contextService, final AuthenticationService authenticationService,
            final TokenService tokenService) {
        // Passing null for the idle property leaves engineMaxIdlePeriodSecs at its default of 120.
        this(agentStore, dashboardService, domainService, agentInstructor, repositoryService, auditService,
                timestampService, resultService, contextService, authenticationService, tokenService, null);
    }

    public AgentServiceImpl(final AgentStore agentStore, final DashboardService dashboardService,
            final DomainService domainService, final AgentInstructor agentInstructor,
            final RepositoryService repositoryService, final AuditService auditService,
            final TimestampService timestampService, final AgentResultService resultService,
            final ContextService contextService, final AuthenticationService authenticationService,
            final TokenService tokenService, final String engineMaxIdlePeriodTimeoutSecsPropVal) {
        super();
        this.agentStore = agentStore;
        this.dashboardService = dashboardService;
        this.domainService = domainService;
        this.agentInstructor = agentInstructor;
        this.repositoryService = repositoryService;
        this.auditService = auditService;
        this.timestampService = timestampService;
        this.resultService = resultService;
        this.contextService = contextService;
        this.authenticationService = authenticationService;
        this.tokenService = tokenService;

        // Worked cases: "10" parses to 10, falls in [0, 30) and becomes 30. "300" stays 300. "-1"
        // stays -1, which disables idle stops. "abc" throws NumberFormatException and falls back
        // to 120.
        if (engineMaxIdlePeriodTimeoutSecsPropVal != null) {

            try {
                this.engineMaxIdlePeriodSecs = Long.parseLong(engineMaxIdlePeriodTimeoutSecsPropVal);
                if (engineMaxIdlePeriodSecs >= 0L && engineMaxIdlePeriodSecs < 30) {
                    engineMaxIdlePeriodSecs = 30;
                }
            } catch (final NumberFormatException e) {
                engineMaxIdlePeriodSecs = 120L;
            }
        }

        // The listener is registered during construction, so from then on the domain service can
        // ask this object about environment usage and deletion readiness.
        domainService.addListener(new DomainUsageResponder());

    }

    /**
     * The constructor starts no checks; until init is called, agents that stop polling keep
     * whatever status they last had. The Timer is a daemon, so it does not keep the JVM alive, and
     * each call to init creates another timer.
     */
    public void init() {
        final Timer timer = new Timer("agent checker", true);
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Held for the whole sweep so that agent registration and status updates, which
                // take the same lock, do not interleave with the status downgrade.
                synchronized (agentStore.getLockObject()) {
                    final Collection<Agent> agents = agentStore.getAgents(Criteria.NONE);
                    for (final Agent agent : agents) {
                        updateAgentStatus(agent);
                    }
                }
            }
        };
        // The first run comes 30 s after init, then every 30 s. With the 30 s and 60 s thresholds
        // in updateAgentStatus, an agent is usually marked Warning or Disconnected up to one
        // period after crossing a threshold.
        timer.schedule(task, THIRTY_SECONDS_IN_MILLISECONDS, THIRTY_SECONDS_IN_MILLISECONDS);
    }

    @Override
    public Agent getAgent(final String id) {
        return agentStore.getAgent(id);
    }

    @Override
    public Collection<Agent> getAgents(final Set<String> requestedCapabilities) {
        // Filters only by capability, across all domains and environments.
        return agentStore.getAgents(Criteria.builder().capabilities(requestedCapabilities).build());

    }

    @Override
    public Collection<Agent> getAgents(final Criteria criteria) {
        return agentStore.getAgents(criteria);
    }

    @Override
    public Collection<Agent> getAgents(final EnvironmentId environmentId, final Set<String> requestedCapabilities) {
        // Narrows by both the domain id and the environment name of the given EnvironmentId, as
        // well as by capability.
        return agentStore.getAgents(Criteria.builder().domainId(environmentId.domainId)
                .environmentName(environmentId.name).capabilities(requestedCapabilities).build());
    }

    @Override
    public com.zaldarex.server.vie.server.model.vie1.Agent getDashboardAgent(final String agentId) {
        // The lock order here (domain, then agent store) matches every other place that takes both
        // locks. EcoreUtil.copy returns a detached deep copy, so callers can read it without
        // holding either lock.
        synchronized (domainService.getLockObject()) {
            synchronized (agentStore.getLockObject()) {
                return EcoreUtil.copy(agentStore
                        .getDashboardAgent(agentId));
            }
        }
    }

    @Override
    public AgentStatus getStatus(final String id) {
        return agentStore.getStatus(id);
    }

    @Override
    public Collection<AgentStatus> getAgentStatuses() {
        ImmutableList.Builder<AgentStatus> status = ImmutableList.<AgentStatus> builder();
        for (Agent agent : agentStore.getAgents(Criteria.NONE)) {
            // Builds a snapshot of the current statuses. Agents added after the getAgents call are
            // not included.
            status.add(getStatus(agent.getId()));
        }
        return status.build();
    }

    @Override
    public EngineInstanceStatus getStatus(final String id, final String instanceUUID) {
        return agentStore.getStatus(id, instanceUUID);
    }

    @Override
    public List<Stub> getRunningStubs(final EnvironmentId environmentId, final String id, final String instanceUUID) {
        final List<Stub> stubs = new ArrayList<Stub>();
        if (instanceUUID == null) {
            return stubs;
        }
        final AgentStatus agentStatus = getStatus(id);
        DeployedProject project = null;
        // The loop does not break, so if two instances ever shared a UUID, the last one's deployed
        // project would win.
        for (final Instance instance : agentStatus.getInstances()) {
            if (instanceUUID.equals(instance.getUuid())) {
                project = instance.getDeployedProject();
            }
        }
        if (project == null) {
            return stubs;
        }
        final EngineInstanceStatus status = getStatus(id, instanceUUID);
        if (status != null) {
            List<Task> tasks;
            List<Task> statusTasks = status.getTasks();
            // Tasks are copied while holding the task list's own monitor, and the loop then
            // iterates the copy. This keeps the iteration off the live list that status updates
            // may change.
            synchronized (statusTasks) {
                tasks = new ArrayList<Task>(statusTasks);
            }
            for (final Task task : tasks) {
                final String stubName = task.getName();
                // The task UUID is used as the stub's identifier, and project coordinates come
                // from the engine's deployed project rather than from the dashboard.
                final Stub stub = new Stub(task.getUuid(), stubName, project.getDeployString(), project.getVersion(),
                        new Environment(project.getEnvironment()));
                stubs.add(stub);
            }
        }
        // Adds dashboard-known stubs for this engine that are not yet in the list, such as ones
        // still deploying and so not yet reported as tasks.
        addStubsFromDashboardModel(environmentId, stubs, id, instanceUUID);
        return stubs;
    }

    /**
     * <p>
     * This method searches for running stubs which match the passed agent and instance uuids in the dashboard service.
     * </p>
     * <p>
     * If a candidate {@link Stub} is found, it will be added to the passed stubs list.
     * </p>
     * 
     * @param environmentId
     *            the environmentId.
     * @param stubs
     *            the list to add stubs to.
     * @param agentUUID
     *            the agent UUID to match.
     * @param instanceUUID
     *            the instance UUID to match.
     */
    private void addStubsFromDashboardModel(final EnvironmentId environmentId, final List<Stub> stubs,
            final String agentUUID, final String instanceUUID) {
        // The dashboard is fetched before the null checks so it can appear in the debug message.
        // Null agent or instance ids stop the walk, because the visitor would compare against
        // them.
        final Dashboard dashboard = dashboardService.getDashboard(environmentId);
        if (dashboard == null || agentUUID == null || instanceUUID == null) {
            logger.finest("addStubsFromDashboardModel called with a null parameter: " + dashboard + "," + agentUUID
                    + "," + instanceUUID);
            return;
        }
        // Walks the dashboard depth-first: dashboard to components, each component's stub links
        // and operations, each operation's stub links, and from every link to its stub
        // definition's instances. Matching instances are collected as a side effect into the
        // captured stubs list.
        Vie1Switch<Boolean> visitor = new Vie1Switch<Boolean>() {
            @Override
            public Boolean caseDashboard(final Dashboard dashboard) {
                List<Component> components = dashboard.getComponents();
                for (Component component : components) {
                    doSwitch(component);
                }
                return super.caseDashboard(dashboard);
            }

            @Override
            public Boolean caseComponent(final Component component) {
                processStubbable(component);
                List<Operation> operations = component.getOperations();
                for (Operation operation : operations) {
                    doSwitch(operation);
                }
                return super.caseComponent(component);
            }

            private void processStubbable(final Stubbable stubbable) {
                List<StubLink> stubLinks = stubbable.getStubLinks();
                for (StubLink link : stubLinks) {
                    List<StubInstance> instances = link.getStubDefinition().getInstances();
                    for (StubInstance instance : instances) {
                        doSwitch(instance);
                    }
                }
            }

            @Override
            public Boolean caseOperation(final Operation operation) {
                processStubbable(operation);
                return super.caseOperation(operation);
            }

            @Override
            public Boolean caseStubInstance(final StubInstance stubInstance) {
                // Instances in ERROR state are left out even when they belong to this engine.
                if (stubInstance.getStatus() == StubInstanceStatus.ERROR) {
                    return super.caseStubInstance(stubInstance);
                }
                if (!agentUUID.equals(stubInstance.getAgentId())) {
                    return super.caseStubInstance(stubInstance);
                }

                if (instanceUUID.equals(stubInstance.getInstanceId())) {
                    StubDefinition stubDefinition = stubInstance.getStubDefinition();
                    Stub stub = new Stub(stubDefinition.getUuid(), stubDefinition.getName(),
                            stubDefinition.getUniqueProjectIdentifier(), stubDefinition.getVersion(), new Environment(
                                    environmentId.name));
                    // Uses Stub equality, so a stub already added from the engine's task list is
                    // not added twice.
                    if (!stubs.contains(stub)) {
                        stubs.add(stub);
                    }
                }
                return super.caseStubInstance(stubInstance);
            }
        };
        visitor.doSwitch(dashboard);
    }

    @Override
    public AgentInstance getAvailableInstance(final Set<String> requestedCapabilities) {
        logger.entering(AgentServiceImpl.class.getName(), "getAvailableInstance");
        logger.fine("Looking for engine with capabilities: " + requestedCapabilities);
        Collection<Agent> agents = agentStore.getAgents(Criteria.builder().capabilities(requestedCapabilities).build());
        for (final Agent agent : agents) {
            String agentId = agent.getId();
            final AgentStatus status = agentStore.getStatus(agentId);
            logger.finer("Trying agent: " + agentId + " with state: "
                    + (status != null ? status.getAgentState() : null));
            if ((status != null) && (status.getAgentState() == State.OK)) {
                final List<Instance> instances = status.getInstances();
                logger.finer("Instances: " + instances.size());
                for (final Instance instance : instances) {
                    logger.finer("Trying instance: " + instance);
                    // Engines that already hold a deployed project are skipped entirely, so they
                    // are never offered here.
                    if (instance.getDeployedProject() == null) {
                        // getDashboardAgent takes both locks and returns a copy, so this status
                        // check is read on a copy rather than on the live dashboard agent.
                        com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = getDashboardAgent(agentId);
                        if (dashboardAgent != null) {
                            Engine engine = EngineUtils.findEngine(dashboardAgent, instance);
                            logger.finer("Engine for this instance: " + engine);
                            if ((engine != null) && !(EngineStatus.DEPLOYING.equals(engine.getStatus()))
                                    && !EngineStatus.EXECUTING.equals(engine.getStatus())) {
                                final String instanceName = instance.getName();
                                final String instanceUUID = instance.getUuid();
                                AgentInstance ai = new AgentInstance(instanceName, instanceUUID, agent);
                                logger.fine("Found available engine: " + engine);
                                logger.exiting(AgentServiceImpl.class.getName(), "getAvailableInstance", ai);
                                return ai;
                            }
                            logger.finer("Engine not available, trying next");
                        } else {
                            logger.fine("Cannot find dashboard agent for " + agentId);
                        }
                    }
                }
            }
        }
        logger.fine("Could not find any available engines");
        logger.exiting(AgentServiceImpl.class.getName(), "getAvailableInstance", null);
        return null;
    }

    @Override
    public String createNewEngine(final String agentId) {
        // The name is reserved in the pending set first, then recorded in the store, and then the
        // create command is queued under the bare agent id. The returned name is what the agent is
        // asked to use.
        final String instanceName = createNewInstanceName(agentId);
        agentStore.createEngine(agentId, instanceName);
        final CreateNewInstance createInstance = AgentFactory.eINSTANCE.createCreateNewInstance();
        createInstance.setInstanceName(instanceName);
        agentInstructor.addCommand(agentId, createInstance);
        return instanceName;
    }

    @Override
    public final AgentInstance deployProject(final AgentInstance ai, final Domain domain,
            final Environment environment, final String uniqueProjectId, final ProjectDetails projectDetails,
            final EngineCriteria engineCriteria) {
        logger.info("Deploying Project: " + uniqueProjectId + " to instance: " + ai);
        auditService.log(
                Level.INFO,
                "agentServiceImpl_deployingProjectToAgentInfo",
                AuditAction.DEPLOY,
                domain,
                environment,
                new String[] { projectDetails.getProjectName(), ai.getAgent().getRemoteAddress(), ai.getInstanceName() });
        // The engine UUID is generated here and sent in the command. The store and the returned
        // AgentInstance both use it before the agent has reported anything.
        final String uuid = UUID.randomUUID().toString();
        DeployProject deployCommand = createDeployProjectCommand(ai, domain, environment, uniqueProjectId,
                engineCriteria);
        deployCommand.setInstanceUUID(uuid);
        String agentId = ai.getAgent().getId();
        // The deployment is recorded in the store before the command is queued, so status lookups
        // can see the project as soon as the agent acts on the command.
        agentStore.projectDeployed(agentId, ai.getInstanceName(), uuid, uniqueProjectId);
        final String commandKey = AgentInstructorImpl.buildAgentKey(ai);
        agentInstructor.addCommand(commandKey, deployCommand);
        // The returned instance carries the new UUID and the command key, while the passed-in
        // instance is left unchanged.
        AgentInstance newAI = new AgentInstance(ai.getInstanceName(), uuid, ai.getAgent(), commandKey);
        logger.info("Deploying project to instance: " + newAI);
        return newAI;
    }

    @Override
    public final AgentInstance runProject(final AgentInstance ai, final String projectName,
            final SecurityToken securityToken, final String file) {
        logger.info("Running Project: " + projectName + " on instance: " + ai);
        final String uuid = UUID.randomUUID().toString();
        // Only the last path element is sent. For example, a file of "/tmp/x/test.zip" gives the
        // URL "rest/agent/scheduleresource/test.zip" and the deploy string "test.zip".
        File ffile = new File(file);
        RunProject runProjectCommand = AgentFactory.eINSTANCE.createRunProject();
        runProjectCommand.setInstanceName(ai.getInstanceName());
        runProjectCommand.setProjectURL("rest/agent/scheduleresource/" + ffile.getName());
        runProjectCommand.setDeployString(ffile.getName());
        // The token is sent only when both the SecurityToken and its token string are non-null.
        // Otherwise the command goes without one.
        if ((securityToken != null) && (securityToken.token != null)) {
            runProjectCommand.setSecurityToken(securityToken.token);
        }
        runProjectCommand.setInstanceUUID(uuid);
        String commandKey = AgentInstructorImpl.buildAgentKey(ai);
        agentInstructor.addCommand(commandKey, runProjectCommand);
        String agentId = ai.getAgent().getId();
        // Unlike deployProject, the store is updated after the command is queued.
        agentStore.projectLaunched(agentId, ai.getInstanceName(), uuid, ffile.getName());
        AgentInstance newAI = new AgentInstance(ai.getInstanceName(), uuid, ai.getAgent(), commandKey);
        logger.info("Deploying test project to instance: " + newAI);
        return newAI;
    }

    private DeployProject createDeployProjectCommand(final AgentInstance ai, final Domain domain,
            final Environment environment, final String uniqueProjectId, final EngineCriteria engineCriteria) {
        // Copies the domain's database settings, including the already encrypted password, and the
        // environment names into the command. The agent then resolves the project through the REST
        // URL built from the unique project id.
        DeployProject deployCommand = AgentFactory.eINSTANCE.createDeployProject();
        deployCommand.setDomain(domain.getName());
        deployCommand.setOverrideDbValues(domain.isUsingDatabaseOverrides());
        deployCommand.setDbDriver(domain.getDatabaseDriverClass());
        deployCommand.setDbUrl(domain.getDatabaseUrl());
        deployCommand.setDbUser(domain.getDatabaseUsername());
        deployCommand.setDbPass(domain.getEncryptedDatabasePassword());
        deployCommand.setEnvironment(environment.getName());
        deployCommand.setSourceEnvironment(environment.getBaseEnvironmentName());
        // Each tag override becomes a STRING-typed property. A null override map adds none.
        if (environment.getTagOverrides() != null) {
            for (final Map.Entry<String, String> tag : environment.getTagOverrides().entrySet()) {
                final Property property = AgentFactory.eINSTANCE.createProperty();
                property.setName(tag.getKey());
                property.setType(PropertyType.STRING);
                property.setValue(tag.getValue());
                deployCommand.getEnvProperties().add(property);
            }
        }
        // Dedicated deployment and each JVM option value are passed on in the order getJvmOptions
        // returns them.
        deployCommand.setDedicatedDeployment(engineCriteria.isDedicated());

        List<EngineJvmOption> jvmOptions = engineCriteria.getJvmOptions();
        for (EngineJvmOption jvmOption : jvmOptions) {
            deployCommand.getDeploymentJvmOptions().add(jvmOption.getValue());
        }

        deployCommand.setInstanceName(ai.getInstanceName());
        // For example, a unique id of "p1" yields "rest/agent/resource/p1", and the same id is
        // also the deploy string.
        deployCommand.setProjectURL("rest/agent/resource/" + uniqueProjectId);
        deployCommand.setDeployString(uniqueProjectId);
        return deployCommand;
    }

    @Override
    public void stopEngine(final EnvironmentId environmentId, final String agentId, final String instanceUUID,
            final String instanceName) {
        // The lock check runs under the domain lock and is expected to throw when the current user
        // may not change the environment, so in that case neither the store nor the instructor is
        // touched.
        synchronized (domainService.getLockObject()) {
            /*
             * Check that the current user may stop this engine given the lock status of the engine's environment.
             */
            domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(environmentId);
            // The store marks the project closed before CloseProject is queued under the engine's
            // instance key.
            agentStore.projectClosed(agentId, instanceName, instanceUUID);
            CloseProject closeProject = AgentFactory.eINSTANCE.createCloseProject();
            agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentId, instanceUUID), closeProject);
        }
    }

    @Override
    public void removeAgent(final Agent agent) {
        // Lock order is domain, then agent store. AgentRemover gathers everything it needs in its
        // constructor, before removal starts.
        synchronized (domainService.getLockObject()) {
            synchronized (agentStore.getLockObject()) {
                final AgentRemover agentRemover = new AgentRemover(agent);
                agentRemover.removeAgent();
            }
        }
    }

    /**
     * Utility class to perform stub cleanup as part of agent removal.
     */
    private class AgentRemover {
        /**
         * The agent that will be removed.
         */
        private final Agent agent;

        /**
         * The list of stub related entries to be removed as part of this operation.
         */
        private final List<StubInstanceRemover> stubRemovers = new LinkedList<StubInstanceRemover>();

        /**
         * The agent status that will be removed as part of removing this agent.
         */
        private final AgentStatus status;

        /**
         * Constructor.
         * 
         * @param agentToRemove
         *            the agent that will be removed.
         */
        public AgentRemover(final Agent agentToRemove) {
            // Collects, up front, one StubInstanceRemover per stub running on each engine of this
            // agent. This lets removeAgent check environment locks before anything is deleted.
            this.agent = agentToRemove;

            String agentId = agentToRemove.getId();
            status = agentStore.getStatus(agentId);
            if (status != null) {
                logger.log(Level.FINER, "Found status for agent ID {0}", agentId);
                List<Instance> instances = status.getInstances();
                for (Instance instance : instances) {
                    // Engines without a UUID cannot be looked up by EngineId, so they contribute
                    // no stubs.
                    if (instance.getUuid() == null) {
                        continue;
                    }
                    EngineId engineId = new EngineId(agentId, instance.getUuid());
                    EngineStubDetails engineStubDetails = getEngineStubDetails(engineId);
                    // getEngineStubDetails returns null for engines without a deployed project.
                    // Every remover that is built therefore comes from an instance whose deployed
                    // project is non-null.
                    if (engineStubDetails == null) {
                        continue;
                    }
                    for (final StubInstanceReference stubInstance : engineStubDetails.stubInstances) {
                        stubRemovers.add(new StubInstanceRemover(instance, stubInstance));
                    }
                }
            } else {
                logger.log(Level.FINE, "No status found for key {0}", agentId);
            }
        }

        /**
         * Throws EnvironmentLockedException for the first stub whose environment another user has
         * locked, so nothing is removed if any stub's environment is locked.
         */
        private void checkCanRemoveAgent() throws EnvironmentNotFoundException {
            for (StubInstanceRemover stubRemover : stubRemovers) {
                if (domainService.isEnvironmentLockedByOtherUser(stubRemover.domain, stubRemover.environment)) {
                    throw new EnvironmentLockedException(stubRemover.domain, stubRemover.environment);
                }
            }
        }

        public void removeAgent() throws EnvironmentNotFoundException {
            // throws an exception if one of the stubs belongs to a locked environment
            checkCanRemoveAgent();

            // Removal order: the agent record and its agent-level instructions first, then each
            // engine's instructions, engine record and idle tracking, then the stubs in the
            // dashboard, and finally a dashboard status refresh.
            agentStore.removeAgent(agent);
            String agentId = agent.getId();
            agentInstructor.removeInstruction(agentId);
            if (status != null) {
                List<Instance> instances = status.getInstances();
                for (final Instance instance : instances) {
                    // Builds the engine key inline as agent id, "/", engine UUID, the same shape
                    // used for the status log key in updateStatus for engines.
                    final String engineKey = agent.getId() + "/" + instance.getUuid();
                    agentInstructor.removeInstruction(engineKey);
                    agentStore.removeEngine(agent, instance);
                    Pair<String, String> p = new Pair<String, String>(agent.getId(), instance.getUuid());
                    idleEngineStopRequestTimes.remove(p);
                    engineIdlePeriodStartTimes.remove(p);
                }
                // The dashboard stub entries are cleared using the domain and environment resolved
                // when the removers were built.
                for (final StubInstanceRemover stubRemover : stubRemovers) {
                    stubRemover.removeStubInstance();
                }
                // The dashboard is refreshed only when the stored status has an id.
                if (status.getId() != null) {
                    dashboardService.updateStatus(status);
                }
            }
            // Clears any names still reserved for this agent by createNewInstanceName, so a
            // re-registered agent starts naming again from scratch.
            synchronized (agentPendingInstanceNames) {
                agentPendingInstanceNames.removeAll(agentId);
            }
        }
    }

    /**
     * Utility class for removing stub instances in the dashboard associated with an agent.
     */
    private class StubInstanceRemover {
        /**
         * The stub instance
         */
        private final StubInstanceReference stubInstance;

        /**
         * The domain of the stub
         */
        private final Domain domain;

        /**
         * The environment of the stub
         */
        private final Environment environment;

        /**
         * Constructor for the class.
         * 
         * @param instance
         *            the agent instance that is running the stub.
         * @param stubInstanceReference
         *            the stub instance to be mapped.
         */
        public StubInstanceRemover(final Instance instance, final StubInstanceReference stubInstanceReference) {
            // Resolves the domain and environment from the engine's deployed project at
            // construction time, so removeStubInstance and the lock check both use these resolved
            // objects.
            this.stubInstance = stubInstanceReference;

            DeployedProject deployedProject = instance.getDeployedProject();
            String domainString = deployedProject.getDomain();
            String envString = deployedProject.getEnvironment();

            domain = domainService.getDomain(domainString);
            environment = domainService.getEnvironment(domain, envString);
        }

        /**
         * This method will clear the stub instance in the dashboard.
         */
        public void removeStubInstance() {
            // Only the dashboard entry is cleared. No stop command is sent, because the agent
            // itself is being removed.
            dashboardService.clearStubInstance(domain, environment, stubInstance.stubInstanceId.uuid);
        }
    }

    @Override
    public void resetMetrics(final Domain domain, final Environment environment, final String agentUuid,
            final String agentInstanceUuid, final String taskInstanceId) {
        // Checks the environment lock first. Then every task on the engine whose task instance id
        // matches gets its own ResetMetrics command for the "completedSinceResetCount" metric, and
        // its dashboard entry is marked RESETTING.
        domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
        int stubsReset = 0;
        AgentStatus agentStatus = agentStore.getStatus(agentUuid);

        // If the engine has no status, no task can match, and only the warning below is logged.
        final EngineInstanceStatus agentInstanceStatus = agentStore.getStatus(agentUuid, agentInstanceUuid);
        if (agentInstanceStatus != null) {
            List<Task> runningTasks;
            EList<Task> statusTasks = agentInstanceStatus.getTasks();
            synchronized (statusTasks) {
                runningTasks = new ArrayList<Task>(statusTasks);
            }
            for (final Task task : runningTasks) {
                if (taskInstanceId.equals(task.getTaskInstanceId())) {
                    final ResetMetrics resetCommand = AgentFactory.eINSTANCE.createResetMetrics();
                    resetCommand.setTaskId(task.getId());
                    resetCommand.getMetricNames().add("completedSinceResetCount");
                    String deployedProjectId = getProjectId(agentStatus, agentInstanceUuid);
                    // The dashboard is marked only when the engine's deployed project can be
                    // found. The command is queued either way.
                    if (deployedProjectId != null) {
                        dashboardService.setStubStatus(domain, environment, agentUuid, agentInstanceUuid,
                                deployedProjectId, taskInstanceId, task.getUuid(), task.getGroup(),
                                StubInstanceStatus.RESETTING, null);
                    }
                    auditService.log(Level.INFO, "agentServiceImpl_resettingMetricsForStubOnAgentInfo",
                            AuditAction.RESET, domain, environment,
                            new String[] { task.getName(), agentStatus.getHost(), agentInstanceStatus.getName() });
                    agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentUuid, agentInstanceUuid),
                            resetCommand);
                    stubsReset++;
                }
            }
        }
        // A count of zero covers both an unknown engine and no matching task. It is logged, not
        // thrown.
        if (stubsReset == 0) {
            logger.warning("Rest zero stubs");
        }
    }

    @Override
    public void updateStubResponseTime(final EnvironmentId environmentId, final EngineId engineId,
            final StubInstanceId stubInstanceId, final ResponseTimeDetails responseTime) throws ServerSideException {
        // Sends the new response time as task properties to every task on the engine that matches
        // the stub instance id, and marks each one SETTING in the dashboard.
        domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(environmentId);
        final Domain domain = domainService.getDomain(environmentId.domainId);
        final Environment environment = domainService.getEnvironment(environmentId);
        final AgentStatus agentStatus = agentStore.getStatus(engineId.agentId.uuid);
        final EngineInstanceStatus status = agentStore.getStatus(engineId.agentId.uuid, engineId.uuid);
        // When the engine has no status, the method returns without error. The exception below is
        // thrown only when the engine exists but none of its tasks match.
        if (status != null) {
            List<Task> runningTasks;
            final EList<Task> statusTasks = status.getTasks();
            synchronized (statusTasks) {
                runningTasks = new ArrayList<Task>(statusTasks);
            }
            int stubsAltered = 0;
            for (final Task task : runningTasks) {
                if (stubInstanceId.uuid.equals(task.getTaskInstanceId())) {
                    // The host slot of the audit message is filled with an empty string here.
                    auditService.log(Level.INFO, "agentServiceImpl_settingResponseTimeOnStubOnAgentInfo",
                            AuditAction.START, domain, environment,
                            new String[] { task.getName(), "", status.getName() });
                    final String projectId = getProjectId(agentStatus, engineId.uuid);
                    if (projectId != null) {
                        dashboardService.setStubStatus(domain, environment, engineId.agentId.uuid, status.getUuid(),
                                projectId, stubInstanceId.uuid, task.getUuid(), task.getGroup(),
                                StubInstanceStatus.SETTING, null);
                    }
                    final SetProperties cmd = AgentFactory.eINSTANCE.createSetProperties();
                    cmd.setTaskId(task.getId());
                    // StartTaskBuilder.createProperties turns the response time into the same
                    // properties that a start command would carry.
                    cmd.getProperties().addAll(StartTaskBuilder.createProperties(responseTime));
                    agentInstructor
                            .addCommand(
                                    AgentInstructorImpl.buildInstanceKey(engineId.agentId.uuid, engineId.uuid),
                                    cmd);
                    stubsAltered++;
                }
            }
            if (stubsAltered == 0) {
                throw new ServerSideException("Unable to locate running stub with task instance id: " + stubInstanceId);
            }
        }
    }

    @Override
    public void stopStub(final EnvironmentId environmentId, final StubInstanceId stubInstanceId) {
        logger.info("Stopping stub instance " + stubInstanceId.uuid);
        // Everything runs under the domain lock, so the lock check, the dashboard lookup and the
        // state change are seen together.
        synchronized (domainService.getLockObject()) {
            domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(environmentId);
            final Domain domain = domainService.getDomain(environmentId.domainId);
            final Environment environment = domainService.getEnvironment(environmentId);

            final StubInstance stubInstance = dashboardService.getStubInstance(domain, environment,
                    stubInstanceId.uuid);
            // With no dashboard entry, there is nothing to send to an agent, so the clear call is
            // the whole operation.
            if (stubInstance == null) {
                dashboardService.clearStubInstance(domain, environment, stubInstanceId.uuid);
                return;
            }
            String agentUuid = stubInstance.getAgentId();
            String agentInstanceUuid = stubInstance.getInstanceId();

            final AgentStatus agentStatus = agentStore.getStatus(agentUuid);
            // The agent's status is read straight from the dashboard's agent id, so it must still
            // be registered in the store.
            EList<Instance> instances = agentStatus.getInstances();
            // Maps engine UUID to engine name. The name is used only for the audit message.
            Map<String, String> instanceIdToNameMap = new HashMap<String, String>(instances.size());
            for (Instance instance : instances) {
                instanceIdToNameMap.put(instance.getUuid(), instance.getName());
            }
            final EngineInstanceStatus agentInstanceStatus = agentStore.getStatus(agentUuid, agentInstanceUuid);
            int stubsStopped = 0;
            if (agentInstanceStatus != null) {
                List<Task> runningTasks;
                final EList<Task> statusTasks = agentInstanceStatus.getTasks();
                synchronized (statusTasks) {
                    runningTasks = new ArrayList<Task>(statusTasks);
                }
                for (final Task task : runningTasks) {
                    if (stubInstanceId.uuid.equals(task.getTaskInstanceId())) {
                        final int id = task.getId();
                        final StopTask stopTask = AgentFactory.eINSTANCE.createStopTask();
                        stopTask.setId(id);
                        String instanceName;
                        String instanceId = stubInstance.getInstanceId();
                        // An unknown or missing engine id is written to the audit message as an
                        // empty name instead of null.
                        if (instanceId != null) {
                            instanceName = instanceIdToNameMap.get(instanceId);
                            if (instanceName == null) {
                                instanceName = "";
                            }
                        } else {
                            instanceName = "";
                        }
                        auditService.log(Level.INFO, "agentServiceImpl_stoppingStubOnAgentInfo", AuditAction.STOP,
                                domain, environment,
                                new String[] { task.getName(), agentStatus.getHost(), instanceName });
                        agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentUuid, agentInstanceUuid),
                                stopTask);
                        // STOPPING is set after the StopTask is queued. The engine's later status
                        // reports then move the dashboard entry on from there.
                        dashboardService.setStubStatus(domain, environment, agentUuid, agentInstanceUuid,
                                stubInstance.getStubDefinition().getUniqueProjectIdentifier(), stubInstanceId.uuid,
                                stubInstance.getStubDefinition().getUuid(), stubInstance.getGroupName(),
                                StubInstanceStatus.STOPPING, null);
                        stubsStopped++;
                    }
                }
            }
            // No matching task means no agent will report the stub as stopping, so the dashboard
            // entry is cleared directly.
            if (stubsStopped == 0) {
                dashboardService.clearStubInstance(domain, environment, stubInstanceId.uuid);
            }
        }
    }

    @Override
    public Collection<AgentCommandService.StartStubResponse> startStubs(final DeploymentPattern deploymentPattern,
            final ScenarioId scenarioId) throws ServerSideExceptions {
        // Tries every descriptor for every agent and keeps going past failures. If any fail, the
        // aggregate exception is thrown and no responses are returned, although stubs that did
        // start stay started. The set holds exceptions by their own equality, which for these
        // exceptions is likely identity.
        final LinkedList<AgentCommandService.StartStubResponse> responses =
                new LinkedList<AgentCommandService.StartStubResponse>();
        final Set<Throwable> exceptions = new HashSet<Throwable>();
        final Set<AgentId> agents = deploymentPattern.agentStubs.keySet();
        for (final AgentId agentId : agents) {
            final Collection<StubDeploymentDescriptor> deployDescs = deploymentPattern.agentStubs.get(agentId);
            for (final StubDeploymentDescriptor deployDesc : deployDescs) {
                try {
                    final AgentCommandService.StartStubResponse response = startStubOnAgent(agentId, deployDesc,
                            scenarioId);
                    responses.add(response);
                } catch (final ServerSideException e) {
                    exceptions.add(e);
                }
            }
        }
        if (exceptions.size() > 0) {
            logger.info("Could not start all of the selected stubs");
            throw new ServerSideExceptions("Could not start all of the selected stubs", exceptions);
        }
        return responses;
    }

    private AgentCommandService.StartStubResponse startStubOnAgent(final AgentId agentId,
            final StubDeploymentDescriptor deployDesc, final ScenarioId scenarioId) throws ServerSideException {

        final StubConfigurationDetails config = deployDesc.stubConfiguration;
        // Checks run in this order: missing stub definition id, then unknown domain or
        // environment, then unknown agent, then missing dashboard stub definition reference. Each
        // failure raises a ServerSideException with a localised message.
        if (config.stubDefinitionId == null) {
            throw new ServerSideException(VieNLSResources.getInstance().get("AgentServiceImpl_noStub"));
        }
        EnvironmentId environmentId = config.stubDefinitionId.environmentId;
        final Domain domain = domainService.getDomain(environmentId.domainId);
        final Environment environment = domainService.getEnvironment(environmentId);
        if ((domain != null) && (environment != null)) {
            final Agent agent = getAgent(agentId.uuid);
            if (agent != null) {
                final ProjectMetadata project = repositoryService.getMetadata(domain, config.stubDefinitionId.projectId);

                // Copies the input tags into a new list so the stub start works on its own list
                // rather than on the configuration's list.
                final List<StubInputTagDetails> inputTags = new ArrayList<StubInputTagDetails>(config.inputTags);
                final StubDefinitionReference stubDefinitionReference = dashboardService
                        .getStubDefinitionReference(config.stubDefinitionId);
                if (stubDefinitionReference == null) {
                    throw new ServerSideException(VieNLSResources.getInstance().get("AgentServiceImpl_couldNotFindStub"));
                }
                List<WireEvent> events = config.events;
                // With no events in the configuration, the stub definition's default events from
                // the dashboard are used. If that definition is missing, the empty list is kept.
                if (events.isEmpty()) {
                    StubDefinition stubDefinition = dashboardService.getStubDefinition(domain, environment,
                            config.stubDefinitionId.projectId, config.stubDefinitionId.uuid);
                    if (stubDefinition != null) {
                        List<Event> defaultEvents = stubDefinition.getEvents();
                        WireStubFactory wireStubFactory = new WireStubFactory();
                        events = wireStubFactory.createEvents(defaultEvents);
                    }
                }
                return startStubOnAgent(domain, environment, agent, deployDesc.agentCriteria, deployDesc.engineCriteria,
                        inputTags, config.responseTime, project, config.group, config.logLevel,
                        config.performanceOptimisationState, config.workerThreadCount, scenarioId, stubDefinitionReference,
                        config.behaviours, events);
            }
            throw new ServerSideException(VieNLSResources.getInstance().get("AgentServiceImpl_couldNotFindAgent"));
        }
        throw new ServerSideException(VieNLSResources.getInstance().get("AgentServiceImpl_couldNotFindEnv"));
    }

    private AgentCommandService.StartStubResponse startStubOnAgent(final Domain domain, final Environment environment,
            final Agent agent, final AgentCriteria agentCriteria, final EngineCriteria engineCriteria,
            final List<StubInputTagDetails> inputTags, final ResponseTimeDetails responseTime,
            final ProjectMetadata project, final String group, final LogLevel logLevel,
            final StubDisablePerformanceOptimisationStateDetails perfOpState,
            final StubWorkerThreadCountDetails workerThreadCount, final ScenarioId scenarioId,
            final StubDefinitionReference stubDefinition,
            final List<Triple<String, BehaviourParameterDetails, String>> taskBehaviourParameters,
            final List<WireEvent> wireEvents) throws ServerSideException {

        // Fails before any lock is taken if the repository cannot map the project to a unique id.
        final String uniqueProjectId = repositoryService.getUniqueId(project);
        if (uniqueProjectId == null) {
            throw new ServerSideException("Unable to locate project on disk.");
        }
        AgentCommandService.StartStubResponse response;
        // The lock check is outside the try below, so its exception reaches the caller unwrapped.
        synchronized (domainService.getLockObject()) {
            domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
            synchronized (agentStore.getLockObject()) {
                // synchronisation here is needed because a parallel stub
                // launch could occur and deploy to the same engine with
                // the same id
                // resulting in 2 deployments to 1 engine.
                logger.info("locks obtained, checking for deployment");
                AgentInstance runningInstance;
                // Engine selection runs while both locks are held, and may pick a running engine
                // or create one, for example through createNewEngine.
                final EngineSelection engineSelection = new EngineSelection(agentStore, this, domainService,
                        repositoryService);
                runningInstance = engineSelection.findOrCreateInstance(domain, environment, agent, uniqueProjectId,
                        engineCriteria);
                logger.info("Starting stub on " + runningInstance + " project: " + uniqueProjectId + " stub: "
                        + stubDefinition.name + " version: " + stubDefinition.version + "(" + stubDefinition.id + ")");
                try {
                    StartTaskBuilder builder = new StartTaskBuilder();
                    builder.instanceName(runningInstance.getInstanceName());
                    builder.environmentName(environment.getName());
                    builder.stubDefinitionId(stubDefinition.id);
                    builder.group(group);
                    builder.behaviours(taskBehaviourParameters);

                    builder.responseTime(responseTime);
                    builder.inputTags(inputTags);

                    builder.agentCriteria(agentCriteria);
                    builder.engineCriteria(engineCriteria);
                    builder.logLevel(logLevel);
                    builder.perfOpState(perfOpState);
                    builder.workerThreadCount(workerThreadCount);
                    builder.events(WireFactory.convertEvents(wireEvents));

                    /*
                     * Generate security token
                     */
                    SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
                    // A persistent token is issued only when the command context carries a token
                    // that authenticates. Its expiry is now plus the token service's interval, and
                    // its description names the stub and the user.
                    if (securityToken != null) {
                        AuthenticationResponse authenticated = authenticationService.isAuthenticated(securityToken,
                                true);
                        if (authenticated.isAuthenticated()) {
                            User user = authenticated.getUser();
                            String description = NLSResources.getInstance().get("agentServiceImpl_tokenDescription",
                                    new Object[] { stubDefinition.name, user.getName() });
                            AuthenticationRecord authenticationRecord = tokenService.generatePersistentToken(
                                    user.getName(),
                                    System.currentTimeMillis() + tokenService.getTokenExpiryInterval(), description);
                            builder.token(authenticationRecord.token.token);
                        }
                    }
                    // A null scenario leaves the builder without a scenario id.
                    if (scenarioId != null) {
                        builder.scenarioId(scenarioId.id);
                    }
                    response = startTaskOnAgent(domain, environment, stubDefinition.name, builder.build(), runningInstance,
                            group, scenarioId, uniqueProjectId);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return response;

    }

    private AgentCommandService.StartStubResponse startTaskOnAgent(final Domain domain, final Environment environment,
            final String stubName, final StartTask startTask, final AgentInstance agentInstance, final String group,
            final ScenarioId scenarioId, final String uniqueProjectId) {

        // This freshly generated UUID is the stub instance id used in the command, the dashboard
        // entry and the returned response.
        String stubInstanceUuid = UUID.randomUUID().toString();
        startTask.setTaskInstanceId(stubInstanceUuid);

        // Start commands go to the engine's instance key, while deploy commands use the agent key.
        final String commandKey = AgentInstructorImpl.buildInstanceKey(agentInstance);
        logger.info("Starting stub: " + stubName + " on " + commandKey);
        auditService.log(Level.INFO, "agentServiceImpl_startingStubOnAgentInfo", AuditAction.START, domain, environment,
                new String[] { stubName, agentInstance.getAgent().getRemoteAddress(), agentInstance.getInstanceName() });
        agentInstructor.addCommand(commandKey, startTask);
        // Starting a stub clears any idle period under way, so the engine's idle time is counted
        // again from its next idle report.
        engineIdlePeriodStartTimes.remove(new Pair<String, String>(agentInstance.getAgent().getId(), agentInstance
                .getInstanceUUID()));
        final Agent agent = agentInstance.getAgent();

        // The dashboard entry is created in DEPLOYING state, keyed by the new stub instance UUID
        // and the task's stub definition UUID.
        dashboardService.setStubStatus(domain, environment, agent.getId(), agentInstance.getInstanceUUID(),
                uniqueProjectId, stubInstanceUuid, startTask.getUuid(), group, StubInstanceStatus.DEPLOYING, scenarioId);

        EnvironmentId environmentId = new EnvironmentId(domain.getId(), environment.getName());
        // The returned request id, with the environment id, forms the AgentResultId that callers
        // use to follow the start's outcome.
        long requestId = resultService.recordStubStart(environmentId, agent.getId(), agentInstance.getInstanceUUID(),
                uniqueProjectId, startTask, stubName);
        StubInstanceId stubInstanceId = new StubInstanceId(stubInstanceUuid);
        AgentResultId resultId = new AgentResultId(environmentId, requestId);
        logger.info("--Start stub complete--");
        return new AgentCommandService.StartStubResponse(stubInstanceId, resultId);
    }

    @Override
    public void closeProject(final Domain domain, final Environment environment, final AgentInstance ai,
            final String uniqueProjectId) throws ServerSideException {
        logger.info("Closing project to instance: " + ai);

        String agentId = ai.getAgent().getId();
        // A false return from the store means it had no engine record to close. The failure is
        // logged and thrown before any command is queued.
        if (!agentStore.projectClosed(agentId, ai.getInstanceName(), ai.getInstanceUUID())) {
            logger.severe(MessageFormat
                    .format("Attempting to close project on agent instance whose engine object is null: {0}/{1} ({2}).",
                            agentId, ai.getInstanceUUID(), ai.getInstanceName()));
            throw new ServerSideException(VieNLSResources.getInstance().get(
                    "AgentServiceImpl_couldNotCloseProjectNullEngine"));
        }

        CloseWorkspace closeCommand = AgentFactory.eINSTANCE.createCloseWorkspace();
        closeCommand.setInstanceName(ai.getInstanceName());
        closeCommand.setDeployString(uniqueProjectId);
        auditService.log(Level.INFO, "agentServiceImpl_closingProjectOnAgentInfo", AuditAction.CLOSE, domain,
                environment, new String[] { ai.getAgent().getRemoteAddress(), ai.getInstanceName() });
        // CloseWorkspace goes under the agent key built from the instance, not under the instance
        // key that stopEngine uses.
        agentInstructor.addCommand(AgentInstructorImpl.buildAgentKey(ai), closeCommand);
    }

    /**
     * Returns the deploy string of the engine with the given UUID, or null if the agent lists no
     * such engine.
     */
    private String getProjectId(final AgentStatus agentStatus, final String instanceUUID) {
        EList<Instance> instances = agentStatus.getInstances();
        for (Instance instance : instances) {
            if (instanceUUID.equals(instance.getUuid())) {
                return instance.getDeployedProject().getDeployString();
            }
        }
        return null;
    }

    private String createNewInstanceName(final String agentId) {
        // Locks the static multimap shared by all service objects, so two concurrent calls cannot
        // hand out the same name for one agent.
        synchronized (agentPendingInstanceNames) {
            AgentStatus status = agentStore.getStatus(agentId);
            final List<String> currentInstanceNames;
            if (status != null) {
                currentInstanceNames = status.getInstanceNames();
            } else {
                currentInstanceNames = new ArrayList<String>();
            }
            // HashMultimap.get returns a live view. Removing or adding here changes the multimap
            // itself, so names the agent now reports are dropped from the reserved set.
            Set<String> pendingInstanceNames = agentPendingInstanceNames.get(agentId);
            for (String instanceName : currentInstanceNames) {
                pendingInstanceNames.remove(instanceName);
            }
            logger.log(Level.FINE,
                    "Looking for new instance name for agent ({0}). Current names: {1}. Pending names: {2}",
                    new Object[] { agentId, currentInstanceNames, pendingInstanceNames });
            final String rootInstanceId = NLSResources.getInstance().get("agentServiceImpl_instance",
                    new Object[] {});
            String newInstanceId;
            // Tries the root name with 1, 2, 3 and so on. For example, with current names root1
            // and root2 and root3 pending, the loop returns root4.
            int i = 1;
            do {
                newInstanceId = rootInstanceId + i++;
            } while (currentInstanceNames.contains(newInstanceId) || pendingInstanceNames.contains(newInstanceId));

            // Reserves the name until a later call sees it among the agent's reported instance
            // names, or until the agent is removed.
            pendingInstanceNames.add(newInstanceId);
            logger.exiting(AgentServiceImpl.class.getName(), "createNewInstanceName", newInstanceId);
            return newInstanceId;
        }
    }

    /**
     * Copies the EMF map into a plain HashMap, one key at a time.
     */
    private Map<String, String> convertToMap(final EMap<String, String> configurationMetadata) {
        Map<String, String> map = new HashMap<String, String>();
        for (final String key : configurationMetadata.keySet()) {
            String value = configurationMetadata.get(key);
            map.put(key, value);
        }
        return map;
    }

    @Override
    public String register(final AgentStatus registrationRequest) throws AgentLimitException {
        // The flag is true when the request has no id. In that case a random UUID is generated and
        // written back into the request, and otherwise the given id is reused.
        final boolean isExistingRegistration = registrationRequest.getId() == null;
        String agentId;
        if (isExistingRegistration) {
            agentId = UUID.randomUUID().toString();
            registrationRequest.setId(agentId);
        } else {
            agentId = registrationRequest.getId();
        }
        // The HTTP port is stored as its string form, and the tag list is copied into a new set.
        Agent agent = new Agent(agentId, registrationRequest.getHost(), registrationRequest.getDomains(),
                String.valueOf(registrationRequest.getHttpPort()), registrationRequest.getConfigurationLocation(),
                convertToMap(registrationRequest.getConfigurationMetadata()),
                Sets.newHashSet(registrationRequest.getAgentTags()), registrationRequest.getIdentifierName());
        final long currentTimeMillis = timestampService.currentTimeMillis();
        agent.setLastPollTimestamp(currentTimeMillis);
        agent.setStatus(Agent.Status.OK);

        // The agent is added and marked OK before updateStatus runs. The nested updateStatus then
        // finds it by id instead of calling register again.
        agentStore.addAgent(agent);
        final AgentStatus status = agentStore.getStatus(agentId);
        if (status != null) {
            status.setAgentState(State.OK);
        }
        // register and updateStatus call each other: updateStatus registers unknown agents, and
        // register finishes with updateStatus, which takes the domain and store locks.
        updateStatus(agentId, registrationRequest);
        return agentId;
    }

    @Override
    public void updateStatus(final String id, final AgentStatus status) throws AgentLimitException {
        logger.finer("Updating Agent status for agent id: " + id);

        // The XML is built only when FINEST logging is on, so serialisation is skipped otherwise.
        if (logger.isLoggable(Level.FINEST)) {
            String xml = new EMFSerialisationHelper().getXML(status);
            logger.finest("Status for agent: " + xml);
        }

        synchronized (domainService.getLockObject()) {
            synchronized (agentStore.getLockObject()) {
                Agent agent = getAgent(id);
                // An unknown id is kept by writing it into the status before registering, so the
                // agent keeps the id it reported.
                if (agent == null) {
                    status.setId(id);
                    final String newId = register(status);
                    logger.finer("Generated newId: " + newId);
                    agent = getAgent(newId);
                }

                List<String> capabilities = status.getCapabilities();
                // An empty capability list in the report is filled in place with the core
                // capabilities, and the agent record and the stored status then both see them.
                if (capabilities.isEmpty()) {
                    capabilities.addAll(Capabilities.CORE);
                }
                if (agent == null) {
                    logger.finer("Skipping agent status update for agent " + id
                            + " as it cannot be created (do any environments exist?)");
                } else {
                    // The agent's poll time and capabilities are refreshed first. The store and
                    // the dashboard then receive the status, and the dashboard's agent view is
                    // updated last.
                    updateAgent(agent, capabilities);
                    agentStore.updateStatus(agent.getId(), status);
                    dashboardService.updateStatus(status);
                    DashboardAgentStatusUpdater dashboardAgentStatusUpdater = new DashboardAgentStatusUpdater(this,
                            agentStore);
                    dashboardAgentStatusUpdater.updateDashboard(id, status);
                }
            }
        }

        // Purging runs after both locks are released. The two maps are concurrent, so no lock is
        // needed for them.
        long now = System.currentTimeMillis();

        List<Pair<String, String>> purgeCandidates = new ArrayList<Pair<String, String>>();
        // Only stop requests for the reporting agent are examined. For example, a stop issued at
        // t=0 becomes a candidate once this agent reports after t=900000 ms, which is 15 minutes.
        for (Map.Entry<Pair<String, String>, Long> entry : idleEngineStopRequestTimes.entrySet()) {
            if (id != null && id.equals(entry.getKey().getFirst())) {
                if ((now - entry.getValue()) > TimeUnit.MINUTES.toMillis(15)) {
                    purgeCandidates.add(entry.getKey());
                }
            }
        }
        for (Pair<String, String> p : purgeCandidates) {
            EngineInstanceStatus engineStatus = agentStore.getStatus(p.getFirst(), p.getSecond());
            // Tracking and queued instructions are dropped only once the engine has no status in
            // the store. An engine still reporting keeps its stop-request entry and is checked
            // again on a later report.
            if (engineStatus == null) {
                engineIdlePeriodStartTimes.remove(p);
                idleEngineStopRequestTimes.remove(p);
                agentInstructor.removeInstruction(AgentInstructorImpl.buildInstanceKey(p.getFirst(), p.getSecond()));
            }
        }

    }

    /**
     * Recomputes the status just after stamping the poll time, which normally gives OK.
     */
    private void updateAgent(final Agent agent, final List<String> capabilities) {
        final long currentTimeMillis = timestampService.currentTimeMillis();
        agent.setLastPollTimestamp(currentTimeMillis);
        agent.setCapabilities(capabilities);
        updateAgentStatus(agent);
    }

    @Override
    public void updateStatus(final String agentUuid, final EngineInstanceStatus status) {
        // The key is used for logging only.
        String key = agentUuid + "/" + status.getUuid();
        logger.finer("Updating status for agent instance " + key);

        if (logger.isLoggable(Level.FINEST)) {
            String xml = new EMFSerialisationHelper().getXML(status);
            logger.finest("Status for agent instance: " + xml);
        }

        final AgentStatus currentAgentStatus = agentStore.getStatus(agentUuid);
        // Engine reports that arrive before their agent has registered are dropped.
        if (currentAgentStatus == null) {
            logger.finer("Agent has not registered yet");
            return;
        }
        // A new updater is created for each report and given this service, so it can call back
        // into methods such as handleEngineIdleness and hasValidEnvironment.
        EngineInstanceStatusUpdater engineInstanceStatusUpdater = new EngineInstanceStatusUpdater(domainService, this,
                agentStore, dashboardService, authenticationService);
        engineInstanceStatusUpdater.updateAgentService(agentUuid, status, currentAgentStatus);
    }

    /**
     * True only when the engine's deployed project names a domain and environment that the domain
     * service can resolve.
     */
    boolean hasValidEnvironment(final Instance instance) {
        EnvironmentId eid = getEnvironmentIdForInstance(instance);
        if (eid == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns null at the first missing link: no instance, no deployed project, no domain name,
     * unknown domain or unknown environment. Only the last two are logged at INFO.
     */
    private EnvironmentId getEnvironmentIdForInstance(final Instance instance) {
        if (instance == null) {
            return null;
        }
        DeployedProject deployedProject = instance.getDeployedProject();
        if (deployedProject == null) {
            return null;
        }
        String domainName = deployedProject.getDomain();
        String environmentName = deployedProject.getEnvironment();
        // A missing domain name is logged at FINER only, as an expected case.
        if (domainName == null) {
            logger.finer(MessageFormat.format(
                    "Engine {0} did not specify a domain - it is most likely running a scheduled test.",
                    instance.getUuid()));
            return null;
        }
        Domain domain = domainService.getDomain(domainName);
        if (domain == null) {
            logger.info(MessageFormat.format("Could not find domain {0} for engine {1}", domainName, instance.getUuid()));
            return null;
        }
        Environment environment = domainService.getEnvironment(domain, environmentName);
        if (environment == null) {
            logger.info(MessageFormat.format("Could not find environment {0} in domain {1} for engine {2}",
                    environmentName, domainName, instance.getUuid()));
            return null;
        }
        return new EnvironmentId(domain.getId(), environment.getName());
    }

    @Override
    public void setError(final String agentId, final String deployedProjectId) {
        agentStore.projectFailed(agentId, deployedProjectId);
    }

    /**
     * Derives the agent's status from its last poll time. For example, with a last poll at 1000
     * ms, a check at 32000 gives Warning (past 31000), and a check at 62000 gives Disconnected
     * (past 61000). When a stored status exists, its state is set to match.
     */
    @VisibleForTesting
    public void updateAgentStatus(final Agent agent) {
        long timeNow = timestampService.currentTimeMillis();

        long warnThreshold = agent.getLastPollTimestamp() + TimeUnit.SECONDS.toMillis(30);
        long disconnectThreshold = agent.getLastPollTimestamp() + TimeUnit.SECONDS.toMillis(60);
        AgentStatus status = agentStore.getStatus(agent.getId());
        if (timeNow > disconnectThreshold) {
            agent.setStatus(Agent.Status.Disconnected);
            if (status != null) {
                status.setAgentState(State.DISCONNECTED);
            }
        } else if (timeNow > warnThreshold) {
            agent.setStatus(Agent.Status.Warning);
            if (status != null) {
                status.setAgentState(State.WARNING);
            }
        } else {
            agent.setStatus(Agent.Status.OK);
            if (status != null) {
                status.setAgentState(State.OK);
            }
        }
    }

    /**
     * Returns null when the agent is unknown or no engine with this UUID has a deployed project.
     * It returns an empty stub list when the engine has no status of its own, and otherwise one
     * reference per task.
     */
    @Override
    public EngineStubDetails getEngineStubDetails(final EngineId engineId) {
        AgentId agentId = engineId.agentId;
        final AgentStatus agentStatus = agentStore.getStatus(agentId.uuid);
        if (agentStatus == null) {
            return null;
        }
        List<Instance> instances = agentStatus.getInstances();
        for (Instance instance : instances) {
            if (engineId.uuid.equals(instance.getUuid())) {
                // The environment id can be resolved before the deployed project is checked, and
                // it is then used to look up each task's stub definition in the dashboard.
                EnvironmentId environmentId = EngineUtils.getEnvironmentId(instance, domainService);
                final DeployedProject deployedProject = instance.getDeployedProject();
                if (deployedProject == null) {
                    continue;
                }
                final String deployString = deployedProject.getDeployString();
                final EngineInstanceStatus engineStatus = agentStore.getStatus(agentId.uuid, engineId.uuid);
                if (engineStatus != null) {
                    List<Task> tasks;
                    EList<Task> statusTasks = engineStatus.getTasks();
                    synchronized (statusTasks) {
                        tasks = new ArrayList<Task>(statusTasks);
                    }
                    List<StubInstanceReference> stubInstances = new ArrayList<StubInstanceReference>(tasks
                            .size());
                    for (Task task : tasks) {
                        String stubDefinitionUuid = task.getUuid();
                        // The stub definition is looked up by environment, deploy string and task
                        // UUID, and is passed on as returned even if the dashboard has no match.
                        StubDefinitionReference stubDefinition = dashboardService.getStubDefinitionReference(environmentId,
                                deployString, stubDefinitionUuid);
                        StubInstanceId stubInstanceId = new StubInstanceId(task.getTaskInstanceId());
                        StubInstanceReference stubInstanceReference = new StubInstanceReference(stubDefinition,
                                stubInstanceId);
                        stubInstances.add(stubInstanceReference);
                    }
                    return new EngineStubDetails(engineId, stubInstances);
                }
                // The engine is known but reports no status, so it is treated as running no stubs.
                return new EngineStubDetails(engineId, Collections.<StubInstanceReference> emptyList());
            }
        }
        return null;
    }

    /**
     * Resolves the domain and environment once, and the selector keeps those resolved objects.
     */
    @Override
    public AgentSelector createAgentSelector(final EnvironmentId environmentId) {
        final Domain domain = domainService.getDomain(environmentId.domainId);
        final Environment environment = domainService.getEnvironment(environmentId);
        return new AgentSelectorImpl(this, dashboardService, domain, environment);
    }

    @Override
    public EventSource getSource(final String id) {
        Agent agent = getAgent(id);
        if (agent != null) {
            String typeString;
            Set<String> capabilities = agent.getCapabilities();
            // The capability checks run in a fixed order, so an agent with several of these
            // capabilities gets the first matching label, and one with none of them is labelled
            // "Engine". Unknown ids yield null.
            if (capabilities.contains("com.ibm.rational.rit.capabilities.vie")) {
                typeString = "Virtualization";
            } else if (capabilities.contains("com.ibm.rational.rit.capabilities.perf")) {
                typeString = "Performance";
            } else if (capabilities.contains("com.ibm.rational.rit.capabilities.probe")) {
                typeString = "Probe";
            } else {
                typeString = "Engine";
            }
            return new EventSource(id, typeString, agent.getRemoteAddress());
        }
        return null;
    }

    @Override
    public void handleEngineIdleness(final String agentUuid, final Instance instance, final boolean isIdle) {
        // A negative limit disables idle stops, and no tracking state is created.
        if (engineMaxIdlePeriodSecs < 0) {
            return;
        }
        Pair<String, String> idPair = new Pair<String, String>(agentUuid, instance.getUuid());
        long now = System.currentTimeMillis();
        // if it's come alive again, remove from tracking,
        // regardless of whether we've told it to stop before
        if (isIdle && !idleEngineStopRequestTimes.containsKey(idPair)) {
            // The first idle report records its time and returns null, so nothing more happens.
            // Later idle reports get back that recorded time. With a limit of 120 s, idle first
            // seen at 0 and reported again at 121000 ms, 121000 exceeds 120000 and a stop follows.
            Long idleFrom = engineIdlePeriodStartTimes.putIfAbsent(idPair, now);
            if (idleFrom != null && now - idleFrom > TimeUnit.SECONDS.toMillis(engineMaxIdlePeriodSecs)) {
                /*
                 * We want to have only one thread issuing the stop, so we synchronize, check the map again (so two
                 * different threads don't get the same time before re-calcing), update the put the map etc.
                 */
                synchronized (domainService.getLockObject()) {
                    // Both maps are checked again under the domain lock, so only one thread issues
                    // the stop. If another thread has already stopped the engine and removed its
                    // start time, putIfAbsent here records a fresh start, and the time test fails.
                    if (!idleEngineStopRequestTimes.containsKey(idPair)) {
                        idleFrom = engineIdlePeriodStartTimes.putIfAbsent(idPair, now);
                        if (idleFrom != null && now - idleFrom > TimeUnit.SECONDS.toMillis(engineMaxIdlePeriodSecs)) {
                            String instanceUuid = instance.getUuid();
                            String instanceName = instance.getName();
                            logger.info(MessageFormat
                                    .format("Stopping engine {0} with instance name {1} on agent {2} after {3} seconds of idle state",
                                            instanceUuid, instanceName, agentUuid, engineMaxIdlePeriodSecs));
                            // stopEngine takes the domain lock again, which Java's reentrant
                            // monitors allow. If it throws, the maps are left unchanged, so a
                            // later idle report will try again.
                            stopEngine(getEnvironmentIdForInstance(instance), agentUuid, instanceUuid, instanceName);
                            engineIdlePeriodStartTimes.remove(idPair);
                            // Recording the stop time stops later idle reports from counting a new
                            // idle period until the entry is purged in updateStatus or the agent
                            // is removed.
                            idleEngineStopRequestTimes.put(idPair, now);
                        }
                    }
                }
            }
        } else {
            // Reached when the engine is busy, and also when it is idle but a stop is already
            // pending. Either way, the idle period under way is discarded.
            engineIdlePeriodStartTimes.remove(idPair);
        }
    }

    @Override
    public void resetDashboard(final EnvironmentId environmentId, final Dashboard dashboard) {
        List<Project> projectCollection = dashboard == null ? null : dashboard.getProjects();
        if (projectCollection == null || projectCollection.isEmpty()) {
            return;
        }

        // Only agents in this environment that have the stub-running capabilities are considered.
        Collection<Agent> agents = getAgents(environmentId, Capabilities.RUN_STUBS);
        if (agents == null) {
            return;
        }

        // Project unique ID -> (agent ID, instance ID)
        Map<String, List<Pair<String, String>>> instanceIdsByProjectId = new HashMap<String, List<Pair<String, String>>>();

        // populate instanceIdsByProjectId
        for (Agent agent : agents) {
            // Builds an index from deploy string to (agent id, engine UUID) pairs. Engines without
            // a deployed project or deploy string are skipped.
            String agentId = agent.getId();
            final AgentStatus status = getStatus(agentId);
            if (status == null) {
                continue;
            }
            List<Instance> instances = status.getInstances();
            for (Instance instance : instances) {
                DeployedProject deployedProject = instance.getDeployedProject();
                if (deployedProject == null) {
                    continue;
                }
                String deployString = deployedProject.getDeployString();
                if (deployString == null) {
                    continue;
                }
                List<Pair<String, String>> instanceList = instanceIdsByProjectId.get(deployString);
                if (instanceList == null) {
                    instanceList = new LinkedList<Pair<String, String>>();
                    instanceIdsByProjectId.put(deployString, instanceList);
                }
                instanceList.add(new Pair<String, String>(agentId, instance.getUuid()));
            }
        }

        // find the instances associated with this dashboard and stop them
        for (Project project : projectCollection) {
            // Dashboard projects are matched to engines by unique project identifier against
            // deploy string.
            String projectIdentifier = project.getUniqueProjectIdentifier();
            List<Pair<String, String>> instances = instanceIdsByProjectId.get(projectIdentifier);
            if (instances == null) {
                continue;
            }
            for (final Pair<String, String> pair : instances) {
                String agentId = pair.getFirst();
                String instanceId = pair.getSecond();
                // stopEngine checks the environment lock and throws if it is held by another user,
                // which ends the loop. No engine name is known here, so null is passed.
                stopEngine(environmentId, agentId, instanceId, null);
                engineIdlePeriodStartTimes.remove(pair);
            }
        }
    }

    @Override
    public Object getLockObject() {
        return agentStore.getLockObject();
    }

    /**
     * Responds to queries about the use of environments in a domain. Reports an environment as not deletable while
     * stub instances are still running in it, and stops its stubs and engines when it is prepared for deletion.
     */
    final class DomainUsageResponder implements DomainServiceListener {

        /**
         * Domain and environment add, delete and lock events need no action here. Only usage
         * queries and deletion preparation do work.
         */
        @Override
        public void environmentAdded(final Domain domain, final Environment env) {
        }

        @Override
        public void environmentDeleted(final Domain domain, final Environment env) {
        }

        @Override
        public void domainAdded(final Domain domain) {
        }

        @Override
        public void domainDeleted(final Domain domain) {
        }

        @Override
        public void onLockChanged(Domain domain, Environment env) {

        }

        @Override
        public DomainInUseResponse isDomainInUse(final Domain domain) {
            // A new response is created for each query, and its assessment is computed when an
            // environment is asked about.
            return new StubInstanceUsingEnvironmentDomainResponse();
        }

        @Override
        public DeletionReadinessMonitor prepareEnvironmentForDeletion(final EnvironmentId environmentId) {
            Collection<StubInstanceReference> references = dashboardService.getStubInstanceReferences(environmentId);
            for (StubInstanceReference ref : references) {
                stopStub(environmentId, ref.stubInstanceId);
            }
            // Runs after the stub stops, so the engines are stopped after their stubs have been
            // told to stop.
            resetDashboard(environmentId, dashboardService.getDashboard(environmentId));

            // Readiness is checked again on each call, and becomes true once the dashboard holds
            // no stub instance for the environment.
            return new DeletionReadinessMonitor() {
                @Override
                public boolean isReady() {
                    return !isAnyStubInstanceRunning(environmentId);
                }
            };
        }

        /**
         * Any stub instance in the dashboard counts, whatever its status. A missing dashboard
         * counts as none running.
         */
        private boolean isAnyStubInstanceRunning(final EnvironmentId environmentId) {
            LocateStubInstanceVisitor visitor = LocateStubInstanceVisitor.forAnyStubInstance();
            Dashboard dashboard = dashboardService.getDashboard(environmentId);
            if (dashboard == null) {
                return false;
            }
            StubInstance stubInstance = visitor.doSwitch(dashboard);
            return stubInstance != null;
        }

        /**
         * Assesses an environment as deletable only if there are no stub instances running in it.
         */
        class StubInstanceUsingEnvironmentDomainResponse extends AbstractDomainInUseResponse {

            public StubInstanceUsingEnvironmentDomainResponse() {
                // The boolean is passed unchanged to the base class. The assessment below is made
                // per environment.
                super(false);
            }

            @Override
            public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment(final EnvironmentId environmentId) {
                if (isAnyStubInstanceRunning(environmentId)) {
                    logInUseStubs(environmentId);
                    return new OverridableEnvironmentDeletionAssessment(
                            new OverridableEnvironmentDeletionProblem[] { new OverridableEnvironmentDeletionProblem(
                                    "stubs-running", VieNLSResources.getInstance().get(
                                            "dashboardService_cannotDeleteEnvStubsRunning")) });
                }
                return EnvironmentDeletionAssessment.IS_DELETABLE;
            }

            /**
             * Logs the names of every stub instance in the dashboard at FINE. The transformed
             * iterable is lazy, and its names are read when the message string is built.
             */
            private void logInUseStubs(final EnvironmentId environmentId) {
                StubInstanceCollector visitor = new StubInstanceCollector();
                Dashboard dashboard = dashboardService.getDashboard(environmentId);
                if (dashboard == null) {
                    return;
                }
                Collection<StubInstance> instances = visitor.doSwitch(dashboard);
                Iterable<String> stubNames = Iterables.transform(instances,
                        new Function<StubInstance, String>() {
                            @Override
                            public String apply(final StubInstance instance) {
                                return instance.getStubDefinition().getName();
                            }
                        });
                logger.fine("The following stubs are running in the environment " + environmentId.name + ": "
                        + stubNames);
            }
        }
    }

}
