/*
 * Dashboard row for one running scenario, holding its reference, its environment and a flag, all
 * fixed at construction. Visitors reach it through accept, which hands the row to the visitor's
 * Scenario overload and returns that call's result.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

/**
 * A scenario running in the environment, shown below the running-scenarios row.
 */
public class Scenario implements DashboardRow{
	private final ScenarioReference scenarioReference;
	private final EnvironmentDetails environment;
	private final boolean onlyScenarioRunning;

	public Scenario(ScenarioReference scenarioReference,EnvironmentDetails environment,boolean onlyScenarioRunning){
		this.scenarioReference=scenarioReference;
		this.environment=environment;
		this.onlyScenarioRunning=onlyScenarioRunning;
	}
	public ScenarioReference getScenarioReference(){
		return scenarioReference;
	}
	public String getName(){
		// Reads the name from the reference on each call, so a null reference makes this throw a
		// NullPointerException.
		return scenarioReference.name;
	}
	public boolean isOnlyScenarioRunning(){
		return onlyScenarioRunning;
	}
	@Override
	public EnvironmentDetails getEnvironment(){
		return environment;
	}
	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
