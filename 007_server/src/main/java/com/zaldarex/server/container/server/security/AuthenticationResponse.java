package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.User;

/**
 * An authentication response containing login information.
 */
public final class AuthenticationResponse {

    /**
     * Is the access request authenticated.
     */
    private final boolean authenticated;
    /**
     * The user making the request.
     */
    private final User user;
    /**
     * Session token.
     */
    private final String token;

    /**
     * Creates a new instance.
     *
     * @param authenticated should we treat the initiator of this request as authenticated
     * @param user the user that initiated the request
     * @param token the session token, if available
     */
    AuthenticationResponse(final boolean authenticated, final User user, final String token) {
        this.authenticated = authenticated;
        this.user = user;
        this.token = token;
    }

    /**
     * Return whether user has been authenticated.
     *
     * @return <code>true</code> is authenticated, <code>false otherwise</code>
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }
}
