/*
 * Raised when the referenced scenario may not be deleted; it keeps the reference so the caller can
 * report the refused scenario by name and owner.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ScenarioDeleteNotAllowedException extends ScenarioException {

	private static final long serialVersionUID = 1L;

	/**
	 * scenario reference
	 */
	private final ScenarioReference scenarioReference;

	public ScenarioDeleteNotAllowedException(final ScenarioReference scenarioReference) {
		// The localised message is filled with the scenario's name and then its owner, so the
		// reference must not be null.
		super(NLSResources.getInstance().get("scanarioDeleteNotAllowedException_canNotDeleteScenario", scenarioReference.name, scenarioReference.owner));
		this.scenarioReference = scenarioReference;
	}

	/**
	 * @return scenario reference
	 */
	public ScenarioReference getScenarioReference() {
		return scenarioReference;
	}
}
