/*
 * Computes permissions from the roles carried on the User given at construction, with no
 * per-domain lookup. Role changes through this service are ignored, and getRoles reports an empty
 * set for any user.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.HashSet;
import java.util.Set;

public class PermissionsServiceNoDomainSecurity extends AbstractPermissionsService {

    private final User user;

    private final boolean canAlterUsers;

    public PermissionsServiceNoDomainSecurity(final User user, final boolean canAlterUsers) {
        this.user = user;
        this.canAlterUsers = canAlterUsers;
    }

    @Override
    public void removeRole(final User user, final Role role) {
    }

    @Override
    public void addRole(final User user, final Role role) {
    }

    @Override
    public Set<Role> getRoles(final User user) {
        return new HashSet<>();
    }

    @Override
    public boolean isPermissioned(final Permission permission) {
        Set<Permission> permissions = getPermissions();
        // The permission set is rebuilt from the user's roles on each check, so nothing is cached
        // here.
        return permissions.contains(permission);
    }

    @Override
    public Set<Permission> getPermissions() {
        if (user == null) {
            return new HashSet<>(0);
        }
        // A null user has no permissions. Otherwise, the roles come from the User object itself.
        // DOMAIN_USER_ALTER is then removed even when a role grants it.
        Set<Permission> permissions = getPermissions(user.getRoles());
        // Without domain security, altering domain users is never permitted.
        permissions.remove(Permission.DOMAIN_USER_ALTER);
        return permissions;
    }

    @Override
    protected boolean canAlterUsers() {
        return canAlterUsers;
    }

    @Override
    protected boolean isDomainSecurityEnabled() {
        return false;
    }
}
