package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.action.Action;

import net.customware.gwt.dispatch.shared.DispatchException;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Thrown when a capability restricted action is sent but the recipient has insufficient permissions to fulfill it.
 */
public class NotCapableException extends DispatchException {
	/**
	 * Gives serialisation a fixed version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The rejected action; null after the no-argument serialisation constructor.
	 */
	private Action<Result> action;
	
	// For GWT serialisation
	NotCapableException() {
	}
	
	public NotCapableException(final Action<Result> action) {
		this.action = action;
	}

	public Action<Result> getAction() {
		return action;
	}


}
