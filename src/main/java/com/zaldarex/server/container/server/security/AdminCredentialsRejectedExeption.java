/*
 * Public AuthenticatorException subtype that wraps an underlying cause together with the LDAP
 * trace, so code outside this package can raise it.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

public class AdminCredentialsRejectedExeption extends AuthenticatorException {

    private static final long serialVersionUID = 1L;

    public AdminCredentialsRejectedExeption(final LdapAuthenticationTrace trace, final Throwable cause) {
        super(trace, cause);
    }

}
