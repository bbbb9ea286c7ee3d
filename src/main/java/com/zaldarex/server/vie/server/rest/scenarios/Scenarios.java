/*
 * Wrapper around a list of scenarios that starts empty, so addScenario can be called straight
 * away.
 */
package com.zaldarex.server.vie.server.rest.scenarios;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of scenarios.
 */
public class Scenarios {

	private List<Scenario> scenarios = new ArrayList<Scenario>();

	public void addScenario(final Scenario scenario) {
		this.scenarios.add(scenario);
	}

	public List<Scenario> getScenarios() {
		return scenarios;
	}

	/**
	 * Replaces the list outright; after passing null, a later addScenario throws.
	 */
	public void setScenarios(final List<Scenario> scenarios) {
		this.scenarios = scenarios;
	}
}
