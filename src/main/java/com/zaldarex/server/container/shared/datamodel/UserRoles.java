package com.zaldarex.server.container.shared.datamodel;

import java.util.HashSet;
import java.util.Set;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user with the roles it holds in one domain.
 */
public class UserRoles implements IsSerializable {

    public User user;
    public Set<Role> roles;

    UserRoles() {
        //GWT serialisation
    }

    public UserRoles(final User user, final Set<Role> roles) {
        this.user = user;
        this.roles = new HashSet<Role>(roles);
    }
}
