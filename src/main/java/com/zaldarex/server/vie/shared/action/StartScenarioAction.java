/*
 * Request to start one scenario, answered by a StartScenarioResult; it carries the scenario id,
 * the stub-stopping choice and an error-override flag.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;

public class StartScenarioAction extends BaseUserAction<StartScenarioResult> 
{
	public ScenarioId scenarioId;
	public StopStubsChoice clearDownDashboard;
	/**
	 * Neither constructor sets this, so it stays false unless assigned directly.
	 */
	public boolean overrideErrors;
	
	StartScenarioAction() //default constructor
	{
		
	}
	
	public StartScenarioAction(ScenarioId scenarioId, StopStubsChoice clearDownDashboard) 
	{
		this.scenarioId = scenarioId;
		this.clearDownDashboard = clearDownDashboard;
	}

}
