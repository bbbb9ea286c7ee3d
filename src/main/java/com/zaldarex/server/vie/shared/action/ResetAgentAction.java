/*
 * Asks the server to reset one agent, named by the WireAgentInstance given to the constructor and
 * read back only through getAgentInstance.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;

public class ResetAgentAction extends BaseUserAction<ResetAgentResult> {

	private WireAgentInstance agentInstance;

	@SuppressWarnings("unused")
	ResetAgentAction() {
		// Serialization
	}

	public ResetAgentAction(WireAgentInstance agent) {
		agentInstance = agent;
	}

	public WireAgentInstance getAgentInstance() {
		return agentInstance;
	}

}
