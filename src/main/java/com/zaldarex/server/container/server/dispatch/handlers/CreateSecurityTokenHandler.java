/*
 * Issues a persistent security token for a user who must already be known to the authentication
 * service. The TokenService generates the token with the action's description and an expiry of
 * Long.MAX_VALUE, and the resulting AuthenticationRecord is returned to the client. An unknown
 * user or a failed generation raises a ServerSideException with a localised message.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.action.CreateSecurityTokenAction;
import com.zaldarex.server.container.shared.action.CreateSecurityTokenResult;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Handler to create security tokens.
 *
 */
public class CreateSecurityTokenHandler extends
		ContainerBaseHandler<CreateSecurityTokenAction, CreateSecurityTokenResult> {

	private final AuthenticationService authenticationService;
	private final TokenService tokenService;

	public CreateSecurityTokenHandler(final AuthenticationService authenticationService, final TokenService tokenService) {
		this.authenticationService = authenticationService;
		this.tokenService = tokenService;
	}

	@Override
	public CreateSecurityTokenResult execute(final CreateSecurityTokenAction action, final ExecutionContext context)
			throws DispatchException {
		// Only the name is taken from the action's user; the User used afterwards is the one found
		// by the authentication service.
		final String userFromAction = action.user.getName();
		final User realUser = this.authenticationService.userExists(userFromAction);
		// A null lookup means the name is unknown, and the exception message includes that name.
		if (realUser == null) {
			throw new ServerSideException(NLSResources.getInstance().get("createSecurityTokenHandler_unknownUser",
					userFromAction));
		}
		// No expiry date
		final long expiryDateMillis = Long.MAX_VALUE;
		final AuthenticationRecord record = this.tokenService.generatePersistentToken(realUser.getName(),
				expiryDateMillis, action.description);
		// A null record from the token service is the only failure signal checked here.
		if (record == null) {
			throw new ServerSideException(NLSResources.getInstance().get("createSecurityTokenHandler_failed"));
		}
		return new CreateSecurityTokenResult(record);
	}

	/**
	 * The token-creation permission is declared here, and execute makes no permission check of its
	 * own.
	 */
	@Override
	public Permission getRequiredPermission() {
		return Permission.SECURITY_CREATE_TOKENS;
	}
}
