/*
 * Raised when a scenario with the referenced name and owner already exists; it carries the
 * reference so callers can report which scenario clashed.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class ScenarioAlreadyExistsException extends ScenarioException {

	private static final long serialVersionUID = 1L;

	/**
	 * scenario reference
	 */
	private final ScenarioReference scenarioReference;

	public ScenarioAlreadyExistsException(final ScenarioReference scenarioReference) {
		// The localised message is filled with the scenario's name and then its owner, so the
		// reference must not be null.
		super(NLSResources.getInstance().get("scenarioAlreadyExistsException_scenarioAlreadyExists", scenarioReference.name, scenarioReference.owner));
		this.scenarioReference = scenarioReference;
	}

	/**
	 * @return scenario reference
	 */
	public ScenarioReference getScenarioReference() {
		return scenarioReference;
	}
}
