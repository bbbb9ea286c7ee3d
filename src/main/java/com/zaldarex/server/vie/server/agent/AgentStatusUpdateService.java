/*
 * Receives agent reports: register returns a String, and it and the whole-agent updateStatus may
 * throw AgentLimitException. Per-instance updates and error reports declare no checked exception.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;

public interface AgentStatusUpdateService {
	public String register(AgentStatus status) throws AgentLimitException;

	public void updateStatus(String agentUUID, AgentStatus status) throws AgentLimitException;

	public void updateStatus(String agentUUID, EngineInstanceStatus status);

	public void setError(String agentUUID, String message);
}
