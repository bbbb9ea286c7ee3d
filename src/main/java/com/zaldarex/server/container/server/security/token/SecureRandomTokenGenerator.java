package com.zaldarex.server.container.server.security.token;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Makes tokens of 32 random bytes from a {@link SecureRandom}, URL-safe Base64 without padding.
 */
public class SecureRandomTokenGenerator implements TokenGenerator {

    private final SecureRandom random = new SecureRandom();

    @Override
    public String generateToken() {
        final byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
