/*
 * Opens one JNDI LDAP context with a simple bind for a fixed principal and password. open must run
 * before getRootDirContext, which returns null until then, and before close. Bad credentials or a
 * malformed principal name surface as LdapLoginFailedException, and other naming errors as
 * LdapConnectionException.
 */
package com.zaldarex.server.container.server.security.ldap;

import java.util.Collections;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class UsernamePasswordConnection implements LdapConnection {

	private final String userName;
	private final String password;
	private final String providerURL;
	private LdapContext m_dirContext = null;
	
	public UsernamePasswordConnection(String ldapURL, String userName, String password) {
		this.userName = userName;
		this.password = password;
		this.providerURL = ldapURL;
    }

	public void open(Hashtable<String, String> env) throws LdapConnectionException {
		Hashtable<String, String> environment = new Hashtable<String, String>(); 
		// Caller entries are copied first, so the connection settings put below override any
		// clashing keys.
		environment.putAll(env);
	    environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

	    environment.put(Context.PROVIDER_URL, providerURL);
	    // With follow, the provider chases referrals instead of reporting them.
	    environment.put(Context.REFERRAL, "follow");
	    environment.put(Context.SECURITY_AUTHENTICATION, "simple");

	    environment.put(Context.SECURITY_PRINCIPAL,userName);
	    environment.put(Context.SECURITY_CREDENTIALS, String.valueOf(password));

	    try {
			m_dirContext = new InitialLdapContext(environment, null);
		} catch (AuthenticationException e) {
			throw new LdapLoginFailedException("Failed to logon with given username and password", e);
		} catch (InvalidNameException e) {
			throw new LdapLoginFailedException("Failed to logon with given username and password", e);
		} catch (NamingException e) {
			throw new LdapConnectionException("Exception connecting to LDAP server", e);
		}
	}

	public Iterable<String> getPrincipals() {
		return Collections.singleton(userName);
	}

	public LdapContext getRootDirContext() {
	    return m_dirContext;
    }

	public void close() throws LdapConnectionException {
		try {
			m_dirContext.close();
		} catch (NamingException e) {
			throw new LdapConnectionException("Failed to close connection to: " + providerURL, e);
		}
	}

}
