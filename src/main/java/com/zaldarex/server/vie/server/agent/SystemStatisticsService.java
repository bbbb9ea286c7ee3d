/*
 * Contract for fetching a system statistics snapshot for a given agent.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentSystemStats;

public interface SystemStatisticsService {

	AgentSystemStats getAllMetrics(Agent agent);

}
