package com.zaldarex.server.vie.server.scenario.store;

import com.zaldarex.server.vie.server.scenario.Scenario;

import java.util.Collection;
import java.util.Set;

/**
 * Where the scenario store keeps its scenarios. Updates and deletes name the revision they were
 * made against.
 */
public interface ScenarioPersistenceStrategy {

  Scenario createScenario(CreateScenarioCommand creation);

  Scenario readScenario(String scenarioId);

  Set<Scenario> readScenarios(Collection<? extends String> ids);

  Set<Scenario> readScenarios();

  ScenarioUpdate updateScenario(UpdateScenarioCommand update, String revision);

  Scenario deleteScenario(String scenarioId, String revision);

}
