/*
 * Returns the current security configuration details, but only to a caller who holds
 * SECURITY_ADMIN. execute gets a PermissionsService for the incoming action from the factory and
 * checks that permission. If it passes, it reads the details from SecurityEnablementService and
 * wraps them in the result. Otherwise it throws NotCapableException with the caller's permissions.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.GetSecurityConfigAction;
import com.zaldarex.server.container.shared.action.GetSecurityConfigResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetSecurityConfigHandler extends ContainerBaseHandler<GetSecurityConfigAction, GetSecurityConfigResult> {
	/**
	 * Builds a PermissionsService for each action, so the check reflects whoever sent that action.
	 */
	private final PermissionsServiceFactory permissionServiceFactory;
	private final SecurityEnablementService securityEnablementService;

	public GetSecurityConfigHandler(final PermissionsServiceFactory securityServiceFactory,
			final SecurityEnablementService securityEnablementService) {
		this.permissionServiceFactory = securityServiceFactory;
		this.securityEnablementService = securityEnablementService;
	}

	@Override
	public GetSecurityConfigResult execute(final GetSecurityConfigAction action, final ExecutionContext context)
			throws DispatchException {
		// check permissions
		final PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
		// The permission is checked inside execute, so the configuration is read only after the
		// caller is confirmed as a security admin.
		if (permissionService.isPermissioned(Permission.SECURITY_ADMIN)) {
			final SecurityConfigDetails config = securityEnablementService.getSecurityConfigDetails();
			return new GetSecurityConfigResult(config);
		} else {
			// The exception carries the action and the permissions the caller does hold, not a
			// bare denial.
			throw new NotCapableException((Action) action, permissionService.getPermissions());
		}
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.SECURITY_ADMIN;
	}

}
