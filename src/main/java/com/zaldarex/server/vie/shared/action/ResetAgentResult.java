/*
 * Reply to an agent reset, holding one flag that isOk returns just as the constructor received it.
 */
package com.zaldarex.server.vie.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class ResetAgentResult implements Result {

	private boolean ok;

	@SuppressWarnings("unused")
	ResetAgentResult() {
		// Serialization
	}

	public ResetAgentResult(boolean success) {
		ok = success;
	}

	public boolean isOk() {
		return ok;
	}
}
