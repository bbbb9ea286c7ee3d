/*
 * Raised when a scenario cannot be started because the referenced scenario is already running in
 * its environment.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ScenarioAlreadyRunningInEnvironmentException extends
		ScenarioException {

	private static final long serialVersionUID = 1L;

	/**
	 * scenario reference
	 */
	private final ScenarioReference scenarioReference;

	public ScenarioAlreadyRunningInEnvironmentException(
			final ScenarioReference scenarioReference) {
		// Both the reference and its environment reference must be non-null; the message takes the
		// environment name first and then the scenario name.
		super(NLSResources.getInstance().get(
				"scenarioAlreadyRunningInEnvironmentException_canNotStartScenario",
				scenarioReference.environmentReference.name,
				scenarioReference.name));
		this.scenarioReference = scenarioReference;
	}

	/**
	 * @return scenario reference
	 */
	public ScenarioReference getScenarioReference() {
		return scenarioReference;
	}
}
