/*
 * Applies role rules on top of a RoleStore, delegating plain reads and writes. It adds the global
 * server-admin role and a domain-less API-user role.
 */
package com.zaldarex.server.container.server.security.role;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class RoleServiceImpl implements RoleService {
    private final RoleStore roleStore;

    public RoleServiceImpl(RoleStore roleStore) {
        this.roleStore = roleStore;
    }

    @Override
    public Collection<UserRoles> getUserRoles(DomainId domainId) {
        return roleStore.getUserRoles(domainId);
    }

    /**
     * SERVER_ADMIN comes from the User itself in every case. With a null domain, a user holding
     * API_USER or USER in any domain gets API_USER. For example, USER in one domain gives
     * {API_USER}.
     */
    @Override
    public Set<Role> getRoles(DomainId domainId, User user) {
        Set<Role> roles = new HashSet<>();
        if (user.hasRole(Role.SERVER_ADMIN)) {
            roles.add(Role.SERVER_ADMIN);
        }
        if (domainId != null) {
            roles.addAll(roleStore.getRoles(domainId, user));
        } else {
            if (roleStore.hasRoleInAnyDomain(user, Role.API_USER) ||
                    roleStore.hasRoleInAnyDomain(user, Role.USER)) {
                roles.add(Role.API_USER);
            }
        }

        return roles;
    }

    @Override
    public void setRoles(DomainId domainId, User user, Set<Role> roles) {
        // An empty set deletes the user's mapping rather than storing an empty one; a null set
        // throws NullPointerException.
        if (roles.isEmpty()) {
            roleStore.removeUser(domainId, user);
        } else {
            roleStore.setRoles(domainId, user, roles);
        }
    }

    @Override
    public void addRole(DomainId domainId, User user, Role role) {
        roleStore.addRole(domainId, user, role);
    }

    @Override
    public void removeRole(DomainId domainId, User user, Role role) {
        roleStore.removeRole(domainId, user, role);
    }
}
