/*
 * Returns the permissions the caller holds for the domain named in the action. The factory builds
 * a PermissionsService from the action, its permission set is read, and that set is wrapped
 * together with action.domainId in the result. The handler reports RTCP_VIEW as its own required
 * permission.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.GetDomainPermissionsAction;
import com.zaldarex.server.container.shared.action.GetDomainPermissionsResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDomainPermissionsHandler extends
		ContainerBaseHandler<GetDomainPermissionsAction, GetDomainPermissionsResult> {

	private final PermissionsServiceFactory permissionServiceFactory;
	
	public GetDomainPermissionsHandler(final PermissionsServiceFactory permissionServiceFactory){
		this.permissionServiceFactory = permissionServiceFactory;
	}
	
	@Override
	public GetDomainPermissionsResult execute(
			final GetDomainPermissionsAction action,
			final ExecutionContext context) throws DispatchException {
		// The action itself is handed to the factory, which chooses the service from it. No
		// separate security context is built here.
		PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
		Set<Permission> permissions = permissionService.getPermissions();
		return new GetDomainPermissionsResult(action.domainId, permissions);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

}
