/*
 * Fetches the caller's permissions for action.domainId by asking the factory for a
 * PermissionsService built from the action and reading its permission set. The set and the domain
 * id are returned together. The handler reports RTCP_VIEW as the permission it requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.GetPermissionsAction;
import com.zaldarex.server.container.shared.action.GetPermissionsResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetPermissionsHandler extends ContainerBaseHandler<GetPermissionsAction, GetPermissionsResult> {

	private final PermissionsServiceFactory permissionServiceFactory;
	
	public GetPermissionsHandler(final PermissionsServiceFactory permissionServiceFactory){
		this.permissionServiceFactory = permissionServiceFactory;
	}
	
	@Override
	public GetPermissionsResult execute(final GetPermissionsAction action,
			final ExecutionContext context) throws DispatchException {
		// The handler keeps no service or permission set between calls; each request asks the
		// factory anew.
		PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
		Set<Permission> permissions = permissionService.getPermissions();
		return new GetPermissionsResult(action.domainId, permissions);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

}
