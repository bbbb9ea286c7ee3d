package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

/**
 * This class defines the contract for authenticating and authorizing users to the
 * application. It is supported by {@link CredentialsStore} mechanism in case the
 * application has run-time credentials API, where user credentials can be added,
 * deleted,...
 */
public interface AuthenticationService {
    /**
     * 
     * @param user
     *            user name
     * @param password
     *            The password to authenticate the user with.
     */
    AuthenticationResponse authenticate(final String user, final String password);

    /**
     * Save encrypted user credentials in the data store that has access to.
     * 
     * @param user
     *            user name
     * @param password
     *            Non-encrypted user password.
     * @return true if credentials have been successfully saved.
     */
    boolean saveCredentials(final String user, final String password);

    /**
     * 
     * @return All users that are currently present in the datastore, or empty set when
     *         there is no underlying store to persist user credentials, or the store
     *         doesn't have any credentials present.
     */
    Set<User> getUsers();

    /**
     * 
     * @param user
     *            user name
     */
    User userExists(final String user);

    /**
     * 
     * @param user
     *            user name
     * @return true is the user specified is successfully deleted.
     */
    boolean deleteUser(final String user);

    /**
     * 
     * @param userSecurityEnabled
     *            Enable the container security.
     */
    void setUserSecurityEnabled(final boolean userSecurityEnabled, final User user);

    /**
     * 
     * @return A property that indicates if the application user credentials are save
     *         encrypted and authentication service starts when container server starts.
     */
    boolean isUserSecurityEnabled();

    /**
     * 
     * @return The time after which an inactive user (which provided valid token at
     *         {@link #isAuthenticated(SecurityToken, boolean)} method) session will be
     *         automatically destroyed.
     */
    long getSessionInactiveTimeout();

    /**
     * 
     * @param securityToken
     *            Application token previously generated for a user.
     * @param updateLastAccessedTime
     *            Current access time should replace the one from session or not.
     */
    AuthenticationResponse isAuthenticated(final SecurityToken securityToken, boolean updateLastAccessedTime);

    /**
     * Logout currently authenticated user.
     * 
     * @param token
     *            Security token for currently authenticated user.
     */
    void unauthenticate(final SecurityToken token);

    /**
     * 
     * @param user
     *            The user whose role to remove.
     * @param role
     *            Role to remove from user.
     * @return {@link User} object with modified roles.
     */
    User removeRole(final User user, final Role role);

    /**
     * Add role to user.
     * 
     * @param user
     *            The user whose role to add.
     * @param role
     *            Role to add to user.
     */
    User addRole(final User user, final Role role);

    /**
     * 
     * @return true is this credential store allows user credentials change.
     */
    boolean canAlterUsers();
}
