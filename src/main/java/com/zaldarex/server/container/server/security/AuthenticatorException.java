/*
 * Checked failure from an Authenticator that carries the LDAP authentication trace, which may be
 * null, for callers to inspect. Its constructors are protected, so only subclasses and this
 * package create it.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

public class AuthenticatorException extends Exception {

    private static final long serialVersionUID = 1L;

    protected final LdapAuthenticationTrace trace;

    protected AuthenticatorException(final LdapAuthenticationTrace trace) {
        this.trace = trace;
    }

    protected AuthenticatorException(final LdapAuthenticationTrace trace, final Throwable cause) {
        super(cause);
        this.trace = trace;
    }

    public LdapAuthenticationTrace getAuthenticationTrace() {
        return trace;
    }
}
