/*
 * An empty gwt-dispatch Result whose reply carries no data.
 */
package com.zaldarex.server.vie.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class StopAgentResultResult implements Result {

	/**
	 * No-argument constructor, needed for GWT serialisation.
	 */
	public StopAgentResultResult() {
	}
}
