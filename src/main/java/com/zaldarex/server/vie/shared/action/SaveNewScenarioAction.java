/*
 * Carries a scenario, described by a ScenarioReference, and the environment it belongs to, for the
 * server to save. All three fields are public and set once by the constructor.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class SaveNewScenarioAction extends BaseUserAction<SaveNewScenarioResult> {

	public EnvironmentReference environmentReference;
	public ScenarioReference newScenarioDetails;
	public boolean allowOverwrite;

	@SuppressWarnings("unused")
	SaveNewScenarioAction() {
		// Serialization
	}

	public SaveNewScenarioAction(EnvironmentReference environmentReference,
			ScenarioReference scenarioReference, boolean allowOverwrite) {
		this.environmentReference = environmentReference;
		// The reference is stored under the name newScenarioDetails, and handlers read it by that
		// name.
		this.newScenarioDetails = scenarioReference;
		this.allowOverwrite = allowOverwrite;
	}
}
