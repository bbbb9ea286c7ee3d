/*
 * Returns users through a public field and also through getUsers, so both paths yield the same
 * reference.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collection;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Collection of users.
 */
public class GetUsersResult implements Result {

    public Collection<User> users;

    /**
     * No-argument constructor for serialization; it leaves users null.
     */
    @SuppressWarnings("unused")
    GetUsersResult() {
    }

    /**
     * Stores the collection as given, null included, without copying it.
     */
    public GetUsersResult(Collection<User> users) {
        this.users = users;
    }

    public Collection<User> getUsers() {
        return users;
    }

}
