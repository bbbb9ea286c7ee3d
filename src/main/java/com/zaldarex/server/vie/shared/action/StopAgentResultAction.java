package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

/**
 * Stops what an agent result records: the stub instance when it is set, otherwise the scenario.
 */
public class StopAgentResultAction extends BaseUserAction<StopAgentResultResult> {

	public StubInstanceId stubInstanceId;

	public ScenarioId scenarioId;

	StopAgentResultAction() {
	}

	public StopAgentResultAction(final StubInstanceId stubInstanceId, final ScenarioId scenarioId) {
		this.stubInstanceId = stubInstanceId;
		this.scenarioId = scenarioId;
	}
}
