/*
 * Raised when the referenced scenario may not be overwritten; it carries the reference so callers
 * can report which scenario was refused.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ScenarioOverwriteNotAllowedException extends ScenarioException {

	private static final long serialVersionUID = 1L;

	/**
	 * scenario reference
	 */
	private final ScenarioReference scenarioReference;

	public ScenarioOverwriteNotAllowedException(final ScenarioReference scenarioReference) {
		// The localised message is filled with the scenario's name and then its owner, so the
		// reference must not be null.
		super(NLSResources.getInstance().get("scenarioOverwriteNotAllowedException_cannotOverwriteScenario", scenarioReference.name, scenarioReference.owner));
		this.scenarioReference = scenarioReference;
	}

	/**
	 * @return scenario reference
	 */
	public ScenarioReference getScenarioReference() {
		return scenarioReference;
	}
}
