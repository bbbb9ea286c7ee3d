/*
 * Signals an encrypted password whose algorithm id is missing or not registered.
 */
package com.zaldarex.server.container.server.security.util.password;

public class UnknownAlgorithmException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownAlgorithmException(String msg) {
        super(msg);
    }
}
