package com.zaldarex.server.oslc.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationPlanReference;

/**
 * Asks for the stub definition behind a stub automation plan and the agents of its environment.
 */
public class GetOslcAutomationPlanStubStartupDetailsAction extends BaseUserAction<GetOslcAutomationPlanStubStartupDetailsResult> {

	public OslcAutomationPlanReference id;

	@SuppressWarnings("unused")
	GetOslcAutomationPlanStubStartupDetailsAction() {
		// Serialization
	}

	public GetOslcAutomationPlanStubStartupDetailsAction(OslcAutomationPlanReference id) {
		super(id.environmentId.domainId);
		this.id = id;
	}
}
