package com.zaldarex.server.container.server.security;

import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.security.HasSecurityContext;

public class PermissionsServiceFactory {

    /**
     * Sentinel domain id for contexts tied to no real domain, such as SecurityContext.INTERNAL.
     */
    public static final DomainId NA_DOMAIN = new DomainId(-1337L);

    private final AuthenticationService authenticationService;

    private final SecurityEnablementService securityEnablementService;

    private final RoleService roleService;

    public PermissionsServiceFactory(final AuthenticationService authenticationService, final SecurityEnablementService securityEnablementService, final RoleService roleService) {
        this.authenticationService = authenticationService;
        this.securityEnablementService = securityEnablementService;
        this.roleService = roleService;
    }

    public PermissionsService getPermissionService(final HasSecurityContext hasSecurityContext) {
        SecurityToken token = hasSecurityContext.getSecurityToken();
        DomainId domainId = hasSecurityContext.getDomainId();

        if (authenticationService.isUserSecurityEnabled()) {
            // Read once and passed to whichever user-bound service is built.
            boolean canAlterUsers = authenticationService.canAlterUsers();
            AuthenticationResponse response = authenticationService.isAuthenticated(token, false);
            // If we have domain security and not authenticated then just fail.
            if (securityEnablementService.isDomainSecurityEnabled()) {
                if (!response.isAuthenticated()) {
                    throw new UnauthorizedException();
                }
                return new PermissionsServiceWithDomainSecurity(response.getUser(), domainId, roleService, canAlterUsers);
            } else {
                // This branch uses response.getUser() without checking isAuthenticated, and the
                // domain id read above is not passed on.
                return new PermissionsServiceNoDomainSecurity(response.getUser(), canAlterUsers);
            }
        } else {
            return new NoSecurityPermissionsService();
        }
    }

}
