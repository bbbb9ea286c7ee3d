/*
 * Grants every permission check while ignoring role changes and reporting an empty role set for
 * any user. getPermissions returns null rather than a set, so callers that list permissions get no
 * collection.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.HashSet;
import java.util.Set;

public class NoSecurityPermissionsService implements PermissionsService {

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
        return true;
    }

    @Override
    public Set<Permission> getPermissions() {
        return null;
    }
}
