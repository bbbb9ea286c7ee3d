package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A user by name with the server-wide roles it holds. Equality goes by name alone.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The user with no roles that a request runs as until a login names another (and always while
     * security is off).
     */
    public static final User DEFAULT_USER = new User(DefaultUserNames.DEFAULT_USER_NAME.getName(), null);

    /**
     * The user that work started by the test tools runs as.
     */
    public static final User RIT_USER = new User(DefaultUserNames.REMOTE_RIT_USER_NAME.getName(), null);

    private String name;
    private HashSet<Role> roles = new HashSet<Role>();

    User() {
        //GWT serialisation
    }

    public User(final String name, final Set<Role> roles) {
        this.name = name;
        if (roles != null) {
            this.roles.addAll(roles);
        }
    }

    public static User getDefaultUser() {
        return DEFAULT_USER;
    }

    public String getName() {
        return name;
    }

    public Set<Role> getRoles() {
        return Collections.unmodifiableSet(roles);
    }

    public boolean hasRole(final Role role) {
        return roles.contains(role);
    }

    public boolean hasRole(final String roleId) {
        return hasRole(Role.fromString(roleId));
    }

    /**
     * True when the environment is locked by a user other than this one.
     */
    public boolean isEnvironmentLockedByOtherUser(final EnvironmentDetails environment) {
        return environment != null && environment.lock != null && !isHolder(environment.lock);
    }

    /**
     * True when the environment is locked by this user.
     */
    public boolean isEnvironmentLockedByCurrentUser(final EnvironmentDetails environment) {
        return environment != null && environment.lock != null && isHolder(environment.lock);
    }

    private boolean isHolder(final EnvironmentLock lock) {
        return name == null ? lock.lockedBy == null : name.equals(lock.lockedBy);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof User && (name == null ? ((User) obj).name == null : name.equals(((User) obj).name));
    }

    @Override
    public String toString() {
        return name;
    }
}
