package com.zaldarex.server.container.server.security.util.password;

/**
 * A reversible password encryption, registered with {@link Password} under its id.
 */
public interface EncryptAlgorithm {

    String getId();

    String encrypt(String content);

    String decrypt(String content) throws InvalidPasswordException;
}
