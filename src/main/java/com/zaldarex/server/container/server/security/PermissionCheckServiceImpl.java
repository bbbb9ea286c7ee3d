/*
 * Answers permission checks by delegating to a permissions service built per call. With domain
 * security disabled every check passes at once; otherwise the token and domain are wrapped in a
 * new SecurityContext and the service from PermissionsServiceFactory decides.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

public class PermissionCheckServiceImpl implements PermissionCheckService {

    private final ContextService contextService;

    private final PermissionsServiceFactory permissionsServiceFactory;

    private final SecurityEnablementService securityEnablementService;

    public PermissionCheckServiceImpl(final ContextService contextService, final PermissionsServiceFactory permissionsServiceFactory, final SecurityEnablementService securityEnablementService) {
        this.contextService = contextService;
        this.permissionsServiceFactory = permissionsServiceFactory;
        this.securityEnablementService = securityEnablementService;
    }

    @Override
    public boolean checkPermission(final Permission permission, final DomainId domainId) {
        // Reads the token from the command context currently held by ContextService, then follows
        // the same path as an explicit token.
        SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        return checkPermission(permission, domainId, securityToken);
    }

    @Override
    public boolean checkPermission(final Permission permission, final DomainId domainId, final SecurityToken securityToken) {
        boolean domainSecurityEnabled = securityEnablementService.isDomainSecurityEnabled();
        if (domainSecurityEnabled) {
            SecurityContext context = new SecurityContext(securityToken, domainId);
            // The factory may throw UnauthorizedException here instead of returning, when user
            // security is enabled and the token does not authenticate.
            final PermissionsService permissionService = permissionsServiceFactory.getPermissionService(context);
            return permissionService.isPermissioned(permission);
        }
        // Reached only with domain security off: the permission, the domain and the token, even a
        // null one, are not examined.
        return true;
    }

}
