/*
 * Resolves permissions by asking the RoleService for the user's roles within the DomainId fixed at
 * construction, on every call. Role reads and changes for any user are delegated to that service
 * under the same domain. getPermissions and isPermissioned always concern the constructor's user,
 * not a user passed in, and a null user gets an empty set.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.HashSet;
import java.util.Set;

public class PermissionsServiceWithDomainSecurity extends AbstractPermissionsService {

    private final User user;

    private final DomainId domainId;

    private final RoleService roleService;

    private final boolean canAlterUsers;

    public PermissionsServiceWithDomainSecurity(final User user, final DomainId domainId, final RoleService roleService, final boolean canAlterUsers) {
        this.user = user;
        this.domainId = domainId;
        this.roleService = roleService;
        this.canAlterUsers = canAlterUsers;
    }

    /**
     * The user argument is passed through, but the domain is always the one given at construction.
     */
    @Override
    public void removeRole(final User user, final Role role) {
        roleService.removeRole(domainId, user, role);
    }

    @Override
    public void addRole(final User user, final Role role) {
        roleService.addRole(domainId, user, role);
    }

    @Override
    public Set<Role> getRoles(final User user) {
        return roleService.getRoles(domainId, user);
    }

    @Override
    public boolean isPermissioned(final Permission permission) {
        Set<Permission> permissions = getPermissions();
        return permissions.contains(permission);
    }

    @Override
    public Set<Permission> getPermissions() {
        if (user == null) {
            return new HashSet<>(0);
        }
        // The roles are fetched fresh on each call, so changes made through addRole or removeRole
        // take effect on the next check.
        Set<Role> roles = roleService.getRoles(domainId, user);
        return getPermissions(roles);
    }

    @Override
    protected boolean canAlterUsers() {
        return canAlterUsers;
    }

    @Override
    protected boolean isDomainSecurityEnabled() {
        return true;
    }
}
