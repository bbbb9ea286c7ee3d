/*
 * Returns every user known to AuthenticationService together with the persistent authentication
 * records from TokenService, packed into one result. The two services are queried one after the
 * other and independently. execute makes no permission check of its own, so the only permission
 * tied to this handler is the one getRequiredPermission declares.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.action.GetSecurityTokensAction;
import com.zaldarex.server.container.shared.action.GetSecurityTokensResult;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collection;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetSecurityTokensHandler extends ContainerBaseHandler<GetSecurityTokensAction, GetSecurityTokensResult> {

	private final AuthenticationService authenticationService;
	private final TokenService tokenService;

	public GetSecurityTokensHandler(final AuthenticationService authenticationService, final TokenService tokenService) {
		this.authenticationService = authenticationService;
		this.tokenService = tokenService;
	}

	@Override
	public GetSecurityTokensResult execute(final GetSecurityTokensAction action, final ExecutionContext context)
			throws DispatchException {
		// Users and records are fetched separately, and the result pairs them without matching one
		// against the other.
		final Set<User> users = authenticationService.getUsers();
		final Collection<AuthenticationRecord> records = tokenService.getPersistentAuthenticationRecords();
		return new GetSecurityTokensResult(users, records);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.SECURITY_ADMIN;
	}

}
