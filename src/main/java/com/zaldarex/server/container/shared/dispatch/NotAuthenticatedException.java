package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.ClientInitialisationDetails;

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
	
	/**
	 * The server's version and locale, for a client that has not yet started up.
	 */
	private ClientInitialisationDetails clientInitialisationDetails;

	@SuppressWarnings("unchecked")
	public NotAuthenticatedException(final Action<?> action, final ClientInitialisationDetails clientInitialisationDetails) {
		this.action = (Action<Result>) action;
		this.clientInitialisationDetails = clientInitialisationDetails;
	}

	@SuppressWarnings("unchecked")
	public <R extends Result> Action<R> getAction() {
		return (Action<R>) (Action<?>) action;
	}

	public ClientInitialisationDetails getClientInitialisationDetails() {
		return clientInitialisationDetails;
	}
}
