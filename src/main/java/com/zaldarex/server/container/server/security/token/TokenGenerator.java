package com.zaldarex.server.container.server.security.token;

/**
 * Makes the secret part of new API tokens.
 */
public interface TokenGenerator {

    String generateToken();
}
