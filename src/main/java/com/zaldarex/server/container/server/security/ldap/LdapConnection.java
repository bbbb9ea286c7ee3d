/*
 * Declares a directory connection opened from string settings, exposing its root context and
 * principals; opening and closing can throw LdapConnectionException.
 */
package com.zaldarex.server.container.server.security.ldap;

import java.util.Hashtable;

import javax.naming.ldap.LdapContext;

public interface LdapConnection {
    public void open(Hashtable<String, String> env) throws LdapConnectionException;
    public LdapContext getRootDirContext();
    public Iterable<String> getPrincipals();
    public void close() throws LdapConnectionException;
}
