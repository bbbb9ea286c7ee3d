/*
 * Builds a deployment pattern that maps stub instances to agents in one environment. Callers queue
 * descriptor groups with add, addAll or addClonedStubDeploymentDescriptor, then call
 * performSelection, which fetches the environment's stub-running agents once and walks the queued
 * groups in order. When a group's engine criteria are dedicated, its candidates are first narrowed
 * to agents reporting the dedicated-engines capability, and the group is then routed to tag-based
 * or named-agent selection. Those helpers write assignments, problems and the overall status into
 * the shared pattern field, which performSelection replaces on every call, so they must only run
 * from inside it. Groups stay queued after selection, so a repeated call plans the same groups
 * again.
 */
package com.zaldarex.server.vie.server.agent.selection;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterators;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.agent.AgentQueryService;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.Agent.Status;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentId;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem.AgentSelectionProblemType;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.DeploymentPatternStatus;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.EngineId;
import com.zaldarex.server.vie.shared.datamodel.EngineStubDetails;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Capabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Contains logic to identify suitable agents from available environment agents.
 * </p>
 * <p>
 * The stub deployment descriptor groups are processed in the order in which
 * they were added to this instance. Groups that name specific agents
 * (identified via "agents" in the {@link AgentGroupCriteria}) are assigned to
 * those agents, or else to another available agent on the same host. For
 * configurations based on tags rather than specific agents, agents running the
 * stub's project but not the stub are preferred, then agents not running the
 * project; agents already running the stub are only used if these run out.
 * </p>
 */
public class AgentSelectorImpl implements AgentSelector {

	private final AgentQueryService agentService;
	private final DashboardService dashboardService;
	private final EnvironmentId environmentId;

	/**
	 * Queued groups in insertion order, which is the order selection processes them; this class
	 * never clears it.
	 */
	private final List<StubDeploymentDescriptorGroup> deploymentGroups = new LinkedList<>();
	/**
	 * Result of the latest performSelection call; null until the first call, and read and written
	 * by every selection helper.
	 */
	private DeploymentPattern pattern;

	public AgentSelectorImpl(AgentQueryService agentService, DashboardService dashboardService, Domain domain,
			Environment environment) {
		this.agentService = agentService;
		this.dashboardService = dashboardService;
		// Only the domain id and environment name are kept; both arguments are dereferenced here,
		// so neither may be null.
		this.environmentId = new EnvironmentId(domain.getId(), environment.getName());
	}

	@Override
	public void add(StubDeploymentDescriptorGroup stubConfigGroup) {
		deploymentGroups.add(stubConfigGroup);
	}

	@Override
	public void addAll(Collection<StubDeploymentDescriptorGroup> groups) {
		for (StubDeploymentDescriptorGroup group : groups) {
			add(group);
		}
	}

	@Override
	public void addClonedStubDeploymentDescriptor(StubInstanceId stubInstanceId,
			AgentGroupCriteria agentGroupCriteria) {
		// Reuses an existing instance's stub configuration and engine criteria under the new agent
		// criteria; an unknown instance id queues nothing and reports nothing.
		StubInstanceDetails stubInstance = dashboardService.getStubInstanceDetails(this.environmentId, stubInstanceId);
		if (stubInstance == null) {
			// Stub not found.
			return;
		}
		StubConfigurationDetails stubConfiguration = stubInstance.deploymentDescriptor.stubConfiguration;
		EngineCriteria engineCriteria = stubInstance.deploymentDescriptor.engineCriteria;

		StubDeploymentDescriptorGroup stubDeploymentGroup = new StubDeploymentDescriptorGroup(agentGroupCriteria,
				engineCriteria, stubConfiguration);
		add(stubDeploymentGroup);
	}

	@Override
	public Collection<StubDeploymentDescriptorGroup> getStubDeploymentDescriptorGroups() {
		// Returns the live queue itself, so changes made through it affect the next selection.
		return deploymentGroups;
	}

	/**
	 * Get the total number of stub instances to be selected for.
	 */
	@Override
	public int getTotalStubInstancesCount() {
		// Named groups count their listed agents and tag groups their agentCount, e.g. one group
		// naming 3 agents plus one tag group with agentCount 2 gives 5.
		int count = 0;
		for (StubDeploymentDescriptorGroup group : deploymentGroups) {
			AgentGroupCriteria agentCriteria = group.agentCriteria;
			if (agentCriteria.agents != null) {
				count += agentCriteria.agents.size();
			} else {
				count += agentCriteria.agentCount;
			}
		}
		return count;
	}

	@Override
	public DeploymentPattern performSelection() {
		// Agents are fetched once and shared by all groups, so one agent can receive deployments
		// from several groups; the multimap keeps each of them.
		Collection<Agent> agents = agentService.getAgents(environmentId, Capabilities.RUN_STUBS);
		pattern = new DeploymentPattern();
		// Status starts at SUCCESS and helpers can only raise it; the assigned count is filled in
		// after every group has run.
		pattern.agentSelectionSummary = new AgentSelectionSummary(DeploymentPatternStatus.SUCCESS, new LinkedList<AgentSelectionProblem>(), 0, getTotalStubInstancesCount());
		for (StubDeploymentDescriptorGroup group : deploymentGroups) {
			selectionAnAgentForDeploymentGroup(agents, group);
		}

		// Multimap size counts every agent-descriptor pair, not distinct agents, so one agent
		// taking stubs from two groups counts twice.
		pattern.agentSelectionSummary.assignedStubInstances = pattern.agentStubs.size();

		return pattern;
	}

	private void selectionAnAgentForDeploymentGroup(Collection<Agent> agents, StubDeploymentDescriptorGroup group) {
		Collection<Agent> agentsToSelectFrom = agents;
		// If no agent has the dedicated-engines capability, every instance of the group is
		// reported as a problem and nothing from it is assigned.
		if (requiresAgentFilteringByEngineCriteria(group)) {
			agentsToSelectFrom = filterAgentsThatDontSupportDedicatedEngines(agents);
			if (agentsToSelectFrom.isEmpty()) {
				createAndRegisterEngineCriteriaProblems(group);
				return;
			}
		}

		AgentGroupCriteria agentCriteria = group.agentCriteria;
		// A non-null tag set, even an empty one, selects tag mode; otherwise the group must name
		// its agents in agentCriteria.agents.
		if (agentCriteria.agentTags != null) {
			performSelectionByAgentTags(agentsToSelectFrom, group);
		} else {
			performSelectionBySpecificAgents(agentsToSelectFrom, group);
		}
	}

	private boolean requiresAgentFilteringByEngineCriteria(StubDeploymentDescriptorGroup group) {
		return group.engineCriteria.isDedicated();
	}

	private void createAndRegisterEngineCriteriaProblems(StubDeploymentDescriptorGroup group) {
		// Gathered in a set, so equal descriptors yield a single problem; tag groups expand
		// through the iterator, named groups get one descriptor per named agent.
		Set<StubDeploymentDescriptor> failedStubDeployments = new HashSet<>();
		if (group.agentCriteria.agentTags != null) {
			Iterator<StubDeploymentDescriptor> stubDeploymentsIterator = new StubConfigGroupsExpandedIterator(group);
			while (stubDeploymentsIterator.hasNext()) {
				failedStubDeployments.add(stubDeploymentsIterator.next());
			}
		} else {
			Set<AgentIdAndHost> selectedAgents = group.agentCriteria.agents;
			for (AgentIdAndHost agent : selectedAgents) {
				failedStubDeployments.add(new StubDeploymentDescriptor(new AgentCriteria(agent), group.engineCriteria,
						group.stubConfiguration));
			}
		}
		for (StubDeploymentDescriptor failedDeployment : failedStubDeployments) {
			pattern.getProblems().add(new AgentSelectionProblem(
					AgentSelectionProblemType.ENGINE_CRITERIA_NOT_SATISFIED, failedDeployment));
		}
		setPatternStatusIfNotAlreadyMoreSevere(DeploymentPatternStatus.ERROR);
	}

	private Collection<Agent> filterAgentsThatDontSupportDedicatedEngines(Collection<Agent> agents) {
		// Works on a copy so the caller's collection is not modified, dropping every agent whose
		// reported status is missing or lacks the capability string.
		List<Agent> filteredAgents = new ArrayList<Agent>(agents);
		for (Agent agent : agents) {
			if (!agentSupportsDedicatedEngines(agent)) {
				filteredAgents.remove(agent);
			}
		}
		return filteredAgents;
	}

	private boolean agentSupportsDedicatedEngines(Agent agent) {
		// A null status from the query service counts as unsupported.
		AgentStatus agentStatus = agentService.getStatus(agent.getId());
		if (agentStatus != null) {
			return agentStatus.getCapabilities().contains("com.ibm.rational.rit.capabilities.vie.dedicatedEngines");
		}
		return false;
	}

	private void performSelectionBySpecificAgents(Collection<Agent> availableAgents,
			StubDeploymentDescriptorGroup group) {
		// Keyed by logical identifier, the id type the named agents carry; whatever stays in
		// unusedAvailableAgents is a candidate for host fallback.
		Map<AgentId, Agent> availableAgentsById = new HashMap<AgentId, Agent>();
		for (Agent agent : availableAgents) {
			availableAgentsById.put(agent.getLogicalIdentifier(), agent);
		}
		Set<AgentId> unusedAvailableAgents = new HashSet<>(availableAgentsById.keySet());
		Set<AgentIdAndHost> unassignedSelectedAgents = new HashSet<>();

		Set<AgentIdAndHost> selectedAgents = group.agentCriteria.agents;
		StubConfigurationDetails stubConfiguration = group.stubConfiguration;
		for (AgentIdAndHost agentIdAndHost : selectedAgents) {

			StubDeploymentDescriptor stubDeployDesc = new StubDeploymentDescriptor(new AgentCriteria(agentIdAndHost),
					group.engineCriteria, stubConfiguration);

			// A named agent that is still present gets its stub directly, with a warning if it
			// already runs the same stub; missing ones are retried by host below.
			Agent foundAgent = availableAgentsById.get(agentIdAndHost.agentId);
			if (foundAgent != null) {
				// Selected agent still exists.
				if (agentIsRunningStub(stubConfiguration.stubDefinitionId, agentIdAndHost.agentId)) {
					setPatternStatusIfNotAlreadyMoreSevere(DeploymentPatternStatus.WARNING);
					pattern.getProblems().add(new AgentSelectionProblem(
							AgentSelectionProblemType.REUSED_AGENT_FOR_SAME_STUB, stubDeployDesc));
				}

				pattern.agentStubs.put(agentIdAndHost.agentId, stubDeployDesc);
				unusedAvailableAgents.remove(agentIdAndHost.agentId);
			} else {
				unassignedSelectedAgents.add(agentIdAndHost);
			}
		}

		// Example: named A on h1 and B on h2, available A and C with C at h2: A is placed in the
		// first loop, B is missing, so C, still unused and at remote address h2, takes B's
		// descriptor.
		for (AgentIdAndHost unassignedAgent : unassignedSelectedAgents) {
			StubDeploymentDescriptor stubDeployDesc = new StubDeploymentDescriptor(new AgentCriteria(unassignedAgent),
					group.engineCriteria, group.stubConfiguration);

			boolean stubAssignedtoAgent = false;
			// Find another agent on the same host.
			for (AgentId agentId : unusedAvailableAgents) {
				Agent agent = availableAgentsById.get(agentId);
				// The agent's remote address must equal the named host string exactly.
				if (agent.getRemoteAddress().equals(unassignedAgent.hostname)) {
					AgentIdAndHost newAgentOnHost = new AgentIdAndHost(agent.getId(), agent.getRemoteAddress());
					pattern.agentStubs.put(newAgentOnHost.agentId, stubDeployDesc);
					unusedAvailableAgents.remove(agentId);
					stubAssignedtoAgent = true;
					// Breaking right after removing from the set being iterated avoids a
					// ConcurrentModificationException, and the removal stops one agent covering
					// two missing ones.
					break;
				}
			}

			if (!stubAssignedtoAgent) {
				// No agents available on specific host.
				setPatternStatusIfNotAlreadyMoreSevere(DeploymentPatternStatus.ERROR);
				pattern.getProblems().add(new AgentSelectionProblem(
						AgentSelectionProblemType.AGENT_CRITERIA_NOT_SATISFIED, stubDeployDesc));
			}
		}
	}

	private void performSelectionByAgentTags(Collection<Agent> agents, StubDeploymentDescriptorGroup group) {
		// Each agent sits in one tier, so within a group an agent takes at most one instance.
		PrioritisedAgents prioritiseAgents = filterAndPrioritiseAgents(agents, group);

		Iterator<StubDeploymentDescriptor> stubDeploymentsIterator = new StubConfigGroupsExpandedIterator(group);
		Iterator<Agent> agentsNotRunningStubIterator = Iterators.concat(
				prioritiseAgents.agentsRunningProjectButNotStub.iterator(),
				prioritiseAgents.agentsNotRunningProject.iterator());
		// Example: 4 instances with tiers [P], [N] and [S]: P and N take the first two here, S
		// takes the third below with a reuse warning, and the fourth is reported unsatisfied with
		// ERROR status.
		while (stubDeploymentsIterator.hasNext() && agentsNotRunningStubIterator.hasNext()) {
			StubDeploymentDescriptor deployment = stubDeploymentsIterator.next();
			Agent agent = agentsNotRunningStubIterator.next();
			AgentId agentId = agent.getLogicalIdentifier();
			this.pattern.agentStubs.put(agentId, deployment);
		}

		if (stubDeploymentsIterator.hasNext()) {
			/*
			 * There are more stub deployments than tagged agents not already running the
			 * stub. So assign agents already running the stub, with a warning.
			 */
			Iterator<Agent> agentsRunningStubIterator = prioritiseAgents.agentsRunningStub.iterator();
			while (stubDeploymentsIterator.hasNext() && agentsRunningStubIterator.hasNext()) {
				StubDeploymentDescriptor deployment = stubDeploymentsIterator.next();
				Agent agent = agentsRunningStubIterator.next();
				AgentId agentId = agent.getLogicalIdentifier();
				pattern.agentStubs.put(agentId, deployment);
				pattern.getProblems()
						.add(new AgentSelectionProblem(AgentSelectionProblemType.REUSED_AGENT_FOR_SAME_STUB,
								deployment));
				setPatternStatusIfNotAlreadyMoreSevere(DeploymentPatternStatus.WARNING);
			}
			while (stubDeploymentsIterator.hasNext()) {
				// We ran out of agents.
				StubDeploymentDescriptor deployment = stubDeploymentsIterator.next();
				pattern.getProblems().add(new AgentSelectionProblem(
						AgentSelectionProblemType.AGENT_CRITERIA_NOT_SATISFIED, deployment));
				setPatternStatusIfNotAlreadyMoreSevere(DeploymentPatternStatus.ERROR);
			}
		}
	}

	private void setPatternStatusIfNotAlreadyMoreSevere(DeploymentPatternStatus status) {
		// Keeps the most severe status seen: an unset status takes the new value, otherwise it
		// changes only when the new one is more severe, so a later WARNING never replaces ERROR.
		if (pattern.agentSelectionSummary.status == null) {
			pattern.agentSelectionSummary.status = status;
			return;
		}
		if (status.isMoreSevereThan(pattern.agentSelectionSummary.status)) {
			pattern.agentSelectionSummary.status = status;
		}
	}

	private PrioritisedAgents filterAndPrioritiseAgents(Collection<Agent> agents,
			StubDeploymentDescriptorGroup group) {
		final StubDefinitionId stubDefinitionId = group.stubConfiguration.stubDefinitionId;

		PrioritisedAgents prioritisedAgents = new PrioritisedAgents();
		for (Agent agent : agents) {
			AgentId agentId = agent.getLogicalIdentifier();
			// Disconnected agents and those missing a required tag are dropped; each remaining
			// agent lands in exactly one tier by its relation to the stub.
			if (!Status.Disconnected.equals(agent.getStatus()) && agentMatchesConfigurationTags(agent, group)) {
				AgentStubRelationship agentStubRelationship = getAgentStubRelationship(stubDefinitionId, agentId);
				switch (agentStubRelationship) {
				case AGENT_RUNNING_PROJECT:
					prioritisedAgents.agentsRunningProjectButNotStub.add(agent);
					break;
				case NO_RELATIONSHIP:
					prioritisedAgents.agentsNotRunningProject.add(agent);
					break;
				case AGENT_RUNNING_STUB:
					prioritisedAgents.agentsRunningStub.add(agent);
				default:
					break;
				}
			}
		}

		return prioritisedAgents;
	}

	private AgentStubRelationship getAgentStubRelationship(StubDefinitionId stubDefinitionId, AgentId agentId) {
		// Looks the agent up in the dashboard model by uuid; an agent unknown there counts as
		// unrelated.
		com.zaldarex.server.vie.server.model.vie1.Agent agent = agentService.getDashboardAgent(agentId.uuid);
		if (agent == null) {
			return AgentStubRelationship.NO_RELATIONSHIP;
		}

		List<Engine> engines = agent.getEngines();

		boolean agentIsRunningProject = false;
		// Returns at the first project engine whose stub details hold an instance of this stub;
		// otherwise any engine with the project makes the result AGENT_RUNNING_PROJECT.
		for (Engine engine : engines) {
			if (engineIsRunningProject(stubDefinitionId, engine)) {
				agentIsRunningProject = true;
				EngineId engineId = new EngineId(agentId, engine.getUuid());
				EngineStubDetails engineStubs = agentService.getEngineStubDetails(engineId);
				if (engineStubs != null && engineStubs.containsInstanceForStub(stubDefinitionId)) {
					return AgentStubRelationship.AGENT_RUNNING_STUB;
				}
			}
		}

		return agentIsRunningProject ? AgentStubRelationship.AGENT_RUNNING_PROJECT
				: AgentStubRelationship.NO_RELATIONSHIP;
	}

	private boolean agentIsRunningStub(StubDefinitionId stubDefinitionId, AgentId agentId) {
		AgentStubRelationship agentStubRelationship = getAgentStubRelationship(stubDefinitionId, agentId);
		return agentStubRelationship == AgentStubRelationship.AGENT_RUNNING_STUB;
	}

	private boolean engineIsRunningProject(StubDefinitionId stubDefinitionId, Engine engine) {
		// A stub definition without a project id matches no engine, so every agent gets
		// NO_RELATIONSHIP for it.
		return stubDefinitionId.projectId != null && stubDefinitionId.projectId.equals(engine.getDeployedProjectString());
	}

	private boolean agentMatchesConfigurationTags(Agent agent, StubDeploymentDescriptorGroup group) {
		AgentGroupCriteria agentCriteria = group.agentCriteria;
		// Null or empty required tags match every agent; otherwise the agent needs all of them,
		// and extra tags on the agent do not matter.
		if (agentCriteria.agentTags == null || agentCriteria.agentTags.isEmpty()) {
			return true;
		}
		Set<String> requiredAgentTags = agentCriteria.agentTags;
		for (String tag : requiredAgentTags) {
			if (!agent.getAgentTags().contains(tag)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tiers filled by filterAndPrioritiseAgents in the agents' original order; tag selection
	 * drains the first two together and uses agentsRunningStub only when they run out.
	 */
	private class PrioritisedAgents {
		public final List<Agent> agentsRunningProjectButNotStub = new LinkedList<Agent>();
		public final List<Agent> agentsNotRunningProject = new LinkedList<Agent>();
		public final List<Agent> agentsRunningStub = new LinkedList<Agent>();
	}

	private enum AgentStubRelationship {
		AGENT_RUNNING_STUB, AGENT_RUNNING_PROJECT, NO_RELATIONSHIP;
	}

	/**
	 * A stub deployment descriptor group contains an approximation of many
	 * near-identical stub deployment descriptors. This iterator gives access to the
	 * individual stub deployment descriptors as if a group of the former was a
	 * collection of the latter.
	 */
	@VisibleForTesting
	static class StubConfigGroupsExpandedIterator implements Iterator<StubDeploymentDescriptor> {

		private final Iterator<StubDeploymentDescriptorGroup> groupsIterator;
		private StubDeploymentDescriptorGroup group;
		/**
		 * Built once per group and returned for each of that group's agentCount slots, so callers
		 * receive the same instance repeatedly.
		 */
		private StubDeploymentDescriptor stubDeployment;
		/**
		 * Instances already returned from the current group; compared with agentCount to decide
		 * when to move to the next group.
		 */
		private int currentGroupReturnsCount = 0;

		public StubConfigGroupsExpandedIterator(Collection<StubDeploymentDescriptorGroup> groups) {
			this(groups.iterator());
		}

		public StubConfigGroupsExpandedIterator(StubDeploymentDescriptorGroup group) {
			this(Iterators.singletonIterator(group));
		}

		private StubConfigGroupsExpandedIterator(Iterator<StubDeploymentDescriptorGroup> groupsIterator) {
			this.groupsIterator = groupsIterator;
			// Loads the first group eagerly, so the source must hold at least one group or the
			// underlying next() throws NoSuchElementException.
			nextGroup();
		}

		@Override
		public boolean hasNext() {
			// Example: groups with agentCount 2 and 1 yield d1, d1, d2, and hasNext turns false
			// after the third next call.
			return currentGroupReturnsCount < group.agentCriteria.agentCount || groupsIterator.hasNext();
		}

		@Override
		public StubDeploymentDescriptor next() {
			if (currentGroupReturnsCount >= group.agentCriteria.agentCount) {
				nextGroup();
			}
			currentGroupReturnsCount++;
			return stubDeployment;
		}

		private void nextGroup() {
			group = groupsIterator.next();
			// The descriptor's agent criteria carry only the group's tags, never a specific agent.
			AgentCriteria singleAgentCriteria = new AgentCriteria(group.agentCriteria.agentTags);
			stubDeployment = new StubDeploymentDescriptor(singleAgentCriteria, group.engineCriteria, group.stubConfiguration);
			currentGroupReturnsCount = 0;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
