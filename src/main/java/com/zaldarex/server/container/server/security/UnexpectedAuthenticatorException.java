/*
 * Authenticator exception that carries an LDAP authentication trace and its cause, both passed
 * unchanged to the parent.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

public class UnexpectedAuthenticatorException extends AuthenticatorException {

    private static final long serialVersionUID = 1L;

    public UnexpectedAuthenticatorException(final LdapAuthenticationTrace trace, final Throwable cause) {
        super(trace, cause);
    }
}
