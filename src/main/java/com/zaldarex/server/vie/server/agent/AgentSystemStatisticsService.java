/*
 * Builds an AgentSystemStats snapshot for an agent from the latest AgentStatus held in the
 * AgentStore.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentSystemStats;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.SystemStats;

public class AgentSystemStatisticsService implements SystemStatisticsService {

	private final AgentStore agentStore;
	
	public AgentSystemStatisticsService(final AgentStore agentStore) {
		this.agentStore = agentStore;
	}

	@Override
	public AgentSystemStats getAllMetrics(Agent agent) {
		
		String id = agent.getId();
		AgentStatus status = agentStore.getStatus(id);
		// Placeholder values, -1 for numbers and "unknown" for text, are returned when no status
		// or no system stats have been reported.
		AgentSystemStats result = new AgentSystemStats(-1L, "unknown", "unknown", "unknown", -1, -1.0);
		if (status != null) {
			SystemStats stats = status.getSystemStats();
			if (stats != null) {
			result = new AgentSystemStats(stats.getFreeMemory(), 
										  stats.getOsName(),
										  stats.getOsVersion(),
										  stats.getArchitecture(),
										  stats.getProcessors(),
										  stats.getLoadAverage());
			}
		}
		return result;
	}

}
