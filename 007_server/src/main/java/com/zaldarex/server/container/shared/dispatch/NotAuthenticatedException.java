package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.action.Action;

import net.customware.gwt.dispatch.shared.DispatchException;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Thrown when an authenticated action is sent but the recipient is either not logged in or their session has expired.
 */
public class NotAuthenticatedException extends DispatchException {
	private static final long serialVersionUID = 1L;

	/**
	 * The rejected action; null after the no-argument serialisation constructor.
	 */
	private Action<Result> action;
	
	// For GWT serialisation
	NotAuthenticatedException() {
	}
	
	public NotAuthenticatedException(final Action<Result> action) {
		this.action = action;
	}

	public Action<Result> getAction() {
		return action;
	}
}
