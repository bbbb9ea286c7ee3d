/*
 * Reports whether a username exists by asking AuthenticationService and sending back a boolean.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.UserExistsAction;
import com.zaldarex.server.container.shared.action.UserExistsResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class UserExistsHandler extends ContainerBaseHandler<UserExistsAction, UserExistsResult> {

	private final AuthenticationService authenticationService;

	public UserExistsHandler(final AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}

	@Override
	public UserExistsResult execute(final UserExistsAction action, final ExecutionContext context)
			throws DispatchException {
		// userExists returns an object, not a boolean, and the answer is true only when that
		// object is non-null; for example, a null return for an unknown name becomes false.
		return new UserExistsResult(authenticationService.userExists(action.getUsername()) != null);
	}

	@Override
	public Permission getRequiredPermission() {
		// Needs only USER_NAME_CHECK, not the RTCP_VIEW that the user-listing handler declares.
		return Permission.USER_NAME_CHECK;
	}

}
