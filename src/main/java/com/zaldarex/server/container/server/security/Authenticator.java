/*
 * Directory login and lookup used by the third-party credentials stores, which close each instance
 * after one call; a null login result and an AuthenticatorException both count as no match.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

public interface Authenticator {
    User login(final String user, final String password) throws AuthenticatorException;

    LdapAuthenticationTrace traceLogin(String user, String password) throws AuthenticatorException;

    String userExists(final String ldapUserName);

    Set<String> getAllGroups() throws AuthenticatorException;

    void close();
    
}
