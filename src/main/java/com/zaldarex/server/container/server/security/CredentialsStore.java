package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.Role;

import java.util.Set;

/**
 * This class has three main uses:
 * <li>save user credentials in a storage</li>
 * <li>authenticate using stored credentials</li>
 * <li>configure the security delegation mechanism to third-party credential store</li>
 * 
 */
public interface CredentialsStore {
    /**
     * 
     * @param user
     *            Encode the password and saves the records in properties file for quick
     *            authentication afterwards.
     * @param password
     *            Non-encoded representation of the password.
     */
    void saveCredentials(final String user, final String password);

    /**
     * 
     * @param user
     *            The User name specified in the log-in window.
     * @param password
     *            The password to check.
     * @return The user name that is associated with the password in the store or null if
     *         the password combination was not matched in the store.
     */
    String hasMatch(final String user, final String password);

    /**
     * 
     * @return The collection of all user names in user store or empty set if no user
     *         credentials is saved in the store.
     */
    Set<String> getUsers();

    /**
     * 
     * @param user
     *            The user name whose existence to check.
     * @return The full name of the user whose existence to check or NULL if user does
     *         not exist.
     */
    String userExists(final String user);

    /**
     * 
     * @param user
     *            User name whose record to delete.
     * @return true if user is found and deleted, false otherwise.
     */
    boolean deleteUser(final String user);

    /**
     * 
     * @param user
     *            The user name to get role(s) for.
     * @return The roles the specified user assumes in application.
     */
    Set<Role> getRoles(final String user);

    /**
     * 
     * @param user
     *            The user whose role to remove.
     * @param role
     *            The role to remove from user.
     */
    void removeRole(final String user, final Role role);

    /**
     * 
     * @param user
     *            The user whose role to add.
     * @param role
     *            The role to add to user.
     */
    void addRole(final String user, final Role role);

    /**
     * 
     * @return true if this credentials store allows to add/delete users.
     */
    boolean canAlterUsers();

    /**
     * Initialize this store
     */
    void init();
    
    /**
     * Close the credentials store. Force it to release all connections and files.
     */
    void close();
}
