/*
 * Implements RoleStore on top of JpaRoleManager, turning DomainId and User into the numeric domain
 * id and the user's name. Reads build their results from the stored mappings. Writes load the
 * current mapping, or start a new one when none exists, change its roles and hand it to
 * saveOrUpdate.
 */
package com.zaldarex.server.container.server.security.role;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JpaRoleStoreImpl implements RoleStore {

    private final JpaRoleManager manager;

    public JpaRoleStoreImpl(final JpaRoleManager manager) {
	this.manager = manager;
    }

    @Override
    public Set<Role> getRoles(final DomainId domainId, final User user) {
	final JpaUserRoleMapping mapping = manager.getByDomainAndName(domainId.id, user.getName());
	final Set<Role> roles = new HashSet<>();
	if (mapping != null) {
	    // Roles are copied into a new set, so a user without a mapping gets an empty set, not
	    // null, and changing the result leaves the mapping untouched.
	    roles.addAll(mapping.getRoles());
	}
	return roles;
    }

    @Override
    public void setRoles(final DomainId domainId, final User user, final Set<Role> roles) {
	JpaUserRoleMapping mapping = manager.getByDomainAndName(domainId.id, user.getName());
	if (mapping == null) {
	    mapping = new JpaUserRoleMapping(domainId.id, user.getName());
	}
	// Clearing first makes this a replacement: setting {A} on a user holding {A, B} leaves only
	// {A}.
	mapping.clearRoles();
	for (final Role role : roles) {
	    mapping.addRole(role);
	}
	manager.saveOrUpdate(mapping);
    }

    @Override
    public void addRole(final DomainId domainId, final User user, final Role role) {
	JpaUserRoleMapping mapping = manager.getByDomainAndName(domainId.id, user.getName());
	if (mapping == null) {
	    mapping = new JpaUserRoleMapping(domainId.id, user.getName());
	}
	mapping.addRole(role);
	manager.saveOrUpdate(mapping);
    }

    @Override
    public void removeRole(final DomainId domainId, final User user, final Role role) {
	JpaUserRoleMapping mapping = manager.getByDomainAndName(domainId.id, user.getName());
	// Even when nothing is stored, a new mapping is created and saved, so the user ends up with a
	// stored mapping that lacks the role.
	if (mapping == null) {
	    mapping = new JpaUserRoleMapping(domainId.id, user.getName());
	}
	mapping.removeRole(role);
	manager.saveOrUpdate(mapping);
    }

    @Override
    public Collection<UserRoles> getUserRoles(final DomainId domainId) {
	final Collection<JpaUserRoleMapping> mappings = manager.getByDomain(domainId.id);
	final ArrayList<UserRoles> userRoles = new ArrayList<>(mappings.size());
	for (final JpaUserRoleMapping mapping : mappings) {
	    // The User is rebuilt from the stored user id alone, with an empty set as its other
	    // argument.
	    final User user = new User(JpaUserRoleMapping.pcGetuserId(mapping), Collections.emptySet());
	    final UserRoles userRole = new UserRoles(user, mapping.getRoles());
	    userRoles.add(userRole);
	}
	return userRoles;
    }

    @Override
    public void removeUser(final DomainId domainId, final User user) {
	manager.delete(domainId.id, user.getName());
    }

    @Override
    public boolean hasRoleInAnyDomain(final User user, final Role requestedRole) {
	final Collection<JpaUserRoleMapping> mappings = manager.getByUser(user.getName());
	// The loop stops at the first mapping that holds the role; a user with no mappings gets false.
	for (final JpaUserRoleMapping jpaUserRoleMapping : mappings) {
	    if (jpaUserRoleMapping.getRoles().contains(requestedRole)) {
		return true;
	    }
	}
	return false;
    }
}
