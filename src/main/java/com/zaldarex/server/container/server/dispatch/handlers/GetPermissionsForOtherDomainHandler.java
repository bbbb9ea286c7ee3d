/*
 * Reports the permission set the caller holds in the domain the action names. The factory builds a
 * PermissionsService from the action, its permissions are read, and they are returned with
 * action.domainId. The body matches the domain-permissions handler; only the action and result
 * types differ. The handler reports RTCP_VIEW as the permission it requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.GetPermissionsForOtherDomainAction;
import com.zaldarex.server.container.shared.action.GetPermissionsForOtherDomainResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetPermissionsForOtherDomainHandler extends
		ContainerBaseHandler<GetPermissionsForOtherDomainAction, GetPermissionsForOtherDomainResult> {

	private final PermissionsServiceFactory permissionServiceFactory;
	
	public GetPermissionsForOtherDomainHandler(final PermissionsServiceFactory permissionServiceFactory){
		this.permissionServiceFactory = permissionServiceFactory;
	}
	
	@Override
	public GetPermissionsForOtherDomainResult execute(
			final GetPermissionsForOtherDomainAction action,
			final ExecutionContext context) throws DispatchException {
		PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
		Set<Permission> permissions = permissionService.getPermissions();
		// The domain id echoed back comes from the action, not from the service. The response
		// therefore pairs the permission set with the id the client asked about.
		return new GetPermissionsForOtherDomainResult(action.domainId, permissions);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

}
