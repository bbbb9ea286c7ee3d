package com.zaldarex.server.container.shared.dispatch;

import java.util.HashSet;
import java.util.Set;

import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;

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
	
	/**
	 * The permissions the caller does hold, so the client can bring its view of them up to date.
	 */
	private HashSet<Permission> permissions;

	@SuppressWarnings("unchecked")
	public NotCapableException(final Action<?> action, final Set<Permission> permissions) {
		this.action = (Action<Result>) action;
		this.permissions = permissions == null ? null : new HashSet<Permission>(permissions);
	}

	@SuppressWarnings("unchecked")
	public <R extends Result> Action<R> getAction() {
		return (Action<R>) (Action<?>) action;
	}

	public Set<Permission> getPermissions() {
		return permissions;
	}


}
