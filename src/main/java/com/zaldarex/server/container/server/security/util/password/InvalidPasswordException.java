/*
 * Signals a null password or an encrypted payload that an algorithm rejects as malformed.
 */
package com.zaldarex.server.container.server.security.util.password;

public class InvalidPasswordException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordException(String msg) {
        super(msg);
    }
}
