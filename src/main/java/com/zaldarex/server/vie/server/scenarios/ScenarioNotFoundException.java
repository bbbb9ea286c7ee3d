/*
 * Raised when no scenario exists for the given id; the id is kept so callers can see which lookup
 * failed.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;

public class ScenarioNotFoundException extends ScenarioException {

	private static final long serialVersionUID = 1L;

	/**
	 * scenario ID
	 */
	private final ScenarioId scenarioId;

	public ScenarioNotFoundException(final ScenarioId scenarioId) {
		// A null scenarioId gives the text "null" in the message instead of failing, but a
		// non-null one must hold a non-null id.
		super(NLSResources.getInstance().get("scenarioNotFoundException_couldNotFindScenarioWithID", scenarioId == null ? "null" : scenarioId.id.toString()));
		this.scenarioId = scenarioId;
	}

	/**
	 * @return scenario ID
	 */
	public ScenarioId getScenarioId() {
		return scenarioId;
	}
}
