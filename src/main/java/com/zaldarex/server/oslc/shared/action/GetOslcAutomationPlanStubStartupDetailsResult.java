/*
 * Carries a stub definition, the agents it could be started on, and whether it is a database stub,
 * in public fields set once by the full constructor.
 */
package com.zaldarex.server.oslc.shared.action;

import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetOslcAutomationPlanStubStartupDetailsResult implements Result {

	public WireStubDefinition stubDefinition;
	public List<WireAgentInstance> agents;
	/**
	 * Defaults to false when the object is built through the serialization constructor.
	 */
	public boolean databaseStub;

	@SuppressWarnings("unused")
	GetOslcAutomationPlanStubStartupDetailsResult() {
		// Serialization
	}

	public GetOslcAutomationPlanStubStartupDetailsResult(WireStubDefinition stubDefinition,
			List<WireAgentInstance> agents, boolean databaseStub) {
		this.stubDefinition = stubDefinition;
		this.agents = agents;
		this.databaseStub = databaseStub;
	}
}
