/*
 * Lists the users of one domain together with their roles, but only after checking that the caller
 * holds DOMAIN_USER_ALTER in that domain, through a PermissionsService the factory builds from the
 * action. When the check passes, the role data for action.domainId comes from RoleService.
 * Otherwise a NotCapableException is thrown carrying the action and the permissions the caller
 * does hold. The same permission is also reported by getRequiredPermission.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.GetDomainUsersAction;
import com.zaldarex.server.container.shared.action.GetDomainUsersResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.UserRoles;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;

import java.util.Collection;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDomainUsersHandler extends ContainerBaseHandler<GetDomainUsersAction, GetDomainUsersResult> {

	private final RoleService roleService;
	private final PermissionsServiceFactory permissionsServiceFactory;
	
	public GetDomainUsersHandler(final RoleService roleService, final PermissionsServiceFactory permissionsServiceFactory){
		this.roleService = roleService;
		this.permissionsServiceFactory = permissionsServiceFactory;
	}
	
	@Override
	public GetDomainUsersResult execute(final GetDomainUsersAction action, final ExecutionContext context)
			throws DispatchException {
		PermissionsService permissionService = permissionsServiceFactory.getPermissionService(action);
        // The check is made against the service that the factory returns for this action.
        if (permissionService.isPermissioned(Permission.DOMAIN_USER_ALTER)) {
    		// The domain id is read straight from the action's public field.
    		Collection<UserRoles> userRoles = roleService.getUserRoles(action.domainId);
    		return new GetDomainUsersResult(userRoles);
        }
      	// This line is reached only when the check fails. The exception carries the caller's
      	// actual permission set next to the rejected action.
      	throw new NotCapableException((Action) action, permissionService.getPermissions());
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.DOMAIN_USER_ALTER;
	}

}
