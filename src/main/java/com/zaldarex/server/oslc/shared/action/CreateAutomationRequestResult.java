/*
 * Reply to an automation request: each constructor sets one start result, stub or scenario, and
 * leaves the other null, together with a reference to the started request.
 */
package com.zaldarex.server.oslc.shared.action;

import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationRequestReference;
import com.zaldarex.server.vie.shared.action.StartScenarioResult;
import com.zaldarex.server.vie.shared.action.StartStubResult;

import net.customware.gwt.dispatch.shared.Result;

public class CreateAutomationRequestResult implements Result {

	public StartStubResult startStubResult;
	public StartScenarioResult startScenarioResult;
	/**
	 * Null when the start produced no agent result to refer to.
	 */
	public OslcAutomationRequestReference requestReference;

	@SuppressWarnings("unused")
	CreateAutomationRequestResult() {
		// Serialization
	}

	/**
	 * Callers tell which kind of start ran by checking which result field is non-null.
	 */
	public CreateAutomationRequestResult(StartStubResult startStubResult, OslcAutomationRequestReference requestReference) {
		this.startStubResult = startStubResult;
		this.requestReference = requestReference;
	}

	public CreateAutomationRequestResult(StartScenarioResult startScenarioResult, OslcAutomationRequestReference requestReference) {
		this.startScenarioResult = startScenarioResult;
		this.requestReference = requestReference;
	}
}
