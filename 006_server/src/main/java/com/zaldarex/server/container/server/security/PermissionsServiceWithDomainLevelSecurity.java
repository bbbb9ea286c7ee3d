/*
 * Answers role and permission questions for one fixed domain by passing that domain to the role
 * service on every call. Role edits and lookups apply to whichever user is passed in, while
 * permission checks always use the user given at construction.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.HashSet;
import java.util.Set;

public class PermissionsServiceWithDomainLevelSecurity implements PermissionsService {

    /**
     * Only the permission methods read this user. A null here means an empty permission set, not
     * an error.
     */
    final private User user;
    final private DomainId domainId;
    final private RoleService roleService;

    public PermissionsServiceWithDomainLevelSecurity(final User user, final DomainId domainId, final RoleService roleService) {
        this.user = user;
        this.domainId = domainId;
        this.roleService = roleService;
    }


    @Override
    public void removeRole(final User user, final Role role) {
        // The user argument shadows the field, so roles can be changed for any user, scoped only
        // by domainId.
        roleService.removeRole(domainId, user, role);
    }

    @Override
    public void addRole(final User user, final Role role) {
        roleService.addRole(domainId, user, role);
    }

    @Override
    public Set<Role> getRoles(final User user) {
        final Set<Role> roles = roleService.getRoles(domainId, user);
        return roles;
    }


    @Override
    public boolean isPermissioned(final Permission permission) {
        // Rebuilds the full permission set on each check, so each call makes two role-service
        // lookups.
        final Set<Permission> permissions = getPermissions();
        return permissions.contains(permission);
    }

    @Override
    public Set<Permission> getPermissions() {
        // With no user, this returns an empty set, so isPermissioned returns false for every
        // permission.
        if (user == null) {
            return new HashSet<Permission>(0);
        }
        final Set<Role> roles = roleService.getRoles(domainId, user);
        // Roles from this domain only are turned into permissions by the role service.
        final Set<Permission> permissions = roleService.getPermissions(roles);
        return permissions;
    }
}
