/*
 * Keeps one in-memory dashboard model per environment in a DomainMap and updates it from agent
 * project metadata, status reports and error callbacks, each applied by a dedicated visitor. Each
 * Dashboard object is its own lock, and getOrCreateDashboard locks the map so a dashboard is
 * created only once. An environment derived from a base gets a deep copy of the base dashboard
 * when it is added. Later projects added to the base are replayed onto it through
 * transientEnvironmentsMap. Agent tasks that match no dashboard instance are kept as placeholder
 * instances in orphanedStubInstances until a later report drops them. init must run after
 * construction so the service listens for domain changes and seeds dashboards for derived
 * environments.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.BaseEnvironmentDoesNotExistException;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.EnvironmentCannotBeDeletedException;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainsNeverInUseResponder;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.vie.server.agent.AgentInstructor;
import com.zaldarex.server.vie.server.agent.AgentInstructorImpl;
import com.zaldarex.server.vie.server.agent.AgentResultService;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionReference;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceReference;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Task;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Dashboard services that run within the VIE Server itself. This implementation
 * should not have persistence.
 */
public class InMemoryDashboardService implements DashboardService,
		DomainServiceListener {

	public static final DashboardConsolePrinterVisitor printer
		= new DashboardConsolePrinterVisitor();

	/**
	 * EMF factory singleton used to create empty dashboards, placeholder stub definitions and new
	 * stub instances.
	 */
	private static final Vie1Factory VIE_FACTORY = Vie1Factory.eINSTANCE;

	private static final Logger logger = Logger
			.getLogger(InMemoryDashboardService.class.getName());

	/**
	 * A repository for storing all of the data model, e.g. Dashboards. Each top
	 * level item or domain is a single entry and will keep a check of sub
	 * elements if required, e.g. environment knows application
	 */
	private final DomainMap<Dashboard> landscape;
	/**
	 * Maps a base environment id to the ids of environments derived from it. environmentAdded
	 * fills it, addProject reads it to replay metadata, and environmentDeleted removes entries.
	 * One base can have many derived environments, and a derived one can itself be a base.
	 */
	private final Multimap<EnvironmentId, EnvironmentId> transientEnvironmentsMap;
	private final DomainService domainService;
	private final AgentInstructor agentInstructor;

	/*
	 * Stub instances that are no longer on any dashboard but are still reported
	 * by an agent. When new statuses arrive from the agent they are rehydrated
	 * with enough information to show them, and cleared from the map when they
	 * are finally removed.
	 *
	 * It is called orphanedStubInstances because their UUID no longer corresponds to any
	 * StubInstance on the dashboard, but the UUID is still known about by the agent.
	 * The Agent will send back a status about them, and then they will be removed using
	 * this information.
	 */
	private final Map<String,StubInstance> orphanedStubInstances = new ConcurrentHashMap<>();
	/**
	 * Told of every ERROR status set through setError, and passed to each status update visitor so
	 * they can report changes too.
	 */
	private final AgentResultService agentResultService;
	/**
	 * Turns a stub instance's task into a deployment descriptor for getStubInstanceDetails.
	 */
	private final StubConfigurationConverter stubConfigurationConverter = new StubConfigurationConverter();
	private final TokenService tokenService;


	/**
	 * The landscape is built with AUTO_CREATE_ENVIRONMENTS. The service is not registered as a
	 * domain listener until init is called.
	 */
	public InMemoryDashboardService(final DomainService domainService,
			final AgentInstructor agentInstructor,
			final AgentResultService agentResultService,
			final TokenService tokenService) {
		super();
		landscape = new DomainMap<Dashboard>(domainService, DomainsNeverInUseResponder.INSTANCE,
				DomainMap.Config.AUTO_CREATE_ENVIRONMENTS);
		transientEnvironmentsMap = HashMultimap.create();
		this.domainService = domainService;
		this.agentInstructor = agentInstructor;
		this.agentResultService = agentResultService;
		this.tokenService = tokenService;
	}

	/**
	 * Registers as a listener before scanning, then replays environmentAdded for every existing
	 * environment so each derived one gets a dashboard copied from its base. An environment seen
	 * both by the scan and by a listener event is skipped by the checks in environmentAdded.
	 */
	public void init() {
		domainService.addListener(this);

		final List<Domain> domains = domainService
				.getDomains(SecurityContext.INTERNAL);
		for (final Domain domain : domains) {
			final Set<Environment> environments = domainService
					.getEnvironments(domain);
			for (final Environment environment : environments) {
				environmentAdded(domain, environment);
			}
		}
	}

	public synchronized void addProject(final Domain domain,
			final Environment environment,
			final ProjectMetadata metadata,
			final String uniqueProjectId) {
		// The environment key is the owning domain's numeric id plus the environment name, the
		// same pair used by every other lookup here.
		final EnvironmentId environmentId = new EnvironmentId(domain.getId(), environment.getName());
		addProject(environmentId, metadata, uniqueProjectId);
	}

	/**
	 * Applies the metadata to this environment's dashboard, creating it if needed, then calls
	 * itself for each derived environment. The replay therefore walks whole chains: with base E1,
	 * derived E2 and E3 derived from E2, one call updates three dashboards. The base dashboard's
	 * lock is held while the derived ones are updated, so locks are always taken base first.
	 */
	@Override
	public synchronized void addProject(final EnvironmentId environmentId, final ProjectMetadata metadata,
			final String uniqueProjectId) {
		final Dashboard dashboard = getOrCreateDashboard(environmentId);
		synchronized(dashboard) {
			final DashboardTransformVisitor visitor =
				new DashboardTransformVisitor(uniqueProjectId, dashboard);
			visitor.doSwitch(metadata);

			// An environment with nothing derived from it yields an empty collection, which ends
			// the recursion.
			final Collection<EnvironmentId> transientEnvironments =
				transientEnvironmentsMap.get(environmentId);
			for (final EnvironmentId transientEnvironmentId: transientEnvironments) {
				addProject(transientEnvironmentId, metadata, uniqueProjectId);
			}

		}
	}

	/**
	 * Check and insert run under the landscape lock, so two concurrent callers cannot each create
	 * a dashboard for the same id. A newly created dashboard is empty.
	 */
	private Dashboard getOrCreateDashboard(final EnvironmentId environmentId) {
		synchronized(this.landscape) {
			Dashboard found = landscape.get(environmentId);
			if (found == null) {
				found = VIE_FACTORY.createDashboard();
				landscape.put(environmentId, found);
			}
			return found;
		}
	}

	/**
	 * Returns the live project object from the stored dashboard, not a copy, or null when there is
	 * no dashboard or no project with that identifier.
	 */
	public Project getProject(final Domain domain, final Environment environment,
			final String uniqueProjectId) {
		final Dashboard dashboard = landscape.get(domain, environment);
		return getProject(dashboard, uniqueProjectId);
	}

	@Override
	public Project getProject(final EnvironmentId environmentId, final String uniqueProjectId) {
		final Dashboard dashboard = landscape.get(environmentId);
		return getProject(dashboard, uniqueProjectId);
	}

	/**
	 * Linear scan under the dashboard lock. The first project whose unique identifier equals the
	 * given one wins, and a null dashboard gives null.
	 */
	private Project getProject(final Dashboard dashboard,
			final String uniqueProjectId) {
		if (dashboard != null) {
			synchronized (dashboard) {
				for (final Project project : dashboard.getProjects()) {
					if (project.getUniqueProjectIdentifier().equals(uniqueProjectId)) {
						return project;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Works in two passes. First the dashboard for the domain and environment, if any, takes the
	 * status through a DashboardStatusUpdateVisitor, which hands back the tasks it could not
	 * place. With no dashboard, every task counts as unplaced. Then each unplaced task refreshes
	 * an existing orphan, or becomes a new placeholder orphan when it carries both a stub uuid and
	 * an instance id. Last, orphans are checked against this report for removal.
	 */
	@Override
	public void updateStatus(final Domain domain, final Environment environment,
			final AgentStatus agentStatus,
			final EngineInstanceStatus status,
			final String projectUniqueId,
			final String version) {
		List<Task> unprocessedTasks;
		Dashboard dashboard = null;

		// Figure out which dashboard (if any) we have for this status.
		if (domain != null && environment != null) {
			try {
				dashboard = landscape.get(domain, environment);
			} catch (final DomainOrEnvironmentNotFoundException ex) {
				// Swallow exception, and flow to the case where dashboard == null.
			}
		}

		// Update the dashboard, if present.
		if (dashboard == null) {
			// No dashboard, so nowhere to put the information.

			final String message = String.format(
					"Status received for domain: %s and env: %s but no dashboard found.",
					domain == null ? "null" : domain.getName(), environment == null ? "null" : environment.getName());
			logger.info(message);

			// Locking all tasks here ensures that we wont lose any tasks when no dashboard is found.
			final List<Task> statusTasks = status.getTasks();
			synchronized(statusTasks) {
				// The copy is what the orphan pass iterates, so later changes to the status's own
				// task list do not affect this call.
				unprocessedTasks = new ArrayList<>(statusTasks);
			}

		} else {
			// Have a dashboard, so update it accordingly. Tasks the dashboard could not
			// process are handled through orphanedStubInstances below.
			synchronized (dashboard) {
				final DashboardStatusUpdateVisitor visitor =
						new DashboardStatusUpdateVisitor(domain.getId(), environment.getName(), dashboard,
								agentStatus, status, projectUniqueId, version, agentResultService, tokenService);
				visitor.doSwitch(dashboard);
				// Only tasks the visitor could not attach to an instance on the dashboard reach
				// the orphan handling below.
				unprocessedTasks = visitor.getUnprocessedTasks();
			}
		}

		// This updater has no dashboard. It only refreshes, creates and removes the orphaned
		// instances kept in orphanedStubInstances, using the same agent status, project and
		// version as the dashboard pass above. A null domain gives the id -1, which no domain has.
		final DashboardStatusUpdateVisitor statusUpdater =
				new DashboardStatusUpdateVisitor(domain == null ? -1L : domain.getId(),
						environment == null ? null : environment.getName(), null,
						agentStatus, status, projectUniqueId, version, agentResultService, tokenService);

		// Every unplaced task is recorded here, even those with a null id; a HashMap allows one
		// null key, and a later task with the same id replaces an earlier one. This map is what
		// decides which orphans are still reported.
		final Map<String,Task> tasksByInstanceId = new HashMap<>();
		for(final Task task : unprocessedTasks) {
			final String instanceId = task.getTaskInstanceId();
			final String tasksStubDefinitionUuid = task.getUuid();

			tasksByInstanceId.put(instanceId, task);

			// Looking up an existing orphan first means a repeated report refreshes it instead of
			// creating a duplicate entry.
			if (instanceId != null) {
				final StubInstance stubInstance = orphanedStubInstances.get(instanceId);
				if (stubInstance != null) {
					synchronized(stubInstance) {
						statusUpdater.updateStubInstance(stubInstance, task);
					}
					continue;
				}
			}

			// A task missing either its stub uuid or its instance id is neither refreshed nor
			// tracked; it only appears in tasksByInstanceId.
			if (tasksStubDefinitionUuid != null && instanceId != null) {
				// The placeholder definition is built from the task's name and uuid plus this
				// call's project id and version. It belongs to no project on any dashboard.
				final StubDefinition definition = Vie1Factory.eINSTANCE.createStubDefinition();
				definition.setName(task.getName());
				definition.setUuid(tasksStubDefinitionUuid);
				definition.setUniqueProjectIdentifier(projectUniqueId);
				definition.setVersion(version);

				final StubInstance instance = statusUpdater.createStubInstance(definition, task);

				// TaskInstanceId map to instance id, not stub instance id, and on
				// the domain model, instance id is equal to stubInstanceUUID. So
				// key is instance, but the value is stub instance.
				orphanedStubInstances.put(instanceId, instance);
			}
		}

		// The live values view of the concurrent map is passed, so any removal the visitor makes
		// through it also removes the entry from orphanedStubInstances.
		statusUpdater.removeStoppedStubInstances(tasksByInstanceId, orphanedStubInstances.values());

	}

	/**
	 * Applies the agent status to every dashboard in the landscape, locking one dashboard at a
	 * time. Orphaned instances are not touched by this overload.
	 */
	@Override
	public void updateStatus(final AgentStatus status) {

		for(final Iterator<Dashboard> dashboards =  landscape.values().iterator();
				dashboards.hasNext(); ) {
			final Dashboard dashboard = dashboards.next();
			if (dashboard != null) {
				synchronized(dashboard) {
					final DashboardAgentStatusRemovalVisitor visitor =
							new DashboardAgentStatusRemovalVisitor(status, tokenService);
					visitor.doSwitch(dashboard);
				}
			}

		}
	}

	/**
	 * A missing dashboard yields a fresh empty one rather than null. A stored one is deep-copied
	 * under its lock, so callers never see a half-applied update and their changes never reach the
	 * stored model.
	 */
	@Override
	public Dashboard getDashboard(final Domain domain, final Environment environment) {
		final Dashboard dashboard = landscape.get(domain, environment);
		if (dashboard == null) {
			return VIE_FACTORY.createDashboard();
		} else {
			synchronized(dashboard) {
				return EcoreUtil.copy(dashboard);
			}
		}
	}

	/**
	 * Unlike the overload above, this returns null when the id is null or when the domain service
	 * knows no such domain or environment.
	 */
	@Override
	public Dashboard getDashboard(final EnvironmentId environmentId) {
		if (environmentId == null) {
			return null;
		}

		final Domain domain = domainService.getDomain(environmentId.domainId);
		final Environment environment = domainService.getEnvironment(environmentId);

		Dashboard dashboard = null;
		if (domain != null && environment != null) {
			dashboard = getDashboard(domain, environment);
		}

		return dashboard;
	}

	/**
	 * Under the dashboard lock, marks ERROR on instances of the given project whose agent id
	 * matches, further filtered by instance id when instanceUUID is non-null. For example, with
	 * instanceUUID null and agent A owning three instances across two definitions, all three
	 * become ERROR and the result service gets three updates. agentUuid must be non-null because
	 * equals is called on it.
	 */
	@Override
	public void setError(final String domainName, final String environmentName,
			final String agentUuid,
			final String deployedProjectId,
			final String instanceUUID,
			final String errorMessage) {

		final Domain domain =  domainService.getDomain(domainName);
		final Environment environment = domainService
				.getEnvironment(domain, environmentName);
		final Dashboard dashboard = landscape.get(domain, environment);

		if (dashboard != null) {
			synchronized (dashboard) {
				final Project project =
					getProject(dashboard, deployedProjectId);
				if (project != null) {
					final List<StubDefinition> defs =
						project.getStubDefinitions();
					for (final StubDefinition stubDefinition : defs) {
						final List<StubInstance> instances = stubDefinition.getInstances();
						for (final StubInstance stubInstance : instances) {
							boolean sameInstance = true;
							if (instanceUUID != null) {
								// Filter by engine process id if needed
								if (!instanceUUID.equals(stubInstance.getInstanceId())) {
									sameInstance = false;
								}
							}

							if (agentUuid.equals(stubInstance.getAgentId())) {
								if (sameInstance) {
									stubInstance.setStatus(StubInstanceStatus.ERROR);
									stubInstance.setErrorMessage(errorMessage);

									// The result service is keyed by the stub instance UUID, not
									// by the engine instance id used for filtering above.
									agentResultService.updateStub(
											new EnvironmentId( domain.getId(), environmentName),
											stubInstance.getStubInstanceUUID(), StubInstanceStatus.ERROR);
								}
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Searches every project on the dashboard and compares the given id with each instance's stub
	 * instance UUID. Every match is set to ERROR and reported, not just the first.
	 */
	@Override
	public void setError(final String domainName, final String environmentName, final String taskInstanceId,
			final String errorMessage) {

		final Domain domain =  domainService.getDomain(domainName);
		final Environment environment = domainService
				.getEnvironment(domain, environmentName);
		final Dashboard dashboard = landscape.get(domain, environment);

		if (dashboard != null) {
			synchronized (dashboard) {
				final List<Project> projects =
					dashboard.getProjects();
				for (final Project project : projects) {
					final List<StubDefinition> defs =
						project.getStubDefinitions();
					for (final StubDefinition stubDefinition : defs) {
						final List<StubInstance> instances = stubDefinition.getInstances();
						for (final StubInstance stubInstance : instances) {
							if (stubInstance.getStubInstanceUUID().equals(taskInstanceId)) {
								stubInstance.setStatus(StubInstanceStatus.ERROR);
								stubInstance.setErrorMessage(errorMessage);
								agentResultService.updateStub(
										new EnvironmentId( domain.getId(), environmentName),
										taskInstanceId, StubInstanceStatus.ERROR);
							}
						}
					}
				}

			}

		}
	}

	/**
	 * Under the dashboard lock, finds the definition by project and stub uuid. If an instance with
	 * the same stub instance uuid exists, only its status changes and the method returns.
	 * Otherwise a new instance is built with the given agent, group, project, ids and status and
	 * linked to the definition through setStubDefinition. Nothing happens when the dashboard or
	 * definition is missing.
	 */
	@Override
	public void setStubStatus(
			final Domain domain,
			final Environment environment,
			final String agentId,
			final String agentInstanceUUID,
			final String deployedProjectString,
			final String stubInstanceUuid,
			final String stubUUID,
			final String groupName,
			final StubInstanceStatus status, final ScenarioId scenarioId) {
		final Dashboard dashboard = landscape.get(domain, environment);
		if (dashboard != null) {
			synchronized (dashboard) {
				final StubDefinition stubDefinition = getStubDefinition(dashboard, deployedProjectString, stubUUID);
				if (stubDefinition != null) {
					final List<StubInstance> instances = stubDefinition
							.getInstances();
					for (final StubInstance stubInstance : instances) {
						if (stubInstance.getStubInstanceUUID().equals(stubInstanceUuid)) {
							stubInstance.setStatus(status);
							return;
						}
					}
					final StubInstance instance = VIE_FACTORY
							.createStubInstance();
					instance.setAgentId(agentId);
					instance.setGroupName(groupName);
					instance.setStubDefinition(stubDefinition);
					instance.setUniqueProjectString(deployedProjectString);
					instance.setStubInstanceUUID(stubInstanceUuid);
					instance.setStatus(status);
					instance.setInstanceId(agentInstanceUUID);

					// The scenario is matched by its numeric id against the dashboard's scenarios,
					// and the first match is used. A null scenarioId or no match leaves the
					// instance without a scenario.
					if(scenarioId != null ) {
						final List<Scenario> scenarios = dashboard.getScenarios();
						for (final Scenario scenario : scenarios) {
							if(scenario.getId() == scenarioId.id ) {
								instance.setScenario(scenario);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves against the deep copy returned by getDashboard, so the definition returned is
	 * detached from the stored dashboard.
	 */
	@Override
	public StubDefinition getStubDefinition(final Domain domain,
			final Environment environment,
			final String uniqueProjectId,
			final String uuid) {
		final Dashboard dashboard = getDashboard(domain, environment);
		if (dashboard == null) {
			return null;
		}
		return getStubDefinition(dashboard, uniqueProjectId, uuid);
	}

	@Override
	public StubDefinitionReference getStubDefinitionReference(
			final EnvironmentId environmentId, final String uniqueProjectIdentifier,
			final String stubDefinitionUuid) {

		// This overload can return null. A null dashboard makes getProject return null, so the
		// lookup below yields null rather than failing.
		final Dashboard dashboard = getDashboard(environmentId);
		final StubDefinition stubDefinition = getStubDefinition(dashboard, uniqueProjectIdentifier, stubDefinitionUuid);
		if (stubDefinition == null) {
			return null;
		}

		final EnvironmentReference environmentRef = domainService
				.getEnvironmentReference(environmentId);
		// Name and version come from the definition found; the project id is echoed from the
		// argument.
		return new StubDefinitionReference(environmentRef, uniqueProjectIdentifier,
				stubDefinition.getUuid(), stubDefinition.getName(), stubDefinition
						.getVersion());
	}

	@Override
	public StubDefinitionReference getStubDefinitionReference(final StubDefinitionId stubId) {
		if (stubId == null) {
			return null;
		}

		// Unpacks the id's environment, project and uuid into the three-argument overload.
		return getStubDefinitionReference(stubId.environmentId, stubId.projectId, stubId.uuid);
	}

	/**
	 * Callers must hold the dashboard lock when the dashboard is live; only the project scan locks
	 * it itself. If several definitions share the uuid, the last one wins because the loop does
	 * not stop early.
	 */
	private StubDefinition getStubDefinition(
			final Dashboard dashboard,
			final String deployedProjectString,
			final String stubUUID) {
		StubDefinition foundStubDefinition = null;
		final Project project = getProject(dashboard, deployedProjectString);
		if ( project != null && project.getUniqueProjectIdentifier().equals(deployedProjectString) ) {
			final List<StubDefinition> defs = project.getStubDefinitions();
			for (final StubDefinition stubDefinition : defs) {
				if (stubDefinition.getUuid().equals(stubUUID)) {
					foundStubDefinition = stubDefinition;
				}
			}
		}
		return foundStubDefinition;
	}

	/**
	 * The environment lock check runs first and may throw before anything changes. For each
	 * instance with the given stub instance uuid, the agent instructor drops its stub commands,
	 * keyed by agent plus instance id, and the agent's commands for its project. The instance is
	 * then unlinked from its scenario and removed through the iterator, which is the only safe way
	 * to remove while looping.
	 */
	@Override
	public void clearStubInstance(final Domain domain, final Environment environment, final String stubInstanceUuid) {
		domainService
			.checkCurrentUserEnvironmentLockStatusAndThrowException(domain,
					environment);
		final Dashboard dashboard = landscape.get(domain, environment);
		if (dashboard != null) {
			synchronized (dashboard) {
				final List<Project> projects =
					dashboard.getProjects();
				for (final Project project : projects) {
					final List<StubDefinition> defs =
						project.getStubDefinitions();
					for (final StubDefinition stubDefinition : defs) {
						final List<StubInstance> instances = stubDefinition.getInstances();
						for (final Iterator<StubInstance> it = instances.iterator();
								it.hasNext(); ) {
							final StubInstance stubInstance = it.next();
							if (stubInstance.getStubInstanceUUID().equals(stubInstanceUuid)) {
								final String agentId = stubInstance.getAgentId();
								final String instanceId = stubInstance.getInstanceId();
								final String instanceKey = AgentInstructorImpl.buildInstanceKey(
										agentId, instanceId);
								agentInstructor.removeStubCommands(Collections.singletonList(
										instanceKey), stubDefinition.getUuid());
								agentInstructor.removeProjectCommands(Collections.singletonList(
										agentId), stubInstance.getUniqueProjectString());
								// Check if scenario needs updating or not
								// before clearing scenario of instance
								final Scenario oldScenario = stubInstance.getScenario();
								stubInstance.setScenario(null);
								it.remove();
								if(oldScenario != null) {
									// updateScenarioStatus locks this same dashboard again; Java
									// monitors are reentrant, so the nested lock does not block
									// this thread.
									updateScenarioStatus(new EnvironmentId(domain.getId(), environment.getName()));
								}
							}
						}
					}
				}
			}
		}
	}

	@VisibleForTesting
	Dashboard getDashboardWithoutCopy(final Domain domain, final Environment environment) {
		return landscape.get(domain, environment);
	}

	@VisibleForTesting
	Dashboard getDashboardWithoutCopy(final EnvironmentId environmentId) {
		return landscape.get(environmentId);
	}

	@Override
	public StubInstance getStubInstance(final Domain domain, final Environment environment,
			final String stubInstanceUuid) {
		final Iterator<Dashboard> dashboards;
		// The wildcards are matched by identity. Either one on its own makes the search cover
		// every dashboard in the landscape.
		if (domain == DomainLandscape.DOMAIN_WILDCARD || environment == DomainLandscape.ENVIRONMENT_WILDCARD) {
			dashboards = landscape.values().iterator();
		} else {
			final Dashboard dashboard = landscape.get(domain, environment);
			// A missing dashboard becomes a one-element list holding null, which the helper skips,
			// leaving only the orphan lookup.
			dashboards = Arrays.asList(dashboard).iterator();
		}
		return getStubInstance(dashboards, stubInstanceUuid);
	}

	/**
	 * Stops at the first dashboard whose visitor finds the uuid, and returns the live instance. If
	 * none matches, orphanedStubInstances is checked, whose keys are task instance ids that equal
	 * the stub instance uuid in this model.
	 */
	private StubInstance getStubInstance(final Iterator<Dashboard> dashboards,
			final String stubInstanceUuid) {
		StubInstance instance = null;

		while (instance == null && dashboards.hasNext()) {
			final Dashboard dashboard = dashboards.next();

			if (dashboard != null) {
				synchronized (dashboard) {
					final LocateStubInstanceVisitor visitor =
							new LocateStubInstanceVisitor(stubInstanceUuid);
					instance = visitor.doSwitch(dashboard);
				}
			}
		}

		if (instance == null) {
			instance = orphanedStubInstances.get(stubInstanceUuid);
		}

		return instance;
	}

	@Override
	public StubInstance getStubInstance(final Domain domain, final Environment environment,
			final StubInstanceId stubInstanceUuid) {
		// Delegates by the uuid inside the id, so stubInstanceUuid must be non-null.
		return getStubInstance(domain, environment, stubInstanceUuid.uuid);
	}

	/**
	 * A null environment throws, while a missing dashboard, id, instance or task reference each
	 * give null. An orphan can be found here too, and its definition is then the placeholder built
	 * in updateStatus.
	 */
	@Override
	public StubInstanceDetails getStubInstanceDetails(final EnvironmentId environmentId,
			final StubInstanceId stubInstanceId) {

		if (environmentId == null) {
			throw new EnvironmentNotFoundException(environmentId);
		}

		final Dashboard dashboard = landscape.get(environmentId);
		if (dashboard == null) {
			return null;
		}

		if (stubInstanceId == null) {
			return null;
		}

		final StubInstance stubInstance = getStubInstance(Iterators.singletonIterator(dashboard),
				stubInstanceId.uuid);
		if (stubInstance == null) {
			return null;
		}

		final StubDefinition stubDefinition = stubInstance.getStubDefinition();
		// The definition id pairs the requested environment with the definition's own project
		// identifier and uuid.
		final StubDefinitionId stubDefinitionId = new StubDefinitionId(environmentId,
				stubDefinition.getUniqueProjectIdentifier(), stubDefinition.getUuid());

		final Task task = stubInstance.getTaskReference();
		if (task == null) {
			return null;
		}

		final StubDeploymentDescriptor deployment = stubConfigurationConverter.convert(stubDefinitionId,
				task);

		return new StubInstanceDetails(stubInstanceId, deployment);
	}

	/**
	 * Runs under the domain service's lock, and a null id is rejected before any change. The
	 * delete visitor removes the project from every environment's dashboard in the domain. A
	 * dashboard left with no projects triggers an attempt to delete its environment; a refusal is
	 * logged at FINE and ignored.
	 */
	@Override
	public void deleteProject(final Domain domain, final String projectId) {
		synchronized(domainService.getLockObject()) {
			if(projectId == null) {
				logger.severe("null project Id supplied, cannot delete projects");
				throw new IllegalStateException("Cannot delete with a null project id");
			}

			final Set<Environment> envs = domainService.getEnvironments(domain);
			for(final Environment environment : envs) {
				final Dashboard dashboard = landscape.get(domain, environment);
				if (dashboard != null) {
					synchronized(dashboard) {
						final DashBoardDeleteVisitor visitor = new DashBoardDeleteVisitor(projectId);
						visitor.doSwitch(dashboard);

						if(dashboard.getProjects().isEmpty()) {
							// Last project gone, so try to delete the environment too
							try {
								domainService.deleteEnvironment(domain, environment, null);
							} catch (final EnvironmentCannotBeDeletedException e) {
								logger.log(Level.FINE,
										"Could not delete environment when last project was deleted",
										e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces by numeric id. The old scenario is removed and its stub instances are moved onto
	 * the new one, which is appended at the end, so a replaced scenario changes position. Nothing
	 * happens when the environment has no dashboard.
	 */
	@Override
	public void addOrReplaceScenario(final EnvironmentId envId, final Scenario scenario) {
		final Domain domain =  domainService.getDomain(envId.domainId);
		final Environment environment = domainService.getEnvironment(envId);
		final Dashboard dashboard = landscape.get(domain, environment);
		if (dashboard != null) {
			synchronized (dashboard) {
				List<StubInstance> existingStubInstances = null;

				final List<Scenario> scenarios = dashboard.getScenarios();
				for (final Iterator<Scenario> it = scenarios.iterator(); it.hasNext(); ) {
					final Scenario existing = it.next();
					if (existing.getId() == scenario.getId()) {
						// If scenario already exists then remove it for replace
						existingStubInstances = existing.getStubInstances();
						it.remove();
						break;
					}
				}

				scenarios.add(scenario);

				if (existingStubInstances != null) {
					scenario.getStubInstances().addAll(existingStubInstances);
				}
			}
		}
	}

	/**
	 * Goes through getDashboard, so the scenario returned belongs to a deep copy and edits to it
	 * are not stored. It is null when the environment is unknown or no scenario has the id.
	 */
	@Override
	public Scenario getScenario(final ScenarioId scenarioId) {
		final EnvironmentId environmentId = scenarioId.environmentId;
		final Dashboard dashboard = getDashboard(environmentId);
		if(dashboard != null) {
			return getScenario(scenarioId, dashboard);
		}
		return null;
	}

	public DeletionReadinessMonitor prepareEnvironmentForDeletion(final EnvironmentId environmentId) {
		// Nothing to prepare; always ready.
		return DeletionReadinessMonitor.ALWAYS_READY;
	}

	/**
	 * Does no locking of its own. deleteScenario calls it under the dashboard lock, and the public
	 * getScenario passes a private copy.
	 */
	private Scenario getScenario(final ScenarioId scenarioId,
			final Dashboard dashboard) {
		final List<Scenario> scenarios = dashboard.getScenarios();
		for (final Scenario scenario : scenarios) {
			if(scenario.getId() == scenarioId.id) {
				return scenario;
			}
		}
		return null;
	}

	/**
	 * The visitor gets no agent status, task, project or version because only its scenario
	 * recompute is used. The environment must exist and have a dashboard, since both the visitor
	 * and the lock use it directly.
	 */
	@Override
	public void updateScenarioStatus(final EnvironmentId environmentId) {
		final Domain domain =  domainService.getDomain(environmentId.domainId);
		final Environment environment = domainService.getEnvironment(environmentId);
		final Dashboard dashboard = landscape.get(domain, environment);
		final DashboardStatusUpdateVisitor visitor =
				new DashboardStatusUpdateVisitor(domain.getId(), environment.getName(), dashboard,
						null, null, null, null, agentResultService,
						tokenService);
		synchronized (dashboard) {
			visitor.updateScenarioStatus(dashboard);
		}
	}

	/**
	 * Returns quietly when the id, its environment or the dashboard is missing. Otherwise the
	 * scenario is detached by clearing its dashboard and emptied of stub instances and
	 * configurations.
	 */
	@Override
	public void deleteScenario(final ScenarioId scenarioId) {
		if(scenarioId == null) { return; }
		final EnvironmentId environmentId = scenarioId.environmentId;
		if (environmentId == null) { return; }
		final Dashboard dashboard = landscape.get(environmentId);
		if (dashboard == null) { return; }
		synchronized (dashboard) {
			final Scenario scenario = getScenario(scenarioId, dashboard);
			if(scenario != null) {
				scenario.setDashboard(null);
				scenario.getStubInstances().clear();
				scenario.getStubConfigurations().clear();
			}
		}
	}

	/**
	 * Only environments with a base get a dashboard here; others get one on their first
	 * addProject. The derived dashboard is a deep copy of the base at this moment, registered so
	 * later base projects are replayed onto it. For example, base E1 holding P1 gets derived E2:
	 * E2 starts with P1, and a later P2 added to E1 reaches E2 through addProject. A base that
	 * does not exist throws.
	 */
	public void environmentAdded(final Domain domain, final Environment env) {
		final EnvironmentId environmentId = new EnvironmentId(domain.getId(),
				env.getName());
		final EnvironmentReference environmentReference = domainService.getEnvironmentReference(environmentId);

		final boolean alreadyProcessed = landscape.get(environmentId) != null;
		if(alreadyProcessed) {
			return;
		}

		if (environmentReference.baseEnvironment == null) {
			return;
		}

		final EnvironmentId baseEnvironmentId = environmentReference.baseEnvironment.getLogicalIdentifier();
		final Environment baseEnvironment = domainService.getEnvironment(baseEnvironmentId);
		if (baseEnvironment == null) {
			throw new BaseEnvironmentDoesNotExistException(environmentId,
					environmentReference.baseEnvironment.name);
		}

		final Dashboard baseDashboard = getOrCreateDashboard(baseEnvironmentId);
		synchronized(baseDashboard) {
			// Rechecked under the base dashboard lock so two concurrent additions cannot both copy
			// and register the same environment.
			if (landscape.get(environmentId) == null) {
				final Dashboard dashboard = EcoreUtil.copy(baseDashboard);
				landscape.put(environmentId, dashboard);
				transientEnvironmentsMap.put(baseEnvironmentId, environmentId);
			}
		}
	}

	/**
	 * Only the base-to-derived link is removed, and the dashboard itself stays in the landscape.
	 * The removal holds the same monitor as addProject, so it cannot happen while a replay is
	 * walking the derived list. A link that is not found is logged along with the whole map.
	 */
	public void environmentDeleted(final Domain domain, final Environment env) {
		if (env.getBaseEnvironmentName() == null) {
			return;
		}

		final EnvironmentId baseEnvId = new EnvironmentId(domain.getId(),
				env.getBaseEnvironmentName());
		final EnvironmentId deletedEnvId = new EnvironmentId(domain.getId(),
				env.getName());

		synchronized (this) {
			final boolean removed = transientEnvironmentsMap.remove(baseEnvId, deletedEnvId);
			if (!removed) {
				logger.warning(MessageFormat.format(
						"Cannot clean up environment {0} from base environment map: {1}",
						env.getName(), transientEnvironmentsMap));
			}
		}
	}


	public void domainAdded(final Domain domain) {
		// No-op
	}

	public void domainDeleted(final Domain domain) {
		// No-op
	}

	public void onLockChanged(Domain domain, Environment env) {}

	/**
	 * This service never reports a domain as in use, so it never blocks a domain's deletion.
	 */
	public DomainInUseResponse isDomainInUse(final Domain domain) {
		return DomainNotInUseResponse.INSTANCE;
	}

	/**
	 * Works on the live dashboard under its lock and converts every stub instance collected from
	 * it. A missing dashboard gives an empty list, and orphaned instances are not included.
	 */
	@Override
	public Collection<StubInstanceReference> getStubInstanceReferences(
			final EnvironmentId environmentId) {
		final Dashboard dashboard = getDashboardWithoutCopy(environmentId);
		if (dashboard == null) {
			return Collections.emptyList();
		}

		final Collection<StubInstanceReference> ret = new ArrayList<>();
		synchronized (dashboard) {
			final Collection<StubInstance> instances =
					new StubInstanceCollector().doSwitch(dashboard);
			for(final StubInstance instance : instances) {
				ret.add(StubConfigurationConverter.convert(instance,
						domainService.getEnvironmentReference(environmentId)));
			}
		}
		return ret;
	}

}
