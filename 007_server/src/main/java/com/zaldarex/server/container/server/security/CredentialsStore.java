package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.capability.CapabilityProvider;

import java.util.Set;

/**
 * Represents a security store for RTCP.
 */
public interface CredentialsStore extends CapabilityProvider {

    /**
     * Saves credentials to the store.
     *
     * @param user
     *            user details
     * @param password
     *            password
     */
    void saveCredentials(String user, String password);

    /**
     * Determines whether the supplied user and password exists in the store.
     *
     * @param user
     *            user details
     * @param password
     *            password
     * @return <code>true</code> if the credentials exist in the repository; <code>false</code> otherwise
     */
    boolean hasMatch(String user, String password);

    /**
     * Retrieves existings users in the RTCP repository
     *
     * @return set of users
     */
    Set<String> getUsers();

    /**
     * Determines whether a particular user exists or not.
     *
     * @param user
     *            user to check for
     * @return <code>true</code> if found, <code>false</code> otherwise
     */
    boolean userExists(String user);

    /**
     * Deletes a user from the RTCP repository.
     *
     * @param user
     *            user details
     * @return <code>true</code> if deleted, <code>false</code> otherwise
     */
    boolean deleteUser(String user);

    /**
     * Retrieves all roles associated with a user.
     *
     * @param user
     *            user details
     * @return set of roles associated with the user
     */
    Set<String> getRoles(String user);

    /**
     * Removes a role.
     *
     * @param user
     *            user details
     * @param role
     *            role details
     */
    void removeRole(String user, String role);

    /**
     * Adds a role.
     *
     * @param user
     *            user details
     * @param role
     *            role details
     */
    void addRole(String user, String role);

    /**
     * Initialise the credentials store.
     */
    void init();

    /**
     * Shutdown the credentials store.
     */
    void close();

}
