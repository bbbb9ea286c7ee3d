/*
 * Reply to a scenario save, holding one of the three SaveScenarioStatus values and an optional
 * message. The one-argument constructor leaves message null.
 */
package com.zaldarex.server.vie.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class SaveNewScenarioResult implements Result {

	public SaveScenarioStatus status;
	public String message;

	@SuppressWarnings("unused")
	SaveNewScenarioResult() {
		// Serialization
	}

	public SaveNewScenarioResult(SaveScenarioStatus status) {
		this.status = status;
	}

	public SaveNewScenarioResult(SaveScenarioStatus status, String message) {
		this.status = status;
		this.message = message;
	}

	public enum SaveScenarioStatus { SUCCESS, SCENARIO_ALREADY_EXISTS, FAILURE }

}
