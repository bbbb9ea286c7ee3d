/*
 * Declares role management for users, plus permission queries that take no user or domain, so each
 * instance answers for whatever user and domain it was built with.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

public interface PermissionsService {

    void removeRole(final User user, final Role role);

    void addRole(final User user, final Role role);

    Set<Role> getRoles(final User user);

    boolean isPermissioned(Permission permission);

    Set<Permission> getPermissions();

}
