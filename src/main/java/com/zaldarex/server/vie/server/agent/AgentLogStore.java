package com.zaldarex.server.vie.server.agent;

import java.util.List;

/**
 * Keeps the log lines agents send, by agent id or by domain, environment and id.
 */
public interface AgentLogStore {

	void addLines(String id, List<String> lines);

	void addLines(long domainId, String environmentName, String id, List<String> lines);
}
