package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * This class encapsulates the response for a user authentication request.
 * 
 */
public final class AuthenticationResponse {
    /**
     * Immutable result of a login or token check.
     */
    private final boolean authenticated;
    private final User user;
    private final SecurityToken token;
    private final boolean locked;
    /**
     * Meaningful only when locked is true.
     */
    private final int lockExpiryMinutes;

    /**
     * Package-private, so only classes in this package create responses.
     */
    AuthenticationResponse(final boolean authenticated, final User user, final SecurityToken token,
            final boolean locked, final int lockExpiryMinutes) {
        super();
        this.authenticated = authenticated;
        this.user = user;
        this.token = token;
        this.locked = locked;
        this.lockExpiryMinutes = lockExpiryMinutes;
    }

    /**
     * 
     * @return true if user successfully authenticated.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * 
     * @return User holding user properties like roles assigned, etc.
     */
    public User getUser() {
        return user;
    }

    /**
     * 
     * @return Generated security token, defined only when {@link #isAuthenticated()} is
     *         true.
     */
    public SecurityToken getToken() {
        return token;
    }

    /**
     * @return true if user is temporarily banned from authenticating (time period is
     *         specified by {@link #getLockExpiryMinutes()} value).
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * @return The number of minutes a user cannot authenticate while {@link #isLocked()}
     *         is true.
     */
    public int getLockExpiryMinutes() {
        return lockExpiryMinutes;
    }

}
