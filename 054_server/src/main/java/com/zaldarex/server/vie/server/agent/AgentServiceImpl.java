/*
 * Registers agents that poll the server, merges the agent and engine-instance status they report
 * into the agent store and the dashboard model, and turns user actions into commands queued on the
 * agent instructor. The actions are start, stop, reset metrics, set properties and remove.
 * Starting a stub picks an agent, then an instance on it: a pending one already deploying the
 * project, a reusable one, or a newly created one. It queues close and deploy commands as needed,
 * then a StartTask, and marks the stub DEPLOYING on the dashboard. Most mutating paths take the
 * domain service lock and then the agent store lock, in that order. A daemon timer re-derives each
 * agent's health from its last poll timestamp, and instance names handed out but not yet reported
 * are kept in a static set.
 */
package com.zaldarex.server.vie.server.agent;

import com.google.common.annotations.VisibleForTesting;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.server.vie.server.dispatch.handler.GetStubDefinitionsHandler;
import com.zaldarex.server.vie.server.dispatch.handler.WireFactory;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;
import com.zaldarex.server.vie.server.rest.NoAgentAvailableException;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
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
import com.zaldarex.vie.comms1.agent.SetProperties;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.State;
import com.zaldarex.vie.comms1.agent.StopTask;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * All agent and engine state read or changed here lives in the AgentStore and the dashboard model
 * objects it hands out; the only state this class owns is the wire factory and the static
 * pending-name set.
 */
public class AgentServiceImpl implements AgentService {

	/**
	 * Used as both the first delay and the period of the background health check started by init.
	 */
	public static final long THIRTY_SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

	private static final Logger logger = Logger.getLogger(AgentServiceImpl.class.getName());

	/**
	 * Reserved instance names that the agent has not yet reported back. Being static, it is shared
	 * by every AgentServiceImpl and every agent, so a name pending for one agent also blocks that
	 * name for another. It is a plain HashSet; the caller shown, startStubOnAgent, reaches it
	 * while holding the agent store lock.
	 */
	private static final Set<String> pendingInstanceNames = new HashSet<String>();

	private final AgentStore agentStore;

	private final DashboardService dashboardService;

	private final AuditService auditService;

	private final AgentInstructor agentInstructor;

	private final RepositoryService repositoryService;

	private final DomainService domainService;

	private final TimestampService timestampService;

	/**
	 * Used only in startStubOnAgent, to convert the stub definition's events into the StartTask.
	 */
	private final WireFactory wireFactory = new WireFactory();

	/**
	 * Stores the collaborators only; no timer runs until init is called.
	 */
	public AgentServiceImpl(AgentStore agentStore, DashboardService dashboardService,
			DomainService domainService, AgentInstructor agentInstructor, RepositoryService repositoryService,
			AuditService auditService, TimestampService timestampService) {
		this.agentStore = agentStore;
		this.dashboardService = dashboardService;
		this.domainService = domainService;
		this.agentInstructor = agentInstructor;
		this.repositoryService = repositoryService;
		this.auditService = auditService;
		this.timestampService = timestampService;
	}

	/**
	 * Starts the periodic health check. The timer thread is a daemon, so it does not keep the JVM
	 * alive, and each call to init starts one more timer.
	 */
	public void init() {
		Timer timer = new Timer("agent checker", true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Takes the same agent store lock that the status merges and stub starts take, so
				// health changes do not interleave with them.
				synchronized (agentStore.getLockObject()) {
					// The domain and environment wildcards together with Capabilities.ANY select
					// every known agent.
					Collection<Agent> agents = agentStore.getAgents(DomainLandscape.DOMAIN_WILDCARD,
							DomainLandscape.ENVIRONMENT_WILDCARD, Capabilities.ANY);
					for (Agent agent : agents) {
						updateAgentStatus(agent);
					}
				}
			}
		};
		// The first run is 30 s after init, then every 30 s. Combined with the 30 s and 60 s
		// thresholds in updateAgentStatus, an agent whose last poll was at t is marked Warning on
		// some check between t+30 s and t+60 s, and Disconnected on some check between t+60 s and
		// t+90 s.
		timer.schedule(task, THIRTY_SECONDS_IN_MILLISECONDS, THIRTY_SECONDS_IN_MILLISECONDS);
	}

	@Override
	public AgentStatus getStatus(String id) {
		// Can return null for an agent without stored status; several methods here check for that
		// before using the result.
		return agentStore.getStatus(id);
	}

	@Override
	public Agent getAgent(String id) {
		return agentStore.getAgent(id);
	}

	@Override
	public Collection<Agent> getAgents(Set<String> requestedCapabilities) {
		return agentStore.getAgents(requestedCapabilities);
	}

	@Override
	public Collection<Agent> getAgents(Domain domain, Environment environment, Set<String> requestedCapabilities) {
		return agentStore.getAgents(domain, environment, requestedCapabilities);
	}

	@Override
	public Collection<com.zaldarex.server.vie.server.model.vie1.Agent> getDashboardAgents(
			Set<String> requestedCapabilities) {
		Collection<com.zaldarex.server.vie.server.model.vie1.Agent> dashboardAgents = agentStore
				.getDashboardAgents(requestedCapabilities);
		// EcoreUtil.copyAll returns copies, so callers cannot change the store's own dashboard
		// model through the returned agents.
		return EcoreUtil.copyAll(dashboardAgents);
	}

	@Override
	public com.zaldarex.server.vie.server.model.vie1.Agent getDashboardAgent(String agentId) {
		// Returns a copy of the dashboard agent, for the same reason as getDashboardAgents.
		return EcoreUtil.copy(agentStore.getDashboardAgent(agentId));
	}

	@Override
	public Set<String> getIds(Set<String> requestedCapabilities) {
		// An agent's name is used as its id throughout this class; collecting the names into a set
		// collapses any duplicates.
		Collection<Agent> agents = getAgents(requestedCapabilities);
		HashSet<String> result = new HashSet<String>();
		for (Agent agent : agents) {
			result.add(agent.getName());
		}
		return result;
	}

	@Override
	public EngineInstanceStatus getStatus(String id, String instanceUUID) {
		// Per-instance status is stored under the pair of agent id and instance UUID, separately
		// from the agent-wide status.
		return agentStore.getStatus(id, instanceUUID);

	}

	@Override
	public List<Stub> getRunningStubs(String id, String instanceUUID) {

		// Find project and environment using instance id.
		List<Stub> stubs = new ArrayList<Stub>();
		// An instance without a UUID cannot be matched, so no stubs are reported for it.
		if (instanceUUID == null) {
			return stubs;
		}
		// The agent must have stored status here, because its instances are read without a null
		// check.
		AgentStatus agentStatus = getStatus(id);
		DeployedProject project = null;
		// The loop does not stop at a match, so if several instances share the UUID the last one's
		// project is used.
		for (Instance instance : agentStatus.getInstances()) {
			if (instanceUUID.equals(instance.getUuid())) {
				project = instance.getDeployedProject();
			}
		}

		if (project == null) {
			return stubs;
		}

		// Each running task becomes a Stub carrying the deploy string, version and environment of
		// the project deployed on the instance; with no engine status the list stays empty.
		EngineInstanceStatus status = getStatus(id, instanceUUID);

		if (status != null) {
			List<Task> tasks = status.getTasks();

			for (Task task : tasks) {
				String stubName = task.getName();
				Stub stub = new Stub(task.getUuid(), stubName, project.getDeployString(), project.getVersion(),
						new Environment(project.getEnvironment()));
				stubs.add(stub);
			}
		}

		return stubs;
	}

	@Override
	public AgentInstance getAvailableInstance(Set<String> requestedCapabilities) {

		// Agent ids come from a HashSet, so when several agents qualify, which agent is tried
		// first is not fixed.
		Collection<String> agentIds = getIds(requestedCapabilities);
		for (String agentId : agentIds) {

			AgentStatus status = agentStore.getStatus(agentId);
			// Agents with no status or in WARNING or DISCONNECTED state are skipped.
			if (status == null || status.getAgentState() != State.OK) {
				continue;
			}
			List<Instance> instances = status.getInstances();
			for (Instance instance : instances) {
				// Only an instance with no deployed project counts as available; the first one
				// found is returned, and null is returned when none exists on any OK agent.
				if (instance.getDeployedProject() == null) {
					Agent agent = agentStore.getAgent(agentId);
					String instanceName = instance.getName();
					String instanceUUID = instance.getUuid();

					AgentInstance ai = new AgentInstance(instanceName, instanceUUID, agent);

					return ai;
				}
			}
		}

		return null;
	}

	@Override
	public boolean isProjectDeployed(AgentInstance agentInstance, String uniqueProjectString) {

		// Returns true only when the instance has a UUID, its dashboard engine is not STOPPING,
		// and the agent reports that exact deploy string on it. Example: instance "u1" reporting
		// deploy string "p-2" gives false for a request of "p-1".
		String agentId = agentInstance.getAgent().getName();
		String instanceId = agentInstance.getInstanceUUID();
		if (instanceId == null) {
			return false;
		}

		// Engine status has to be running and not stopping.
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agentId);
		if (dashboardAgent != null) {
			List<Engine> engines = dashboardAgent.getEngines();
			for (Engine engine : engines) {
				// A STOPPING engine can still report its project until the agent closes it;
				// counting it as deployed would send a StartTask to a project that is being
				// closed.
				if (engine.getStatus() == EngineStatus.STOPPING && EngineUtils.enginesEqual(engine, agentInstance)) {
					return false;
				}
			}
		}

		// As in getRunningStubs, the agent must have stored status, because it is dereferenced
		// without a check.
		AgentStatus agentStatus = agentStore.getStatus(agentId);

		for (Instance instance : agentStatus.getInstances()) {
			if (instanceId.equals(instance.getUuid())) {
				DeployedProject deployed = instance.getDeployedProject();
				if (deployed != null && uniqueProjectString.equals(deployed.getDeployString())) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public Pair<AgentInstance, Boolean> findAvailableInstance(Domain domain, Environment environment, Agent agent,
			String uniqueProjectId, WireStubDefinition wireStub) {
		// All candidates are gathered (onlyOne false) so the stopping and pending ones can be
		// filtered afterwards. Passing no existing stub means an instance running stubs of another
		// project is never offered.
		List<AgentInstance> instances = getInstances(agent, uniqueProjectId, null, false);

		removeStoppingInstances(instances);

		// Returns instances whose dashboard engines are already DEPLOYING this stub's project on
		// this agent; for these the deploy is already queued.
		List<AgentInstance> pendingInstances = getPendingAgentInstance(agent, domain, environment, wireStub);
		// List.remove uses equals, so for each pending entry the first equal candidate is dropped,
		// which keeps a pending instance from also being offered as a fresh one.
		removePendingInstances(instances, pendingInstances);
		logger.info("found " + instances.size() + " possible instances");
		AgentInstance pending = null;
		// A pending instance wins over every other candidate and is returned with TRUE, telling
		// startStubOnAgent to skip deploying; otherwise the first remaining candidate is returned
		// with FALSE, or null if none.
		if (pendingInstances != null && pendingInstances.size() > 0) {
			pending = pendingInstances.get(0);
			logger.info("pending instance found");
			if (pending != null) {
				return new Pair<AgentInstance, Boolean>(pending, Boolean.TRUE);
			}
		}

		if (instances.size() > 0) {
			return new Pair<AgentInstance, Boolean>(instances.get(0), Boolean.FALSE);
		}

		return null;
	}

	/**
	 * Sorts each instance of the agent into usable or not. Usable means one of: the same deploy
	 * string; a project whose UUID is null; another project with no running stubs; another project
	 * whose single running stub equals existingStub; or an empty instance whose engine is not
	 * DEPLOYING. With onlyOne the first usable instance is returned at once. The requested project
	 * id must be non-null, and an agent without status yields an empty list.
	 */
	List<AgentInstance> getInstances(Agent agent, String uniqueProjectId, Stub existingStub, boolean onlyOne) {
		List<AgentInstance> availableInstances = new ArrayList<AgentInstance>();
		AgentStatus status = agentStore.getStatus(agent.getName());
		if (status != null) {
			List<Instance> instances = status.getInstances();
			for (Instance instance : instances) {
				// Built for every instance, but added only when one of the branches below accepts
				// it.
				AgentInstance ai = new AgentInstance(instance.getName(), instance.getUuid(), agent);

				// Instance has project deployed, so check to see if that
				// project
				// can be used.
				if (instance.getDeployedProject() != null) {
					DeployedProject project = instance.getDeployedProject();
					// Exact deploy-string match: the right project is already there, whatever its
					// stubs are doing.
					if (uniqueProjectId.equals(project.getDeployString())) {
						availableInstances.add(ai);
						if (onlyOne) {
							return availableInstances;
						}
					} else if (project.getUuid() == null) {
						// Instance has a project ready to run on, but it
						// isn't
						// running yet
						availableInstances.add(ai);
						if (onlyOne) {
							return availableInstances;
						}
					} else {
						// Another project is deployed and running, so whether the instance can be
						// reused depends on the stubs active on it.
						List<Stub> runningStubs = getRunningStubs(agent.getName(), instance.getUuid());
						if (runningStubs.isEmpty()) {

							// No stubs are running on the instance, so it can
							// be redeployed with a different project.
							availableInstances.add(ai);
							if (onlyOne) {
								return availableInstances;
							}
						} else if (runningStubs.size() == 1 && existingStub != null
								&& existingStub.equals(runningStubs.get(0))) {
							// Only the existing stub is running on the
							// instance, so it can be redeployed with a
							// different project.
							availableInstances.add(ai);
							if (onlyOne) {
								return availableInstances;
							}
						}
					}

				} else {
					// An empty instance can only be used if it is not
					// currently deploying.
					boolean isDeploying = isAgentDeploying(status, instance);
					if (!isDeploying) {
						availableInstances.add(ai);
						if (onlyOne) {
							return availableInstances;
						}
					}
				}
			}
		}
		return availableInstances;
	}

	/**
	 * Finds the dashboard engine for the instance and returns true only when it is DEPLOYING. It
	 * returns false when there is no dashboard agent or no matching engine.
	 */
	private boolean isAgentDeploying(AgentStatus status, Instance instance) {
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(status.getId());
		if (dashboardAgent != null) {
			Engine engine = EngineUtils.findEngine(dashboardAgent, instance);
			if (engine != null) {
				return engine.getStatus() == EngineStatus.DEPLOYING;
			}
		}
		return false;
	}

	@Override
	public void createNewEngine(String id, String instanceName) {
		// A placeholder engine is added to the dashboard at once in DEPLOYING state, so other code
		// that reads the dashboard engines before the agent reports the new instance already sees
		// it as deploying.
		com.zaldarex.server.vie.server.model.vie1.Agent agent = agentStore.getDashboardAgent(id);
		if (agent != null) {
			Engine engine = Vie1Factory.eINSTANCE.createEngine();
			// The UUID stays null here; deployProject sets it on the engine that matches its
			// deploy command.
			engine.setUuid(null);
			engine.setName(instanceName);
			engine.setStatus(EngineStatus.DEPLOYING);
			agent.getEngines().add(engine);
		}
		// The CreateNewInstance command is queued even when there is no dashboard agent to hold
		// the placeholder.
		CreateNewInstance createInstance = AgentFactory.eINSTANCE.createCreateNewInstance();
		createInstance.setInstanceName(instanceName);
		// The command is keyed by the agent id alone, since the instance does not exist on the
		// agent yet.
		agentInstructor.addCommand(id, createInstance);
	}

	@Override
	public final AgentInstance deployProject(AgentInstance ai, Domain domain, Environment environment,
			String uniqueProjectId, ProjectDetails projectDetails) {
		// The instance UUID is generated here on the server and travels in the DeployProject
		// command. Callers must use the returned AgentInstance, which carries that UUID and the
		// command key, rather than the one passed in.
		logger.info("Deploying Project: " + uniqueProjectId);

		String message = String.format("Deploying project '%s' to Agent %s (%s)", projectDetails.getProjectName(), ai
				.getAgent().getRemoteAddress(), ai.getInstanceName());

		// The audit entry is written before any state changes or commands are queued.
		auditService.log(Level.INFO, message, "deploy", domain, environment);

		String uuid = UUID.randomUUID().toString();

		DeployProject deployCommand = createDeployProjectCommand(ai, domain, environment, uniqueProjectId);
		deployCommand.setInstanceUUID(uuid);

		String agentId = ai.getAgent().getName();

		com.zaldarex.server.vie.server.model.vie1.Agent agent = agentStore.getDashboardAgent(agentId);
		if (agent != null) {
			for (Engine engine : agent.getEngines()) {
				// Every dashboard engine that EngineUtils.enginesEqual pairs with the command is
				// switched to DEPLOYING and given the new UUID and deploy string, which makes it
				// visible as pending to getPendingAgentInstance.
				if (EngineUtils.enginesEqual(engine, deployCommand)) {
					engine.setStatus(EngineStatus.DEPLOYING);
					engine.setUuid(uuid);
					engine.setDeployedProjectString(uniqueProjectId);
				}
			}
		}

		// Deploy and close-workspace commands are keyed with buildAgentKey, while start, stop,
		// reset and set-properties commands use buildInstanceKey.
		String commandKey = AgentInstructorImpl.buildAgentKey(ai);
		agentInstructor.addCommand(commandKey, deployCommand);
		AgentInstance newAI = new AgentInstance(ai.getInstanceName(), uuid, ai.getAgent(), commandKey);
		logger.info("Deploying project to instance: " + newAI);
		return newAI;
	}

	private DeployProject createDeployProjectCommand(AgentInstance ai, Domain domain, Environment environment,
			String uniqueProjectId) {
		// Copies the domain's database settings, including the password in its stored encrypted
		// form, and the environment name into the command.
		DeployProject deployCommand = AgentFactory.eINSTANCE.createDeployProject();
		deployCommand.setDomain(domain.getName());
		deployCommand.setOverrideDbValues(domain.isUsingDatabaseOverrides());
		deployCommand.setDbDriver(domain.getDatabaseDriverClass());
		deployCommand.setDbUrl(domain.getDatabaseUrl());
		deployCommand.setDbUser(domain.getDatabaseUsername());
		deployCommand.setDbPass(domain.getEncryptedDatabasePassword());
		deployCommand.setEnvironment(environment.getName());
		deployCommand.setInstanceName(ai.getInstanceName());
		// The project URL is a relative path built from the deploy string; for a deploy string
		// "abc" it becomes "rest/agent/resource/abc".
		deployCommand.setProjectURL("rest/agent/resource/" + uniqueProjectId);
		deployCommand.setDeployString(uniqueProjectId);
		return deployCommand;
	}

	@Override
	public void stopEngine(Domain domain, Environment environment, String agentId, String instanceUUID,
			String instanceName) {
		// Only the first dashboard engine matching both the UUID and the name is used. Without a
		// dashboard agent or a match the method does nothing, and the environment lock is not
		// checked at all.
		Engine matchedEngine = null;

		com.zaldarex.server.vie.server.model.vie1.Agent agent = agentStore.getDashboardAgent(agentId);
		if (agent != null) {
			for (Engine engine : agent.getEngines()) {
				if (EngineUtils.enginesEqual(engine.getUuid(), engine.getName(), instanceUUID, instanceName)) {
					matchedEngine = engine;
					logger.finest("Setting engine " + engine.getDeployedProjectString() + " to status "
							+ EngineStatus.STOPPING);
					break;
				}
			}
		}

		if (matchedEngine != null) {
			// The lock check, the status change and the queued CloseProject run together under the
			// domain lock, so other code that holds that lock sees either all of them or none.
			synchronized (domainService.getLockObject()) {
				// Throws if the environment is locked for the current user, before the engine is
				// marked or any command is queued.
				domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
				matchedEngine.setStatus(EngineStatus.STOPPING);
				CloseProject closeProject = AgentFactory.eINSTANCE.createCloseProject();
				agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentId, instanceUUID), closeProject);
			}
		}
	}

	@Override
	public void removeAgent(final Agent agent) {
		// Takes the domain lock before the agent store lock, the same order that startStubOnAgent
		// and updateStatus use.
		synchronized (domainService.getLockObject()) {
			synchronized (agentStore.getLockObject()) {
				// The remover snapshots the agent's status and running stubs in its constructor,
				// which must happen before the store drops the agent.
				AgentRemover agentRemover = new AgentRemover(agent);
				agentRemover.removeAgent();
			}
		}

	}

	// This class is to help clean up what happens with a removed agent. We have
	// to save its status before it is removed, and from that find all the
	// stubs running, so the dashboard service can be updated to remove them.
	private class AgentRemover {

		/**
		 * The agent to remove; its name is the key used for the store, status and instructions.
		 */
		private final Agent agent;
		/**
		 * One remover for each running task that has a task instance id, collected when the
		 * remover is built.
		 */
		private final List<StubInstanceRemover> stubRemovers = new LinkedList<StubInstanceRemover>();
		/**
		 * The agent-wide status as it was before removal; it stays null when the store had none.
		 */
		private final AgentStatus status;

		public AgentRemover(Agent agent) {
			this.agent = agent;
			String agentId = agent.getName();
			// Reading status and engine statuses here, before removeAgent touches the store, is
			// what lets the stubs be found afterwards.
			status = agentStore.getStatus(agentId);
			if (status != null) {
				logger.log(Level.FINER, "Found status for agent ID {0}", agentId);
				List<Instance> instances = status.getInstances();
				for (Instance instance : instances) {

					EngineInstanceStatus engineStatus = agentStore.getStatus(agentId, instance.getUuid());
					if (engineStatus != null) {
						List<Task> tasks = engineStatus.getTasks();
						for (Task task : tasks) {
							// Tasks with a null task instance id get no remover, so nothing is
							// cleared from the dashboard for them.
							if (task.getTaskInstanceId() != null) {
								stubRemovers.add(new StubInstanceRemover(instance, task));
							}
						}
					}
				}
			} else {
				logger.log(Level.FINE, "No status found for key {0}", agentId);
			}
		}

		private void checkCanRemoveAgent() throws EnvironmentNotFoundException {
			// Throws EnvironmentLockedException for the first stub whose environment another user
			// has locked.
			for (StubInstanceRemover stubRemover : stubRemovers) {
				if (domainService.isEnvironmentLockedByOtherUser(stubRemover.domain, stubRemover.environment)) {
					throw new EnvironmentLockedException(stubRemover.domain, stubRemover.environment);
				}
			}
		}

		public void removeAgent() throws EnvironmentNotFoundException {
			// The check comes first, so nothing is removed when any environment is locked, making
			// removal all-or-nothing.
			checkCanRemoveAgent();
			agentStore.removeAgent(agent);
			String agentId = agent.getName();
			// Agent-level instructions go first; per-instance instructions are removed below, one
			// key per instance.
			agentInstructor.removeInstruction(agentId);
			if (status != null) {
				// remove engine instances and associated agent instructions
				List<Instance> instances = status.getInstances();
				for (Instance instance : instances) {
					// The instance key has the form agent name, slash, instance UUID; for agent
					// "a1" and instance "u7" it is "a1/u7".
					String engineKey = (agent.getName() + "/" + instance.getUuid());
					agentInstructor.removeInstruction(engineKey);
					// The engine is removed using the instance from the snapshot, after the agent
					// itself has already left the store.
					agentStore.removeEngine(agent, instance);
				}
				// Clears each stub that was running from its domain and environment on the
				// dashboard.
				for (StubInstanceRemover stubRemover : stubRemovers) {
					stubRemover.removeStubInstance();
				}
				// The dashboard receives the final status only when the snapshot has an id.
				if (status.getId() != null)
					dashboardService.updateStatus(status);
			}

		}
	}

	// Class to help the AgentRemover above.
	private class StubInstanceRemover {
		private final Task task;
		private final Domain domain;
		private final Environment environment;

		/**
		 * Resolves the domain and environment from the instance's deployed project at
		 * construction, so checkCanRemoveAgent can test locks before anything is removed. The
		 * instance must have a deployed project, which holds for instances whose engine status
		 * reports tasks.
		 */
		public StubInstanceRemover(Instance instance, Task task) {
			this.task = task;
			DeployedProject deployedProject = instance.getDeployedProject();
			String domainString = deployedProject.getDomain();
			String envString = deployedProject.getEnvironment();
			domain = domainService.getDomain(domainString);
			environment = domainService.getEnvironment(domain, envString);
		}

		public void removeStubInstance() {
			// The stub is cleared by its task name together with its task instance id.
			dashboardService.clearStubInstance(this.domain, this.environment, task.getName(),
					task.getTaskInstanceId());
		}
	}

	@Override
	public void resetMetrics(Domain domain, Environment environment, String agentUuid, String agentInstanceUuid,
			String taskInstanceId) {
		// The lock check runs before anything else and throws if the environment is locked, so no
		// command or audit entry is produced in that case.
		domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
		AgentStatus agentStatus = agentStore.getStatus(agentUuid);
		EngineInstanceStatus agentInstanceStatus = agentStore.getStatus(agentUuid, agentInstanceUuid);

		int stubsReset = 0;
		if (agentInstanceStatus != null) {
			// Iterates over a copy of the task list, not the stored list itself.
			List<Task> runningTasks = new ArrayList<Task>(agentInstanceStatus.getTasks());
			for (Task task : runningTasks) {
				// The task instance id must be non-null, since equals is called on it; each task
				// that matches gets its own ResetMetrics command.
				if (taskInstanceId.equals(task.getTaskInstanceId())) {
					ResetMetrics resetCommand = AgentFactory.eINSTANCE.createResetMetrics();
					resetCommand.setTaskId(task.getId());
					// Only the single counter named here is reset.
					resetCommand.getMetricNames().add("completedSinceResetCount");
					String message = String.format("Resetting metrics for stub '%s' on Agent %s (%s)",
							task.getName(), agentStatus.getHost(), agentInstanceStatus.getName());

					String deployedProjectId = getProjectId(agentStatus, agentInstanceUuid);
					// When a stub is deployed to be run the status isn't set
					// until the agent poll communicates a positive state (empty
					// project names, make this work), hence we can't set the
					// status to RESETTING unless we really know about this stub.
					// In the case where this stub isn't known, it just gets
					// reset and doesn't make its way onto the dashboard.
					if (deployedProjectId != null) {
						dashboardService.setStubStatus(domain, environment, agentUuid, agentInstanceUuid,
								deployedProjectId, taskInstanceId, task.getUuid(), task.getGroup(),
								StubInstanceStatus.RESETTING, null);
					}
					auditService.log(Level.INFO, message, "reset", domain, environment);
					agentInstructor
					.addCommand(AgentInstructorImpl.buildInstanceKey(agentUuid, agentInstanceUuid), resetCommand);

					stubsReset++;
				}
			}
		}
		// The warning is logged when no task matched and also when the instance had no engine
		// status.
		if (stubsReset == 0) {
			logger.warning("Rest zero stubs");
		}

	}

	@VisibleForTesting
	public static List<Property> createProperties(ResponseTimeDetails responseTime) {

		// All three properties are created up front, but they are returned only when a
		// response-time type is present.
		Property distributionType = AgentFactory.eINSTANCE.createProperty();
		Property min = AgentFactory.eINSTANCE.createProperty();
		Property max = AgentFactory.eINSTANCE.createProperty();

		// A null details object or a null type gives an immutable empty list; the caller only adds
		// it with addAll.
		if (responseTime != null && responseTime.type != null) {
			distributionType.setName("stub.responseDistribution");
			// The distribution is sent as the enum's ordinal, so reordering the enum constants
			// changes the value sent. Example: ordinal 1, min 100 and max 500 give the values "1",
			// "100" and "500".
			distributionType.setValue(String.valueOf(responseTime.type.ordinal()));

			min.setName("stub.minResponseTime");
			min.setValue(String.valueOf(responseTime.min));

			max.setName("stub.maxResponseTime");
			max.setValue(String.valueOf(responseTime.max));

			List<Property> properties = new ArrayList<Property>(3);
			properties.add(distributionType);
			properties.add(min);
			properties.add(max);

			return properties;
		} else {
			return Collections.emptyList();
		}

	}

	@VisibleForTesting
	public static List<Property> createProperties(Set<String> selectedAgentTags) {
		Property property = AgentFactory.eINSTANCE.createProperty();

		property.setName("agent.search.tags");
		property.setValue(CollectionUtils.join(selectedAgentTags, ","));

		return Collections.singletonList(property);
	}

	private static Collection<BehaviourParameter> createParameters(
			List<Triple<String, BehaviourParameterDetails, String>> behaviourParameters) {
		if (behaviourParameters == null) {
			return Collections.emptyList();
		}
		Function<Triple<String, BehaviourParameterDetails, String>, BehaviourParameter> convertParameterFunction = new Function<Triple<String, BehaviourParameterDetails, String>, BehaviourParameter>() {
			@Override
			public BehaviourParameter apply(Triple<String, BehaviourParameterDetails, String> input) {
				BehaviourParameter parameter = AgentFactory.eINSTANCE.createBehaviourParameter();
				parameter.setBehaviourName(input.getFirst());
				// The parameter name comes from the details object's name field, not from the
				// triple's own first element.
				parameter.setParameterName(input.getSecond().name);
				parameter.setParameterValue(input.getThird());

				return parameter;
			}
		};

		return CollectionUtils.transform(behaviourParameters, convertParameterFunction);
	}

	/**
	 * Each input tag becomes a property prefixed with "tag."; the key "region" with value "eu"
	 * becomes "tag.region"="eu". A null list gives an empty collection.
	 */
	private static Collection<? extends Property> createProperties(List<StubInputTagDetails> wireInputTags) {
		if (wireInputTags == null) {
			return Collections.emptyList();
		}
		List<Property> properties = new ArrayList<Property>(wireInputTags.size());
		for (StubInputTagDetails wireTag : wireInputTags) {
			Property property = AgentFactory.eINSTANCE.createProperty();
			property.setName("tag." + wireTag.key);
			property.setValue(wireTag.value);
			properties.add(property);
		}
		return properties;
	}

	@VisibleForTesting
	public static List<Property> createProperties(LogLevel logLevel) {
		List<Property> properties;
		if (logLevel != null) {
			Property logLevelProperty = AgentFactory.eINSTANCE.createProperty();
			logLevelProperty.setName("stub.log.level");
			logLevelProperty.setType(PropertyType.STRING);
			logLevelProperty.setValue(logLevel.name());
			properties = Collections.singletonList(logLevelProperty);
		} else {
			properties = Collections.emptyList();
		}
		return properties;
	}

	@Override
	public void setProperties(WireAgentInstance wireAgentInstance, String stubName, StubInstanceId taskInstanceId,
			List<Property> properties, Domain domain, Environment environment) throws ServerSideException {
		// Throws when the environment is locked for the current user, before any status is read.
		domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);

		AgentStatus agentStatus = agentStore.getStatus(wireAgentInstance.getId());
		EngineInstanceStatus status = agentStore.getStatus(wireAgentInstance.getId(),
				wireAgentInstance.getInstanceUUID());

		// When the instance has no engine status the method returns quietly; the not-found
		// exception below is thrown only when a status exists but no task matches.
		if (status != null) {
			List<Task> runningTasks = status.getTasks();
			int stubsAltered = 0;
			for (Task task : runningTasks) {
				// Tasks are matched on the stub instance UUID; every task that matches gets its
				// own SetProperties command holding the given properties.
				if (taskInstanceId.getStubInstanceUUID().equals(task.getTaskInstanceId())) {
					int id = task.getId();

					SetProperties setPropertiesCommand = AgentFactory.eINSTANCE.createSetProperties();
					setPropertiesCommand.setTaskId(id);
					setPropertiesCommand.setTaskId(task.getId());
					for (Property property : properties) {
						setPropertiesCommand.getProperties().add(property);
					}
					// The agent's address is not available here.
					String agentIP = "";
					String message = String.format("Setting response time on stub '%s' on Agent %s (%s)",
							task.getName(), agentIP, status.getName());

					auditService.log(Level.INFO, message, "start", domain, environment);
					String deployedProjectId = getProjectId(agentStatus, wireAgentInstance.getInstanceUUID());
					// When a stub is deployed to be run the status isn't set
					// until the agent poll communicates a positive state
					// (empty
					// project names, make this work), hence we can't set the
					// status to SETTING unless we really know about this
					// stub.
					// In the case where this stub isn't known, its properties
					// just get set and it doesn't make its way onto the
					// dashboard.
					if (deployedProjectId != null) {
						// The dashboard entry is keyed by the engine status's own UUID as the
						// instance id.
						dashboardService.setStubStatus(domain, environment, wireAgentInstance.getId(),
								status.getUuid(), deployedProjectId, taskInstanceId.getStubInstanceUUID(),
								task.getUuid(), task.getGroup(), StubInstanceStatus.SETTING, null);
					}
					// Keyed per instance, built from the wire agent instance.
					agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(wireAgentInstance),
							setPropertiesCommand);

					stubsAltered++;
				}
			}
			if (stubsAltered == 0) {
				throw new ServerSideException("Unable to locate running stub " + stubName
						+ " with task instance id: " + taskInstanceId);

			}
		}

	}

	@Override
	public void stopStubOnAgent(String stubInstanceUuid, String stubName, Domain domain, Environment environment) {
		// The whole stop, including the lock check and the dashboard changes, runs under the
		// domain lock.
		synchronized (domainService.getLockObject()) {
			domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);

			// The dashboard stub instance records which agent and instance run the stub, and these
			// are used to find the engine status.
			StubInstance stubInstance = dashboardService.getStubInstance(domain, environment, stubInstanceUuid);

			if (stubInstance != null) {
				String agentUuid = stubInstance.getAgentId();
				String agentInstanceUuid = stubInstance.getInstanceId();

				AgentStatus agentStatus = agentStore.getStatus(agentUuid);
				EngineInstanceStatus agentInstanceStatus = agentStore.getStatus(agentUuid, agentInstanceUuid);

				int stubsStopped = 0;
				if (agentInstanceStatus != null) {
					// Every task with this stub instance UUID gets a StopTask, and the dashboard
					// shows it as STOPPING.
					List<Task> runningTasks = new ArrayList<Task>(agentInstanceStatus.getTasks());
					for (Task task : runningTasks) {
						if (stubInstanceUuid.equals(task.getTaskInstanceId())) {
							int id = task.getId();

							StopTask stopTask = AgentFactory.eINSTANCE.createStopTask();
							stopTask.setId(id);

							String message = String.format("Stopping stub '%s' on Agent %s (%s)", task.getName(),
									agentStatus.getHost(), agentInstanceStatus.getName());
							auditService.log(Level.INFO, message, "stop", domain, environment);
							agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentUuid,
									agentInstanceUuid), stopTask);
							// The STOPPING status takes the project id and stub UUID from the
							// dashboard's own stub definition, not from the task.
							dashboardService.setStubStatus(domain, environment, agentUuid, agentInstanceUuid,
									stubInstance.getStubDefinition().getUniqueProjectIdentifier(), stubInstanceUuid,
									stubInstance.getStubDefinition().getUuid(), stubInstance.getGroupName(),
									StubInstanceStatus.STOPPING, null);
							stubsStopped++;
						}
					}
				}
				// When no task was found to stop, either because the engine status is missing or
				// because nothing matched, the dashboard entry is cleared instead.
				if (stubsStopped == 0) {
					dashboardService.clearStubInstance(domain, environment, stubName, stubInstanceUuid);
				}
			} else {
				//Attempt to clear it from the dashboard regardless of seemingly not being present - this is "just in case"
				dashboardService.clearStubInstance(domain, environment, stubName, stubInstanceUuid);
			}
		}
	}

	/**
	 * Starts a stub on the agent with the given host, or on a default agent if
	 * no host is given.
	 *
	 * @throws NoAgentAvailableException
	 */
	@Override
	public StubInstanceId startStubOnHost(Domain domain, Environment environment, String agentHost,
			Set<String> selectedAgentTags, List<StubInputTagDetails> inputTags,
			List<Triple<String, BehaviourParameterDetails, String>> behaviourParameters,
			ResponseTimeDetails responseTime, WireStubDefinition stubDefinition, String group, LogLevel logLevel)
			throws ServerSideException {

		// A blank host (null, empty or whitespace) selects a default agent; any other value must
		// equal a running agent's remote address in this domain and environment.
		Agent agent;
		if (StringUtils.isBlank(agentHost)) {
			agent = findDefaultAgent(stubDefinition);
		} else {
			agent = findAgentWithHost(domain, environment, agentHost);
		}

		if (agent == null) {
			throw new NoAgentAvailableException("No agents available");
		}

		// Metadata is looked up by the stub definition's project id; no scenario id is passed on
		// from this entry point.
		ProjectMetadata projectMetadata = repositoryService.getMetadata(domain, stubDefinition.getProjectId());
		StubInstanceId stubInstanceUuid = startStubOnAgent(domain, environment, agent, selectedAgentTags, inputTags,
				behaviourParameters, responseTime, projectMetadata, stubDefinition, group, logLevel, null);

		return stubInstanceUuid;
	}

	@Override
	public StubInstanceId startStubUsingAgentTags(Domain domain, Environment environment,
			Set<String> selectedAgentTags, List<StubInputTagDetails> inputTags,
			List<Triple<String, BehaviourParameterDetails, String>> behaviourParameters,
			ResponseTimeDetails responseTime, WireStubDefinition stubDefinition, String group, LogLevel logLevel,
			ScenarioId scenarioId) throws NoAgentAvailableException, ServerSideException {

		// Tag matching ignores case and needs every requested tag to be present on the agent; an
		// empty tag set matches the first running agent.
		Agent agent = findAgentWithTags(domain, environment, selectedAgentTags);
		if (agent == null) {
			// With no tags requested there is nothing to name in the message, so a generic one is
			// thrown instead.
			if (selectedAgentTags.isEmpty()) {
				throw new NoAgentAvailableException("No agents available");
			}
			throw new NoAgentAvailableException("Could not start stub \"" + stubDefinition.getName()
					+ "\", as no agents are available with attribute(s): "
					+ StringUtils.join(selectedAgentTags, ", "));
		}

		ProjectMetadata projectMetadata = repositoryService.getMetadata(domain, stubDefinition.getProjectId());
		StubInstanceId stubInstanceUuid = startStubOnAgent(domain, environment, agent, selectedAgentTags, inputTags,
				behaviourParameters, responseTime, projectMetadata, stubDefinition, group, logLevel, scenarioId);

		return stubInstanceUuid;
	}

	/**
	 * Starts a stub on an agent. If the agent does not have the latest version
	 * of the stub, we cannot use it as the version is wrong! The only
	 * exception when we can use instances with the wrong project is when _only
	 * our stub_ is running. Then we can kill the old project and restart with
	 * the new one.
	 *
	 * @throws ServerSideException
	 */
	@Override
	public StubInstanceId startStubOnAgent(Domain domain, Environment environment, Agent agent,
			Set<String> selectedAgentTags, List<StubInputTagDetails> inputTags,
			List<Triple<String, BehaviourParameterDetails, String>> behaviourParameters,
			ResponseTimeDetails responseTime, ProjectMetadata project, WireStubDefinition wireStub, String group,
			LogLevel logLevel, ScenarioId scenarioId) throws ServerSideException {
		// Resolves the project metadata to the deploy string used for every instance comparison
		// below; null means the project cannot be found.
		String uniqueProjectId = repositoryService.getUniqueId(project);

		if (uniqueProjectId == null) { // The archive file disappeared.
			throw new ServerSideException("Unable to locate project on disk.");
		}

		StubInstanceId id;
		// Lock order is domain first, then agent store, matching removeAgent and updateStatus; the
		// lock check throws before any instance is chosen.
		synchronized (domainService.getLockObject()) {
			domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);

			synchronized (agentStore.getLockObject()) {

				AgentInstance runningInstance = null;
				boolean pending = false;
				// Returns null, a reusable instance with FALSE, or a pending instance with TRUE.
				Pair<AgentInstance, Boolean> availableInstance = findAvailableInstance(domain, environment, agent,
						uniqueProjectId, wireStub);

				if (availableInstance != null) {
					runningInstance = availableInstance.getFirst();
					pending = availableInstance.getSecond();
				}

				// A new instance is named here and its creation queued; its UUID is null, so
				// isProjectDeployed returns false below and a deploy always follows.
				if (runningInstance == null) {
					String instanceName = createNewInstanceName(agentStore, agent);
					logger.info("No instance found, creating a new one with name: " + instanceName);
					runningInstance = new AgentInstance(instanceName, null, agent);
					createNewEngine(agent.getName(), instanceName);
				}

				// A pending instance already has its deploy queued, so deploying again is skipped
				// and the StartTask follows straight away.
				if (!pending) {
					logger.info("Not a pending instance, deploying if required");
					if (!isProjectDeployed(runningInstance, uniqueProjectId)) {
						// A different project on the instance is closed first; the close is queued
						// before the deploy, under the same agent key.
						if (isAnyProjectDeployed(runningInstance)) {
							logger.info("Wrong project deployed, closing first");
							closeProject(domain, environment, runningInstance, uniqueProjectId);
						}
						// The returned instance carries the new UUID and command key, and the
						// StartTask key below is built from it.
						runningInstance = deployProject(runningInstance, domain, environment, uniqueProjectId,
								project.getProjectDetails());
					} else {
						logger.info("Correct project deployed.");
					}
				}

				// Any exception while building or queueing the start is rethrown wrapped in a
				// RuntimeException.
				try {
					String stubInstanceUuid = UUID.randomUUID().toString();

					// Now the project is deployed, start the task.
					StartTask startTask = AgentFactory.eINSTANCE.createStartTask();
					startTask.setInstanceName(runningInstance.getInstanceName());

					// This is so the agent can identify the correct project
					// when (say) rebooting.
					startTask.setEnvironmentName(environment.getName());

					// The stub definition's UUID names which stub to run, while the task instance
					// id generated above names this particular run of it.
					startTask.setUuid(wireStub.getUuid());

					startTask.setTaskInstanceId(stubInstanceUuid);
					startTask.setGroup(group);
					// Properties are added in a fixed order: response time, input tags, agent
					// tags, log level, then the optional scenario.
					startTask.getBehaviourParameters().addAll(createParameters(behaviourParameters));
					startTask.getProperties().addAll(createProperties(responseTime));
					startTask.getProperties().addAll(createProperties(inputTags));
					startTask.getProperties().addAll(createProperties(selectedAgentTags));
					startTask.getProperties().addAll(createProperties(logLevel));
					startTask.getEvents().addAll(wireFactory.convertEvents(wireStub.getEvents()));
					if (scenarioId != null) {
						Property scenarioIdProperty = AgentFactory.eINSTANCE.createProperty();
						scenarioIdProperty.setType(PropertyType.INTEGER);
						scenarioIdProperty.setName("stub.scenario");
						// Only the scenario's numeric id is sent, as an INTEGER-typed property.
						scenarioIdProperty.setValue(String.valueOf(scenarioId.id));
						startTask.getProperties().add(scenarioIdProperty);
					}
					// For a freshly deployed instance this key includes the UUID generated in
					// deployProject.
					String commandKey = AgentInstructorImpl.buildInstanceKey(runningInstance);

					logger.info("Starting stub: " + wireStub.getName() + " on " + commandKey);

					String message = String.format("Starting stub '%s' on Agent %s (%s)", wireStub.getName(),
							runningInstance.getAgent().getRemoteAddress(), runningInstance.getInstanceName());

					auditService.log(Level.INFO, message, "start", domain, environment);

					agentInstructor.addCommand(commandKey, startTask);

					// Update the dashboard service with pending (i.e
					// deploying) stub.
					dashboardService.setStubStatus(domain, environment, agent.getName(),
							runningInstance.getInstanceUUID(), wireStub.getProjectId(), stubInstanceUuid,
							wireStub.getUuid(), group, StubInstanceStatus.DEPLOYING, scenarioId);

					// The generated stub instance UUID is what stopStubOnAgent, resetMetrics and
					// setProperties later match against task instance ids.
					id = new StubInstanceId(stubInstanceUuid);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return id;

	}

	private Agent convertAgent(WireAgentInstance wireAgentInstance) {
		// Only the id and remote address come from the wire instance; the other constructor
		// arguments are the fixed values shown.
		Agent agent = new Agent(wireAgentInstance.getId(), "0", wireAgentInstance.getRemoteAddress(), null);
		return agent;
	}

	private Collection<Agent> findRunningAgents(Domain domain, Environment environment) {
		// Only agents able to run stubs in this domain and environment are considered, and of
		// those only the ones whose status is OK.
		Collection<Agent> allAgents = agentStore.getAgents(domain, environment, Capabilities.RUN_STUBS);

		Collection<Agent> runningAgents = new LinkedList<Agent>();
		for (Agent agent : allAgents) {
			if (agent.getStatus() == Agent.Status.OK) {
				runningAgents.add(agent);
			}
		}
		return runningAgents;
	}

	private Agent findDefaultAgent(WireStubDefinition stubDefinition) {
		// A new handler is built on each call to reuse its lookup of instances where the stub's
		// project is already deployed.
		GetStubDefinitionsHandler getStubDefinitionsHandler = new GetStubDefinitionsHandler(domainService,
				new DomainDetailsFactory(domainService), dashboardService, agentStore);
		Map<String, WireAgentInstance> deployedInstances = getStubDefinitionsHandler
				.findDeployedInstances(Collections.singletonList(stubDefinition));
		// The lookup result is keyed by project id; an existing deployment is used only if its
		// status is OK.
		WireAgentInstance deployedAgentInstance = deployedInstances.get(stubDefinition.getProjectId());
		if (deployedAgentInstance != null && deployedAgentInstance.getStatus() == WireAgentInstanceStatus.OK) {
			return convertAgent(deployedAgentInstance);
		}
		// Falls back to the first OK agent, with no regard to domain or environment.
		return findDefaultAgent();
	}

	private Agent findDefaultAgent() {
		// Returns the first RUN_STUBS agent whose status is OK in the store's iteration order, or
		// null.
		Collection<Agent> agents = agentStore.getAgents(Capabilities.RUN_STUBS);
		if (agents.isEmpty()) {
			return null;
		}

		for (Agent agent : agents) {
			if (agent.getStatus() == Agent.Status.OK) {
				return agent;
			}
		}
		return null;
	}

	private Agent findAgentWithTags(Domain domain, Environment environment, Set<String> tags) {

		Collection<Agent> agents = findRunningAgents(domain, environment);

		// Both sides are lower-cased, so a request {"Linux"} matches an agent tagged {"linux",
		// "x64"}.
		final Set<String> lowerCaseConditionTags = new HashSet<String>(tags.size());
		for (String attr : tags) {
			lowerCaseConditionTags.add(attr.toLowerCase());
		}

		for (Agent agent : agents) {
			Set<String> storedAgentsTags = agent.getAgentTags();
			final Set<String> lowerCaseStoredAgentTags = new HashSet<String>(storedAgentsTags.size());

			for (String storedTag : storedAgentsTags) {
				lowerCaseStoredAgentTags.add(storedTag.toLowerCase());
			}
			// The first agent holding every requested tag wins; extra tags on the agent do not
			// matter.
			if (lowerCaseStoredAgentTags.containsAll(lowerCaseConditionTags)) {
				return agent;
			}
		}
		return null;
	}

	private Agent findAgentWithHost(Domain domain, Environment environment, String host) {
		Collection<Agent> agents = findRunningAgents(domain, environment);
		for (Agent agent : agents) {
			// A null host matches the first running agent.
			if (host == null || host.equals(agent.getRemoteAddress())) {
				return agent;
			}
		}
		return null;
	}

	@Override
	public boolean isAnyProjectDeployed(AgentInstance agentInstance) {

		// Matches by instance name rather than UUID, so it also works for an instance created in
		// this call whose UUID is still null. The agent must have stored status.
		String agentId = agentInstance.getAgent().getName();
		String instanceName = agentInstance.getInstanceName();

		AgentStatus agentStatus = agentStore.getStatus(agentId);

		for (Instance instance : agentStatus.getInstances()) {
			if (instanceName.equals(instance.getName()) && instance.getDeployedProject() != null) {
				return true;
			}
		}

		return false;
	}

	private List<AgentInstance> getPendingAgentInstance(Agent agent, Domain domain, Environment environment,
			WireStubDefinition wireStub) {

		// With no dashboard for the domain and environment, nothing is visited and an empty list
		// is returned.
		Dashboard dashboard = dashboardService.getDashboard(domain, environment);
		LocateDeployingAgentVisitor visitor = new LocateDeployingAgentVisitor(agent, wireStub.getProjectId());
		if (dashboard != null) {
			visitor.doSwitch(dashboard);
		}

		List<AgentInstance> instances = visitor.getDeployingInstances();

		return instances;
	}

	private void removeStoppingInstances(List<AgentInstance> instances) {
		// Drops each candidate that some dashboard engine of its agent both matches and shows as
		// STOPPING.
		Iterator<AgentInstance> it = instances.iterator();
		while (it.hasNext()) {
			AgentInstance agentInstance = it.next();
			com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agentInstance
					.getAgent().getName());

			if (dashboardAgent != null) {
				List<Engine> engines = dashboardAgent.getEngines();
				for (Engine engine : engines) {
					logger.finest("Engine: " + engine.getDeployedProjectString() + " status = " + engine.getStatus());
					if (engine.getStatus() == EngineStatus.STOPPING && EngineUtils.enginesEqual(engine, agentInstance)) {
						it.remove();
					}
				}
			}
		}
	}

	private void removePendingInstances(List<AgentInstance> instances, List<AgentInstance> pendingInstances) {
		// Relies on List.remove and equals, as in findAvailableInstance.
		for (AgentInstance agentInstance : pendingInstances) {
			instances.remove(agentInstance);
		}
	}

	private void closeProject(Domain domain, Environment environment, AgentInstance ai, String uniqueProjectId) {
		logger.info("Closing project to instance: " + ai);

		// The close command carries the deploy string of the project about to be deployed, not of
		// the one being closed.
		CloseWorkspace closeCommand = AgentFactory.eINSTANCE.createCloseWorkspace();
		closeCommand.setInstanceName(ai.getInstanceName());
		closeCommand.setDeployString(uniqueProjectId);
		String message = String.format("Closing project on Agent %s (%s)", ai.getAgent().getRemoteAddress(),
				ai.getInstanceName());
		auditService.log(Level.INFO, message, "close", domain, environment);
		// Uses the agent-level key, the same as the deploy that follows it.
		agentInstructor.addCommand(AgentInstructorImpl.buildAgentKey(ai), closeCommand);
	}

	public String getProjectId(AgentStatus agentStatus, String instanceUUID) {
		// Returns the deploy string of the instance with this UUID, or null when none matches. A
		// matching instance must have a deployed project, since it is dereferenced without a
		// check.
		EList<Instance> instances = agentStatus.getInstances();
		for (Instance instance : instances) {
			if (instanceUUID.equals(instance.getUuid())) {
				return instance.getDeployedProject().getDeployString();
			}
		}

		return null;
	}

	// Picks the first "instanceN" name not used by the agent or already handed out.
	public static String createNewInstanceName(AgentStore store, Agent agent) {
		// Names the agent already reports are dropped from the pending set, because they are no
		// longer pending. Names still pending stay reserved, so two starts made before the agent
		// reports do not get the same name. Example: reported "instance1" and "instance3" with
		// "instance2" pending gives "instance4", which is then reserved.
		AgentStatus status = store.getStatus(agent.getName());
		List<String> currentInstanceNames;
		if (status != null) {
			currentInstanceNames = status.getInstanceNames();
		} else {
			currentInstanceNames = new ArrayList<String>();
		}

		for (String instanceName : currentInstanceNames) {
			pendingInstanceNames.remove(instanceName);
		}
		String rootInstanceId = "instance";

		int i = 1;
		while (true) {
			// The post-increment makes "instance1" the first candidate.
			String newInstanceId = rootInstanceId + i++;
			if (!currentInstanceNames.contains(newInstanceId) && !pendingInstanceNames.contains(newInstanceId)) {
				pendingInstanceNames.add(newInstanceId);
				return newInstanceId;
			}
		}
	}

	private Map<String, String> convertToMap(EMap<String, String> configurationMetadata) {
		// Copies the EMF map into a plain HashMap for the Agent constructor.
		Map<String, String> map = new HashMap<String, String>();
		for (String key : configurationMetadata.keySet()) {
			String value = configurationMetadata.get(key);
			map.put(key, value);
		}
		return map;
	}

	private Set<String> convertToSet(List<String> agentTags) {
		// Duplicate tags collapse into one entry.
		Set<String> set = new HashSet<String>();
		for (String value : agentTags) {
			set.add(value);
		}
		return set;
	}

	@Override
	public String register(AgentStatus registrationRequest) throws AgentLimitException {
		// A limit of -1 means unlimited. Otherwise, with a limit of 5 and 5 agents already
		// registered, the request is refused; the check runs before the id is looked at, so a
		// request that carries an id is refused too.
		long count = getAgents(Capabilities.ANY).size();
		long max = domainService.getAgentsFromKey();

		if (max != -1) {
			if (count >= max) {
				throw new AgentLimitException(count, max);
			}
		}

		boolean isExistingRegistration = (registrationRequest.getId() == null);
		String agentId;
		if (isExistingRegistration) {
			// Fresh registration from agent, so creates a new id.
			agentId = UUID.randomUUID().toString();
			// The generated id is written back into the request so later calls and the stored
			// status see it.
			registrationRequest.setId(agentId);
		} else {
			agentId = registrationRequest.getId();
		}

		// The HTTP port is stored as a string, and the configuration metadata and tags are
		// converted to plain collections.
		Agent agent = new Agent(agentId, registrationRequest.getHost(), registrationRequest.getDomains(),
				String.valueOf(registrationRequest.getHttpPort()), registrationRequest.getVersion(),
				registrationRequest.getConfigurationLocation(),
				convertToMap(registrationRequest.getConfigurationMetadata()),
				convertToSet(registrationRequest.getAgentTags()));

		long currentTimeMillis = timestampService.currentTimeMillis();
		// A fresh timestamp and OK status keep the health check from marking the agent stale right
		// after registering.
		agent.setLastPollTimestamp(currentTimeMillis);
		agent.setStatus(Agent.Status.OK);

		agentStore.addAgent(agent, registrationRequest);

		// The store may not hold status for the agent; the state is set only when it does.
		AgentStatus status = agentStore.getStatus(agentId);
		if (status != null) {
			status.setAgentState(State.OK);
		}
		// Calls updateStatus only when the store kept the agent. Java monitors are reentrant, so
		// this works when register is itself called from updateStatus under the same locks, and
		// there the agent is found and register is not entered again.
		if (agentStore.getAgent(agentId) != null) {
			updateStatus(agentId, registrationRequest);
		}
		return agentId;
	}

	/**
	 * This method has a lot of functionality associated with it, so is fairly
	 * lengthy...
	 */
	@Override
	public void updateStatus(String id, AgentStatus status) throws AgentLimitException {
		// Reconciles a full agent report. An unknown agent is registered first, and empty
		// capabilities mean all capabilities. The timestamp, health, stored status and dashboard
		// are then refreshed, and the dashboard engines are matched one-to-one to the reported
		// instances. Engines with no reported instance are removed.
		logger.finer("Updating Agent status for agent id: " + id);
		synchronized (domainService.getLockObject()) {
			synchronized (agentStore.getLockObject()) {
				Agent agent = getAgent(id);
				if (agent == null) {
					// The requested id is stamped on the status so register reuses it instead of
					// generating a new one; register can throw AgentLimitException from here.
					status.setId(id);
					String newId = register(status);
					logger.finer("Generated newId: " + newId);
					agent = getAgent(newId);
				}
				List<String> capabilities = status.getCapabilities();
				// The list is changed in place, so the stored status also ends up with every
				// capability.
				if (capabilities.isEmpty()) {
					capabilities.addAll(Capabilities.ALL);
				}

				if (agent == null) {
					// probably because no environments exist for the agent to
					// live in so ignore.
					logger.finer("Skipping agent status update for agent " + id
							+ " as it cannot be created (do any environments exist?)");
				} else {
					long currentTimeMillis = timestampService.currentTimeMillis();
					agent.setLastPollTimestamp(currentTimeMillis);
					// With the timestamp just set, the agent's health becomes OK here.
					updateAgentStatus(agent);
					agentStore.updateStatus(agent.getName(), status);
					dashboardService.updateStatus(status);

					agent.setCapabilities(capabilities);

					// update dashboard agent
					com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(id);

					if (dashboardAgent != null) {
						dashboardAgent.getCapabilities().clear();
						dashboardAgent.getCapabilities().addAll(capabilities);

						// Works on a copy so matched engines can be taken out; whatever remains
						// afterwards is an engine the agent no longer reports.
						List<Engine> engines = new ArrayList<Engine>(dashboardAgent.getEngines());
						for (Instance instance : status.getInstances()) {

							Engine engine = null;

							// Find the existing engine for this instance.
							Iterator<Engine> iterator = engines.iterator();
							while (iterator.hasNext()) {
								Engine tryEngine = iterator.next();
								if (EngineUtils.enginesEqual(tryEngine, instance)) {
									engine = tryEngine;
									// Each engine matches at most one reported instance.
									iterator.remove();
									break;
								}
							}
							// An instance with no dashboard engine gets a new one, attached to the
							// dashboard agent through setAgent.
							if (engine == null) {
								engine = Vie1Factory.eINSTANCE.createEngine();
								engine.setUuid(instance.getUuid());
								engine.setName(instance.getName());
								DeployedProject agentProject = instance.getDeployedProject();
								if (agentProject != null) {
									engine.setDeployedProjectString(agentProject.getDeployString());
								}
								engine.setAgent(dashboardAgent);
							}

							// STOPPING is kept while a project is still reported, and DEPLOYING is
							// kept while none is. So a DEPLOYING engine whose instance now reports
							// a project becomes RUNNING, and a STOPPING engine whose instance
							// reports none becomes EMPTY with its UUID cleared.
							if (instance.getDeployedProject() != null && engine.getStatus() != EngineStatus.STOPPING) {
								engine.setStatus(EngineStatus.RUNNING);
							} else if (instance.getDeployedProject() == null
									&& engine.getStatus() != EngineStatus.DEPLOYING) {
								engine.setStatus(EngineStatus.EMPTY);
								engine.setUuid(null);
							}
						}
						// Engines left unmatched are removed from the dashboard agent and lose
						// their deploy string.
						for (Engine engine : engines) {
							dashboardAgent.getEngines().remove(engine);
							engine.setDeployedProjectString(null);
						}
					}

				}
			}
		}
	}

	@Override
	public void updateStatus(String agentUuid, EngineInstanceStatus status) {
		// The key, of the form agent id slash instance UUID, is built only for logging.
		String key = agentUuid + "/" + status.getUuid();
		logger.finer("Updating status for agent instance " + key);
		AgentStatus currentAgentStatus = agentStore.getStatus(agentUuid);

		// Engine reports that arrive before the agent has registered are dropped.
		if (currentAgentStatus == null) {
			// Events can be received before registration messages...
			// The events will be dropped until an agent has registered.
			logger.finer("Agent has not registered yet");
		} else {
			synchronized (domainService.getLockObject()) {
				synchronized (agentStore.getLockObject()) {
					// The dashboard is updated from the incoming report before the stored engine
					// status is replaced.
					updateDashboardStatus(currentAgentStatus, status);

					EngineInstanceStatus currentStatus = agentStore.getStatus(agentUuid, status.getUuid());

					List<Instance> instances = currentAgentStatus.getInstances();
					for (Instance instance : instances) {
						String instanceName = instance.getName();
						// The instance is matched by name, while the engine status is stored under
						// the report's UUID; the status is created on the first report.
						if (instanceName.equals(status.getName())) {
							if (currentStatus == null) {
								logger.finer("Creating first status for instance");
								// create status for instance
								currentStatus = AgentFactory.eINSTANCE.createEngineInstanceStatus();

								agentStore.updateEngineStatus(agentUuid, status.getUuid(), currentStatus);
							}

							// The task list is replaced as a whole, so tasks the agent no longer
							// reports disappear.
							currentStatus.getTasks().clear();
							currentStatus.getTasks().addAll(status.getTasks());
							break;
						}
					}

					// Receiving an engine report for a matching dashboard engine moves it from
					// DEPLOYING to RUNNING; any other status is left alone.
					com.zaldarex.server.vie.server.model.vie1.Agent agent = agentStore.getDashboardAgent(agentUuid);
					if (agent != null) {
						for (Engine engine : agent.getEngines()) {
							if (EngineUtils.enginesEqual(engine, status)) {
								if (engine.getStatus() == EngineStatus.DEPLOYING) {
									engine.setStatus(EngineStatus.RUNNING);
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	private void updateDashboardStatus(AgentStatus currentAgentStatus, EngineInstanceStatus newAgentInstanceStatus) {
		// Only the first instance that matches the report is used; when it has no deployed
		// project, the dashboard is not updated.
		List<Instance> instances = currentAgentStatus.getInstances();
		for (Instance instance : instances) {
			if (EngineUtils.enginesEqual(instance, newAgentInstanceStatus)) {
				DeployedProject deployedProject = instance.getDeployedProject();
				if (deployedProject != null) {
					String domainString = deployedProject.getDomain();
					String envString = deployedProject.getEnvironment();
					String projectUniqueId = deployedProject.getDeployString();
					String version = deployedProject.getVersion();
					updateDashboardStatus(currentAgentStatus, newAgentInstanceStatus, domainString, envString,
							projectUniqueId, version);
				}
				return;
			}
		}
	}

	private void updateDashboardStatus(AgentStatus currentAgentStatus, EngineInstanceStatus newAgentInstanceStatus,
			String domainString, String envString, String projectUniqueId, String version) {
		// The domain and environment are resolved from the names recorded in the deployed project.
		Domain domain = domainService.getDomain(domainString);
		Environment environment = domainService.getEnvironment(domain, envString);
		dashboardService.updateStatus(domain, environment, currentAgentStatus, newAgentInstanceStatus, projectUniqueId,
				version);
	}

	@Override
	public void setError(String agentUuid, String deployedProjectId) {
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agentUuid);
		if (dashboardAgent != null) {
			List<Engine> engines = dashboardAgent.getEngines();
			for (Engine engine : engines) {
				if (engine.getDeployedProjectString() != null
						&& engine.getDeployedProjectString().equals(deployedProjectId)) {
					engine.setDeployedProjectString(null);
					engine.setStatus(EngineStatus.ERROR);
					engine.setUuid(null);
				}
			}
		}
	}

	@VisibleForTesting
	public void updateAgentStatus(Agent agent) {
		long timeNow = timestampService.currentTimeMillis();
		long warnThreshold = agent.getLastPollTimestamp() + TimeUnit.SECONDS.toMillis(30);
		long disconnectThreshold = agent.getLastPollTimestamp() + TimeUnit.SECONDS.toMillis(60);

		AgentStatus status = agentStore.getStatus(agent.getName());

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

	// need to do switch over the dashboard.
	private class LocateDeployingAgentVisitor extends Vie1Switch<Object> {

		/**
		 * A non-null result that caseProject and caseEngine return, which an EMF-generated switch
		 * takes as handled.
		 */
		private final Object DONE = new Object();
		private final Agent agent;
		private final String projectId;
		private final List<AgentInstance> deployingInstances;
		/**
		 * Set only while caseProject runs, so caseEngine can compare engines with the project
		 * being visited; reset to null afterwards.
		 */
		private Project currentProject;

		public LocateDeployingAgentVisitor(Agent agent, String projectId) {
			this.deployingInstances = new LinkedList<AgentInstance>();
			this.agent = agent;
			this.projectId = projectId;
		}

		public List<AgentInstance> getDeployingInstances() {
			return deployingInstances;
		}

		@Override
		public Object caseDashboard(Dashboard dashboard) {
			// Only projects whose identifier equals the stub's project id are visited.
			List<Project> projects = dashboard.getProjects();
			for (Project project : projects) {
				if (project.getUniqueProjectIdentifier() != null
						&& project.getUniqueProjectIdentifier().equals(projectId)) {
					doSwitch(project);
				}
			}

			return null;
		}

		@Override
		public Object caseProject(Project project) {
			currentProject = project;
			// Engines are gathered from every dashboard agent rather than from the project itself.
			List<Engine> engines = getEnginesForProject(project);
			for (Engine engine : engines) {
				doSwitch(engine);
			}
			currentProject = null;
			return DONE;
		}

		@Override
		public Object caseEngine(Engine engine) {
			// An engine is collected only if it belongs to the target agent, whose dashboard UUID
			// equals the agent name, and is DEPLOYING the current project.
			if (engine.getAgent() != null && engine.getAgent().getUuid() != null
					&& engine.getAgent().getUuid().equals(agent.getName())) {
				if (engine.getStatus() == EngineStatus.DEPLOYING) {
					if (EngineUtils.engineProjectEquals(engine, currentProject)) {
						AgentInstance agentInstance = new AgentInstance(engine.getName(), engine.getUuid(), agent);
						deployingInstances.add(agentInstance);
					}
				}
			}
			return DONE;
		}

		public List<Engine> getEnginesForProject(Project project) {
			// Scans the engines of all agents; the filtering by agent happens later, in
			// caseEngine.
			Collection<com.zaldarex.server.vie.server.model.vie1.Agent> dashboardAgents = agentStore.getDashboardAgents(Capabilities.ANY);
			List<Engine> engines = new LinkedList<Engine>();
			for (com.zaldarex.server.vie.server.model.vie1.Agent agent : dashboardAgents) {
				for (Engine engine : agent.getEngines()) {
					if (EngineUtils.engineProjectEquals(engine, project)) {
						engines.add(engine);
					}
				}
			}
			return engines;
		}

	}
}
