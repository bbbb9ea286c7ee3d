package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.capability.CapabilityProvider;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

/**
 * Interface that defines general security related tasks.
 */
public interface AuthenticationService extends CapabilityProvider {

    /**
     * Authenticates the user.
     *
     * @param userName
     *            user name
     * @param password
     *            password
     * @return response from attempting to authenticate
     */
    AuthenticationResponse authenticate(String userName, String password);

    /**
     * Saves credentials.
     *
     * @param userName
     *            user name
     * @param password
     *            password
     * @return whether user already exists
     */
    boolean saveCredentials(String userName, String password);

    /**
     * Retrieves existings users in the RTCP repository
     *
     * @return set of users
     */
    Set<User> getUsers();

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
     * Sets whether or not security should be enabled.
     *
     * @param enabled
     *            whether to enable/disable security
     * @param user
     *            the user attempting to carry out action
     */
    void setSecurityEnabled(boolean enabled, User user);

    /**
     * Determines whether or not security is enabled.
     *
     * @return <code>true</code> if enabled, <code>false</code> otherwise
     */
    boolean isSecurityEnabled();

    /**
     * Retrieves the inactive timeout.
     *
     * @return inactive timeout
     */
    long getSessionInactiveTimeout();

    /**
     * Retrieves whether the user has been authenticated.
     *
     * @param token
     *            token
     * @param resetTimeout
     *            whether or not to reset the timeout
     * @return authentication response
     */
    AuthenticationResponse isAuthenticated(String token, boolean resetTimeout);

    /**
     * Unauthenticates the user.
     *
     * @param token
     *            token
     */
    void unauthenticate(String token);

    /**
     * Removes a role.
     *
     * @param user
     *            user details
     * @param role
     *            role name
     * @return user
     */
    User removeRole(User user, String role);

    /**
     * Adds a role.
     *
     * @param user
     *            user details
     * @param role
     *            role name
     * @return user
     */
    User addRole(User user, String role);

    /**
     * Reload a user
     * @param user the user to reload, or null if current user
     * @return the reloaded user.
     */
    User reload(User user);

}
