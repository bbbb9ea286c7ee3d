package com.zaldarex.server.container.server.security.util.password;

/**
 * The default algorithm with a fixed seed, so one password always encrypts to the same text.
 */
public class FixedSeedEncryptionAlgorithm extends DefaultEncryptAlgorithm {

    @Override
    protected char getSeed() {
        return 0;
    }

    @Override
    public String getId() {
        return "com.talnoro.2";
    }
}
