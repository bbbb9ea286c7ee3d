/*
 * Read-only view of agents. It looks agents up by id, label set, criteria, or environment plus
 * labels, and reports their AgentStatus or per-instance EngineInstanceStatus. It also finds an
 * available instance for a label set and gives stub details for an engine.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.shared.datamodel.EngineId;
import com.zaldarex.server.vie.shared.datamodel.EngineStubDetails;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;

import java.util.Collection;
import java.util.Set;

public interface AgentQueryService {
	public Agent getAgent(String agentId);

	public Collection<Agent> getAgents(Set<String> labels);

	public Collection<Agent> getAgents(Criteria criteria);

	public Collection<Agent> getAgents(EnvironmentId env, Set<String> labels);

	/**
	 * Returns the Agent type from the vie1 model package, not the datamodel Agent that getAgent
	 * returns, hence the fully qualified name.
	 */
	public com.zaldarex.server.vie.server.model.vie1.Agent getDashboardAgent(String agentId);

	public AgentStatus getStatus(String agentUUID);

	public Collection<AgentStatus> getAgentStatuses();

	public EngineInstanceStatus getStatus(String agentUUID, String instanceUUID);

	public AgentInstance getAvailableInstance(Set<String> labels);

	public EngineStubDetails getEngineStubDetails(EngineId engineId);

}
