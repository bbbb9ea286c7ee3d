package com.zaldarex.server.vie.server.agent.engine.selection;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.agent.AgentStore;
import com.zaldarex.server.vie.server.agent.engine.EngineService;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Picks an engine instance on an agent to run a project. It prefers an engine already deploying
 * the same project, then an existing available instance. A new engine is created only when neither
 * exists.
 */
public class EngineSelection {
	private static final Logger logger = Logger.getLogger(EngineSelection.class.getName());

	private final AgentStore agentStore;
	private final EngineService agentService;
	private final DomainService domainService;
	private final RepositoryService repositoryService;
	private final FilterEnginesByState filterEnginesByProjectAndState = new FilterEnginesByState();

	public EngineSelection(final AgentStore agentStore, final EngineService agentService,
			final DomainService domainService, final RepositoryService repositoryService) {
		this.agentStore = agentStore;
		this.agentService = agentService;
		this.domainService = domainService;
		this.repositoryService = repositoryService;
	}

	/**
	 * Returns an instance that has the requested project deployed or being deployed. If the wrong
	 * project is deployed, it is closed before the requested one is deployed.
	 */
	public AgentInstance findOrCreateInstance(final Domain domain, final Environment environment, final Agent agent,
			final String uniqueProjectId, final EngineCriteria engineCriteria) throws ServerSideException {
		AgentInstance runningInstance = null;
		boolean pending = false;

		EnvironmentId environmentId = new EnvironmentId(domain.getId(), environment.getName());

		Pair<AgentInstance, Boolean> availableInstance = findAvailableInstance(environmentId, agent, uniqueProjectId,
				engineCriteria.isDedicated());
		if (availableInstance != null) {
			runningInstance = availableInstance.getFirst();
			pending = availableInstance.getSecond();
			logger.info("Running instance found: " + runningInstance.getInstanceUUID() + " pending: " + pending);
		}

		if (runningInstance == null) {
			// create a new Engine
			String instanceName = agentService.createNewEngine(agent.getId());
			logger.info("No instance found, created a new one with name: " + instanceName);
			// The new instance has no UUID yet, so getDeployedProject returns null for it and
			// isAnyProjectDeployed matches it by name.
			runningInstance = new AgentInstance(instanceName, null, agent);
		}

		// A pending instance is returned as found, because its engine is already deploying this
		// project.
		if (!pending) {
			// TODO check for matching dp only (ie check file serial num)?
			// if agent instance deployed project is not pointing to the correct project then deploy
			DeployedProject deployedProject = getDeployedProject(runningInstance);
			if (!EngineUtils.canReuseProject(deployedProject, uniqueProjectId, environmentId,
					engineCriteria.isDedicated(), domainService)) {
				logger.info("Not a pending instance, deploying if required");
				// check if any project has been deployed to
				// this instance (note: at this point we know
				// that a stale project handle has been
				// found
				// or we have a matchless agent instance)
				if (isAnyProjectDeployed(runningInstance)) {
					logger.info("Wrong project deployed, closing first");
					// the found agent instance has the wrong
					// project deployed, close it
					agentService.closeProject(domain, environment, runningInstance, uniqueProjectId);

				}

				// retrieve the current project metadata for the specified
				// unique project id.
				ProjectMetadata projectMetadata = repositoryService.getMetadata(domain, uniqueProjectId);

				// The returned instance replaces the one passed in, so the caller gets whatever
				// deployProject produced.
				runningInstance = agentService.deployProject(runningInstance, domain, environment, uniqueProjectId,
						projectMetadata.getProjectDetails(), engineCriteria);
			} else {
				logger.info("Correct project deployed.");
			}
		}

		return runningInstance;
	}

	/**
	 * Returns the chosen instance paired with whether it is pending. Returns null when the
	 * environment id is null or nothing is usable. A pending instance is always chosen over an
	 * available one.
	 */
	Pair<AgentInstance, Boolean> findAvailableInstance(final EnvironmentId envId, final Agent agent,
			final String uniqueProjectId, final boolean dedicatedInstanceRequired) {
		if (envId == null) {
			return null;
		}
		List<AgentInstance> instances = getInstances(agent, uniqueProjectId, envId, false, dedicatedInstanceRequired);
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agent.getId());
		// This call also removes unusable instances from the instances list itself. The size
		// logged and the first element taken below therefore come from the filtered list. With no
		// dashboard agent, nothing is removed and nothing is pending.
		List<AgentInstance> pendingInstances = filterEnginesByProjectAndState
				.removeStoppingOrIncorrectDeployingInstances(agent, dashboardAgent, instances, uniqueProjectId,
						dedicatedInstanceRequired);
		logger.info("found " + instances.size() + " possible instances");

		if (pendingInstances != null && pendingInstances.size() > 0) {
			AgentInstance pending = pendingInstances.get(0);
			logger.info("pending instance found");
			if (pending != null) {
				return new Pair(pending, Boolean.TRUE);
			}
		}

		if (instances.size() > 0) {
			return new Pair(instances.get(0), Boolean.FALSE);
		}

		return null;
	}

	/**
	 * Returns the handle of the project that is currently deployed on the provided agent instance, or null if no
	 * project is deployed.
	 * 
	 * @param agentInstance
	 * @return The handle of the project that is currently deployed on the provided agent instance, or null if no
	 *         project is deployed.
	 */
	DeployedProject getDeployedProject(final AgentInstance agentInstance) {
		String agentId = agentInstance.getAgent().getId();
		String instanceId = agentInstance.getInstanceUUID();

		// An instance without a UUID, such as one just created, is treated as having no project.
		if (instanceId == null) {
			return null;
		}

		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agentId);

		if (dashboardAgent != null) {
			List<Engine> engines = dashboardAgent.getEngines();
			for (Engine engine : engines) {
				// A stopping engine counts as having no project, so its handle is not returned.
				if (engine.getStatus() == EngineStatus.STOPPING && EngineUtils.enginesEqual(engine, agentInstance)) {
					return null;
				}
			}
		}

		AgentStatus agentStatus = agentStore.getStatus(agentId);
		for (Instance instance : agentStatus.getInstances()) {
			if (instanceId.equals(instance.getUuid())) {
				logger.info("Found matching agent status instance for instance id: " + instanceId);
				return instance.getDeployedProject();
			}
		}

		return null;
	}

	/**
	 * True only for a handle that exists but has no UUID. A missing handle is not a null project.
	 */
	private boolean isNullProject(final DeployedProject deployedProject) {
		if (deployedProject == null) {
			return false;
		}
		return deployedProject.getUuid() == null;
	}

	/**
	 * The instance is free if its project is a null project or no stubs are running on it.
	 */
	private boolean projectHasFinishedExecutingStubsOrIsNullProject(final DeployedProject deployedProject,
			final EnvironmentId environment, final Agent agent, final Instance instance) {
		if (isNullProject(deployedProject)) {
			return true;
		} else {
			List<Stub> runningStubs = agentService.getRunningStubs(environment, agent.getId(), instance.getUuid());
			if (runningStubs.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the instances of the agent that have no project deployed, have finished executing their stubs, or
	 * have a deployed project that can be reused. If onlyOne is set, at most one instance is returned.
	 * 
	 * @param agent
	 * @param uniqueProjectId
	 * @return The instances available for the project.
	 */
	List<AgentInstance> getInstances(final Agent agent, final String uniqueProjectId,
			final EnvironmentId environmentId, final boolean onlyOne, final boolean dedicatedInstanceRequired) {
		// An instance is available when it has no project, a null project, no running stubs, or a
		// project reusable for this environment and dedication. With onlyOne set, the list
		// returned holds just the first available instance. A null agent status gives an empty
		// list.
		List<AgentInstance> availableInstances = new ArrayList<AgentInstance>();

		// Get the status of the agent on which we want to deploy/run the project
		AgentStatus status = agentStore.getStatus(agent.getId());

		// if the agent has instances running
		if (status != null) {
			// get the list of instances for this agent
			List<Instance> instances = status.getInstances();
			// for each instance
			for (Instance instance : instances) {
				// create agent instance to hold details of current VIE agent instance
				AgentInstance ai = new AgentInstance(instance.getName(), instance.getUuid(), agent);

				// get the handle of the project deployed to the current instance
				// (if any)
				DeployedProject deployedProject = instance.getDeployedProject();

				// if a project is deployed to the current instance
				if (deployedProject != null) {
					if (projectHasFinishedExecutingStubsOrIsNullProject(deployedProject, environmentId, agent, instance)) {
						availableInstances.add(ai);
						if (onlyOne) {
							return availableInstances;
						}
					} else {
						if (EngineUtils.canReuseProject(deployedProject, uniqueProjectId, environmentId,
								dedicatedInstanceRequired, domainService)) {
							// its available for deployment
							availableInstances.add(ai);
							if (onlyOne) {
								return availableInstances;
							}
						}
					}
				} else {
					availableInstances.add(ai);
					if (onlyOne) {
						return availableInstances;
					}
				}
			}
		}

		return availableInstances;
	}

	/**
	 * Returns whether <i>any</i> project is currently deployed to the provided instance.
	 * 
	 * @param agentInstance
	 * @return true - if any project is currently deployed to the provided instance; false - otherwise
	 */
	private boolean isAnyProjectDeployed(final AgentInstance agentInstance) {

		String agentId = agentInstance.getAgent().getId();
		// Matched by name rather than UUID, because an instance created by findOrCreateInstance
		// has no UUID.
		String instanceName = agentInstance.getInstanceName();

		AgentStatus agentStatus = agentStore.getStatus(agentId);

		if (agentStatus != null) {
			for (Instance instance : agentStatus.getInstances()) {
				if (instanceName.equals(instance.getName())) {
					if (instance.getDeployedProject() != null) {
						// this instance does have a project deployed so return
						// true (at this stage we must have a stale project
						// handle)
						return true;
					}
				}
			}
		}

		return false;
	}
}
