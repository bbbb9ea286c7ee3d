/*
 * Declares per-domain role operations, each keyed by a DomainId and a User: listing the roles of
 * every user in a domain, reading one user's role set, replacing that set, or adding and removing
 * a single role.
 */
package com.zaldarex.server.container.server.security.role;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

import java.util.Collection;
import java.util.Set;

/**
 * The roles users hold in each domain.
 */
public interface RoleService {

    Collection<UserRoles> getUserRoles(DomainId domainId);

    Set<Role> getRoles(DomainId domainId, User user);

    void setRoles(DomainId domainId, User user, Set<Role> roles);

    void addRole(DomainId domainId, User user, Role role);

    void removeRole(DomainId domainId, User user, Role role);
}
