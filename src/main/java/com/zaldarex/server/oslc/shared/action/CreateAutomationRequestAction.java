package com.zaldarex.server.oslc.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.vie.shared.action.StartScenarioAction;
import com.zaldarex.server.vie.shared.action.StartStubAction;

/**
 * Starts a stub or a scenario on behalf of an OSLC automation request. Exactly one of the two
 * start actions is expected; the stub one wins when both are set.
 */
public class CreateAutomationRequestAction extends BaseUserAction<CreateAutomationRequestResult> {

	public StartStubAction startStubAction;
	public StartScenarioAction startScenarioAction;
	public DomainId domainId;

	@SuppressWarnings("unused")
	CreateAutomationRequestAction() {
		// Serialization
	}

	public CreateAutomationRequestAction(DomainId domainId, StartStubAction startStubAction,
			StartScenarioAction startScenarioAction) {
		super(domainId);
		this.domainId = domainId;
		this.startStubAction = startStubAction;
		this.startScenarioAction = startScenarioAction;
	}
}
