/*
 * Carries a list of ScenarioReference values to stop in one public field set by the constructor.
 * It extends BaseAction, not BaseUserAction.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.List;

public class StopScenariosAction extends BaseAction<StopScenariosResult> {

	public List<ScenarioReference> scenarios;

	@SuppressWarnings("unused")
	StopScenariosAction() {
		// Serialization
	}

	public StopScenariosAction(List<ScenarioReference> scenarios) {
		this.scenarios = scenarios;
	}

}
