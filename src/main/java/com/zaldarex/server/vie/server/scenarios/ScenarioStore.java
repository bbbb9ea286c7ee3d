package com.zaldarex.server.vie.server.scenarios;

import com.google.common.collect.Multimap;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.List;

/**
 * Keeps the saved scenarios of every environment.
 */
public interface ScenarioStore {

	Multimap<EnvironmentId, Scenario> getScenarios();

	/**
	 * @return the scenario, or null when there is none with that id
	 */
	Scenario getScenario(ScenarioId scenarioId);

	/**
	 * @return the scenario of that name in the environment, or null
	 */
	Scenario getScenario(EnvironmentId environmentId, String name);

	List<Scenario> findScenarios(EnvironmentId environment);

	/**
	 * Finds the scenarios matching the set fields of the example.
	 */
	List<Scenario> findScenariosByExample(ScenarioReference example);

	ScenarioId saveScenario(EnvironmentId environmentId, Scenario scenario);

	void updateScenario(ScenarioId scenarioId, Scenario scenario);

	void deleteScenario(ScenarioId scenarioId);
}
