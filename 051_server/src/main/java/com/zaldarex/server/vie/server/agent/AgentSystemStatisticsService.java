/*
 * Reads an agent's system statistics from the status stored for it in the agent store and wraps
 * them as AgentSystemStats, with placeholder values when nothing is known.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentSystemStats;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.SystemStats;

public class AgentSystemStatisticsService implements SystemStatisticsService {
	private final AgentStore agentStore;

	public AgentSystemStatisticsService(AgentStore agentStore) {
		this.agentStore = agentStore;
	}

	@Override
	public AgentSystemStats getAllMetrics(Agent agent) {
		String id = agent.getName();
		AgentStatus status = agentStore.getStatus(id);
		// Placeholders of -1 and "unknown" are returned when the agent has no stored status or its
		// status carries no system statistics.
		AgentSystemStats result = new AgentSystemStats(-1L, "unknown", "unknown", "unknown", -1, -1.0);
		if (status != null) {
			SystemStats stats = status.getSystemStats();
			if (stats != null) {
				result = new AgentSystemStats(stats.getFreeMemory(), stats.getOsName(), stats.getOsVersion(), stats.getArchitecture(),
						stats.getProcessors(), stats.getLoadAverage());
			}
		}
		return result;
	}

}
