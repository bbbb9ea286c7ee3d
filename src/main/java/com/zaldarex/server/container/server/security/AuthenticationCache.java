package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;

/**
 * Maps session tokens to user names. addEntry issues a new token for each call, so one user may
 * hold several live tokens; removeEntries ends them all, while removeEntry ends one.
 */
interface AuthenticationCache {

    /**
     * Check to see if a user has a valid session in the cache.
     * 
     * @param token The token for the session.
     * @return True if the user is authenticated, false otherwise.
     */
    boolean isAuthenticated(SecurityToken token);

    /**
     * Check to see if a user has a valid session in the cache.
     * 
     * @param token The token for the session.
     * @param reset Boolean:
     *            <ul>
     *            <li>False: simply return session and don't prolong the expiry time of the session (stay logged in for
     *            the same amount of time).</li>
     *            <li>True: return session and prolong the expiry time (stay logged in for <i>x</i> minutes more).</li>
     *            </ul>
     * @return True if the user is authenticated, false otherwise.
     */
    boolean isAuthenticated(SecurityToken token, boolean reset);

    /**
     * This gets a user. Effectively just to see if they are in the cache.
     * 
     * @param token
     *            The token for the session.
     * @return Username if present in cache, null otherwise.
     */
    String getEntry(SecurityToken token);

    /**
     * This adds a user into the cache.
     * 
     * @param user
     *            Username of the user.
     * @return The token for the session.
     */
    SecurityToken addEntry(String user);

    /**
     * This deletes a user from the cache.
     * 
     * @param token
     *            The token for the session.
     */
    void removeEntry(SecurityToken token);

    /**
     * Get the amount of time before a session times out.
     * 
     * @return The session timeout.
     */
    long getSessionTimeout();

    /**
     * Deletes all cache entries for the user.
     * 
     * @param name
     *            The user's name.
     */
    void removeEntries(String name);

    /**
     * Close the cache and clear its contents.
     */
    void close();

}
