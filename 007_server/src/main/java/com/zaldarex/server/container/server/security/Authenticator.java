package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Set;

/**
 * Represents an authentication module.
 */
public interface Authenticator {

    /**
     * Logs in the user with the supplied credentials.
     *
     * @param user
     *            user details
     * @param password
     *            password
     * @return login response detailing whether log in succeeded and user role if known
     */
    Pair<Boolean, Set<String>> login(String user, String password);

    /**
     * Tests whether or not the supplied user exists in this store.
     *
     * @param user
     *            user details
     * @return <code>true</code> if the user exists; <code>false</code> otherwise
     */
    boolean userExists(String user);

    /**
     * Retrieves the list of all permissible groups.
     *
     * @return set of all groups
     */
    Set<String> getAllGroups();

    /**
     * Closes the authenticator.
     */
    void close();

}
