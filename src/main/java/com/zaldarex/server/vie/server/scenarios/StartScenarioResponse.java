package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.vie.server.agent.selection.DeploymentPattern;
import com.zaldarex.server.vie.shared.agent.AgentResultId;

/**
 * Result of starting a scenario: the deployment pattern, and the agent result ID when the start succeeded.
 */
public class StartScenarioResponse {

	/**
	 * Public and mutable, so assigning this field later changes what isSuccess returns.
	 */
	public AgentResultId resultId;

	public DeploymentPattern deploymentPattern;

	public StartScenarioResponse(DeploymentPattern deploymentPattern, AgentResultId resultId) {
		this.deploymentPattern = deploymentPattern;
		this.resultId = resultId;
	}

	/**
	 * Failure form: resultId stays null, so isSuccess returns false.
	 */
	public StartScenarioResponse(DeploymentPattern deploymentPattern) {
		this.deploymentPattern = deploymentPattern;
	}

	public boolean isSuccess() {
		return resultId != null;
	}

}
