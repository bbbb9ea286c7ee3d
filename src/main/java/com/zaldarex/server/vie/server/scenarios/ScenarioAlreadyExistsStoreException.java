/*
 * Checked exception for a scenario name that already exists in an environment; it extends
 * Exception directly rather than ScenarioException.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.model.vie1.Scenario;

public class ScenarioAlreadyExistsStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	private final EnvironmentId environmentId;
	private final Scenario scenario;

	public ScenarioAlreadyExistsStoreException(final EnvironmentId environmentId, final Scenario scenario) {

		// The message arguments are the scenario name, the environment name and the owner, in that
		// order, so neither argument may be null.
		super(NLSResources.getInstance().get(
				"scenarioAlreadyExistsStoreException_scenarionNameAlreadyExists", scenario.getName(),
				environmentId.name, scenario.getOwner()));

		this.environmentId = environmentId;
		this.scenario = scenario;

	}

	public EnvironmentId getEnvironmentId() {
		return environmentId;
	}

	public Scenario getScenario() {
		return scenario;
	}
}
