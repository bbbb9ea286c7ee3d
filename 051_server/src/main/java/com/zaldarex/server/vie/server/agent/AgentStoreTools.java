/*
 * Answers placement questions about agent instances by combining two views held by the agent
 * store: the status each agent reports (its instances and their deployed projects) and the
 * dashboard model of agents, engines and projects with engine states such as DEPLOYING and
 * STOPPING. findAvailableInstance is the main entry: it lists candidate instances from reported
 * status, drops those whose engine is stopping or already deploying the project, and prefers a
 * deploying instance if one exists. The visitor walks the dashboard for the requested project and
 * gathers engines of the given agent that are still deploying it.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Capabilities;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class AgentStoreTools {
	private static final Logger logger = Logger.getLogger(AgentStoreTools.class.getName());
	private final AgentStore agentStore;
	private final DashboardService dashboardService;

	public AgentStoreTools(AgentStore agentStore, DashboardService dashboardService) {
		this.agentStore = agentStore;
		this.dashboardService = dashboardService;
	}

	/**
	 * Instances are matched by name here, not by UUID, and any deployed project counts, whatever
	 * it is.
	 */
	public boolean isAnyProjectDeployed(AgentInstance agentInstance) {
		final String agentId = agentInstance.getAgent().getName();
		final String instanceName = agentInstance.getInstanceName();

		AgentStatus agentStatus = agentStore.getStatus(agentId);
		for (Instance instance : agentStatus.getInstances()) {
			if (instanceName.equals(instance.getName())) {
				if (instance.getDeployedProject() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The returned list is empty when no dashboard exists for the domain and environment, since
	 * the visitor is then never run.
	 */
	private List<AgentInstance> getPendingAgentInstance(Agent agent, Domain domain, Environment env, WireStubDefinition wireStub) {
		Dashboard dashboard = dashboardService.getDashboard(domain, env);
		LocateDeployingAgentVisitor visitor = new LocateDeployingAgentVisitor(agent, wireStub.getProjectId());
		if (dashboard != null) {
			visitor.doSwitch(dashboard);
		}
		final List<AgentInstance> instances = visitor.getDeployingInstances();

		return instances;
	}

	/**
	 * Returns the first instance with no deployed project on the first agent in state OK, in the
	 * order the store yields ids. Agents with no status are skipped, and null means no idle
	 * instance was found.
	 */
	public AgentInstance getAvailableInstance(Set<String> capabilities) {
		Collection<String> ids = agentStore.getIds(capabilities);
		for (String agentId : ids) {
			AgentStatus status = agentStore.getStatus(agentId);
			if (status == null) {
				continue;
			}
			if (status.getAgentState() == State.OK) {
				List<Instance> instances = status.getInstances();
				for (Instance instance : instances) {
					if (instance.getDeployedProject() == null) {
						Agent agent = agentStore.getAgent(agentId);
						final String instanceName = instance.getName();
						final String instanceUUID = instance.getUuid();
						AgentInstance ai = new AgentInstance(instanceName, instanceUUID, agent);
						return ai;
					}
				}
			}
		}
		return null;
	}

	/**
	 * An instance counts as deployed only if it has a UUID, its dashboard engine is not STOPPING,
	 * and its reported deployed project has exactly this deploy string. The STOPPING check comes
	 * first, so a stopping engine reports false even while status still lists the project.
	 */
	public boolean isProjectDeployed(AgentInstance agentInstance, String uniqueProjectString) {

		final String agentId = agentInstance.getAgent().getName();
		final String instanceId = agentInstance.getInstanceUUID();

		if (instanceId == null) {
			return false;
		}

		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agentId);
		if (dashboardAgent != null) {

			List<Engine> engines = dashboardAgent.getEngines();
			for (Engine engine : engines) {
				if (engine.getStatus() == EngineStatus.STOPPING) {
					if (EngineUtils.enginesEqual(engine, agentInstance)) {
						return false;
					}
				}
			}
		}

		AgentStatus agentStatus = agentStore.getStatus(agentId);
		if (agentStatus == null) {
			return false;
		}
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

	/**
	 * Check if there is a Pending agent instance for the given domain/env/agent/project, If we find no
	 * pending instance then choose the first available one, if none found return null.
	 */
	public Pair<AgentInstance, Boolean> findAvailableInstance(Domain domain, Environment env, Agent agent, String uniqueProjectId,
			WireStubDefinition wireStub) {

		// A null existing stub and onlyOne false make getInstances return every candidate, not
		// just the first.
		List<AgentInstance> instances = getInstances(agent, uniqueProjectId, null, false);
		removeStoppingInstances(instances);
		List<AgentInstance> pendingInstances = getPendingAgentInstance(agent, domain, env, wireStub);
		// Uses List.remove, which matches by equals, so an instance already deploying the project
		// is reported only through the pending branch below.
		removePendingInstances(instances, pendingInstances);
		logger.info("found " + instances.size() + " possible instances");

		AgentInstance pending = null;
		// A pending instance wins over any free one. The Boolean is TRUE for a deploying instance
		// and FALSE for one chosen from the candidates.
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
	 * Removes an instance when any engine of its dashboard agent is STOPPING and EngineUtils
	 * matches it to that instance. Instances whose agent has no dashboard entry are kept.
	 */
	private void removeStoppingInstances(List<AgentInstance> instances) {
		Iterator<AgentInstance> it = instances.iterator();
		while (it.hasNext()) {
			AgentInstance agentInstance = it.next();
			com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agentInstance.getAgent().getName());
			if (dashboardAgent == null) {
				continue;
			}

			List<Engine> engines = dashboardAgent.getEngines();
			for (Engine engine : engines) {
				logger.finest("Engine: " + engine.getDeployedProjectString() + " status = "+engine.getStatus());
				if (engine.getStatus()==EngineStatus.STOPPING) {
					if (EngineUtils.enginesEqual(engine, agentInstance)) {
						// Removing through the iterator keeps the loop over the list valid.
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * An instance qualifies when its deployed project has this deploy string, when that project
	 * has no UUID, or when it runs no stubs or only existingStub. An idle instance qualifies
	 * unless its engine is DEPLOYING. For example, with "B" requested, an instance running project
	 * "A" with a UUID and the single stub s1 qualifies only when existingStub equals s1. With
	 * onlyOne the list holds at most the first match, in status order.
	 */
	List<AgentInstance> getInstances(Agent agent, String uniqueProjectId, Stub existingStub, boolean onlyOne) {
		List<AgentInstance> availableInstances = new ArrayList<AgentInstance>();
		AgentStatus status = agentStore.getStatus(agent.getName());
		if (status != null) {

			final List<Instance> instances = status.getInstances();
			for (Instance instance : instances) {
				AgentInstance ai = new AgentInstance(instance.getName(), instance.getUuid(), agent);
				if (instance.getDeployedProject() != null) {

					DeployedProject project = instance.getDeployedProject();

					if (uniqueProjectId.equals(project.getDeployString())) {
						availableInstances.add(ai);
						if (onlyOne) {
							return availableInstances;
						}

					} else if (project.getUuid() == null) {
						availableInstances.add(ai);
						if (onlyOne) {
							return availableInstances;
						}

					} else {
						// The store is asked for running stubs by agent name and instance UUID.
						List<Stub> runningStubs = agentStore.getRunningStubs(agent.getName(), instance.getUuid());
						if (runningStubs.isEmpty()) {
							availableInstances.add(ai);
							if (onlyOne) {
								return availableInstances;
							}

						} else if (runningStubs.size() == 1 && (existingStub != null) && existingStub.equals(runningStubs.get(0))) {
							availableInstances.add(ai);
							if (onlyOne) {
								return availableInstances;
							}
						}
					}
				} else {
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
	 * Yields false when the agent has no dashboard entry or no engine matches the instance, so
	 * such instances are treated as free.
	 */
	private boolean isAgentDeploying(AgentStatus status, Instance instance) {
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(status.getId());
		if (dashboardAgent != null) {
			com.zaldarex.server.vie.server.model.vie1.Engine engine = EngineUtils.findEngine(dashboardAgent, instance);
			if (engine != null) {
				return engine.getStatus() == EngineStatus.DEPLOYING;
			}
		}
		return false;
	}

	private void removePendingInstances(List<AgentInstance> instances, List<AgentInstance> pendingInstances) {
		for (AgentInstance agentInstance : pendingInstances) {
			instances.remove(agentInstance);
		}
	}

	/**
	 * Scans every dashboard agent the store returns for Capabilities.ANY and keeps the engines
	 * EngineUtils matches to the project.
	 */
	public List<Engine> getEnginesForProject(Project project) {
		List<Engine> engines = new LinkedList<Engine>();

		Collection<com.zaldarex.server.vie.server.model.vie1.Agent> dashboardAgents = agentStore.getDashboardAgents(Capabilities.ANY);
		for (com.zaldarex.server.vie.server.model.vie1.Agent agent : dashboardAgents) {
			for (Engine engine : agent.getEngines()) {
				if (EngineUtils.engineProjectEquals(engine, project)) {
					engines.add(engine);
				}
			}
		}

		return engines;
	}

	/**
	 * Filled by one doSwitch on a dashboard. Only projects whose unique identifier equals
	 * projectId are visited, and projects with a null identifier are skipped.
	 */
	private class LocateDeployingAgentVisitor extends Vie1Switch<Object> {

		/**
		 * Sentinel result returned from the project and engine cases, while the dashboard case
		 * returns null.
		 */
		private final Object DONE = new Object();

		private final Agent agent;
		private final String projectId;
		private final List<AgentInstance> deployingInstances = new LinkedList<AgentInstance>();
		/**
		 * Set only while caseProject iterates, so caseEngine can compare each engine against the
		 * project being visited.
		 */
		private Project currentProject;

		public LocateDeployingAgentVisitor(Agent agent, String projectId) {
			this.agent = agent;
			this.projectId = projectId;
		}

		public List<AgentInstance> getDeployingInstances() {
			return deployingInstances;
		}

		@Override
		public Object caseDashboard(Dashboard dashboard) {
			List<Project> projects = dashboard.getProjects();
			for (Project project : projects) {
				if (project.getUniqueProjectIdentifier() != null) {
					if (project.getUniqueProjectIdentifier().equals(projectId)) {
						doSwitch(project);
					}
				}
			}
			return null;
		}

		@Override
		public Object caseProject(Project project) {
			currentProject = project;
			// Engines come from the agent store's dashboard agents, not from the project object
			// itself.
			List<Engine> engines = getEnginesForProject(project);
			for (Engine engine : engines) {
				doSwitch(engine);
			}
			// Cleared afterwards so a later engine visit outside a project compares against null.
			currentProject = null;
			return DONE;
		}

		@Override
		public Object caseEngine(Engine engine) {
			if (engine.getAgent() != null) {
				// The engine's agent UUID is compared with the agent's name, which is the id used
				// for store lookups elsewhere in this class.
				if ((engine.getAgent().getUuid() != null) && engine.getAgent().getUuid().equals(agent.getName())) {
					if (engine.getStatus() == EngineStatus.DEPLOYING) {
						if (EngineUtils.engineProjectEquals(engine, currentProject)) {
							AgentInstance agentInstance = new AgentInstance(engine.getName(), engine.getUuid(), agent);
							deployingInstances.add(agentInstance);
						}
					}
				}
			}
			return DONE;
		}
	}
}
