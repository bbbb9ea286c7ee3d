package com.talnoro.ghTester.results.model;

public interface ScenarioDetailsFactory {

    ExecutedScenarioDetails newInstance(AbstractExecutedResourceDetails parent, Long scenarioExecutionId, String scenarioId,
            String scenario, Long startTime, Long endTime, Object notesPk, String status, String rootSuite);
}
