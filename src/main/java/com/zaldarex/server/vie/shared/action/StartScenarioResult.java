package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;

import net.customware.gwt.dispatch.shared.Result;

/**
 * How the scenario's stubs were placed on agents, and the id of the agent result recorded for the
 * start (only when it succeeded).
 */
public class StartScenarioResult implements Result 
{
	public AgentSelectionSummary agentSelectionSummary;
	public AgentResultId resultId;

	public StartScenarioResult()
	{
	}

	public StartScenarioResult(AgentSelectionSummary agentSelectionSummary)
	{
		this.agentSelectionSummary = agentSelectionSummary;
	}

	public StartScenarioResult(AgentSelectionSummary agentSelectionSummary, AgentResultId resultId)
	{
		this.agentSelectionSummary = agentSelectionSummary;
		this.resultId = resultId;
	}
}
