/*
 * Logs the caller out by passing the security token carried in the action to
 * AuthenticationService.unauthenticate, then returns an empty result.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.action.LogoutResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class LogoutHandler extends ContainerBaseHandler<LogoutAction, LogoutResult> {

	private final AuthenticationService authenticationService;

	private LogoutHandler(final AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}

	@Override
	public LogoutResult execute(final LogoutAction action, final ExecutionContext context) throws DispatchException {
		// The token is taken from the action, so what gets unauthenticated is whichever token the
		// request carried.
		authenticationService.unauthenticate(action.getSecurityToken());
		return new LogoutResult();
	}

	@Override
	public Permission getRequiredPermission() {
		// Requires only RTCP_VIEW, the same permission the user-reading handlers declare.
		return Permission.RTCP_VIEW;
	}

}
