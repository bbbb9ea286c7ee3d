/*
 * Opens an LDAP connection with a simple bind as one user and password, and keeps the resulting
 * context until close.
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

	public UsernamePasswordConnection(final String ldapURL, final String userName, final String password) {
		this.userName = userName;
		this.password = password;
		this.providerURL = ldapURL;
	}

	@Override
	public void open(final Hashtable<String, String> env) throws LdapConnectionException {
		// Refused before contacting the server, because an LDAP simple bind with an empty password
		// counts as an unauthenticated bind, which a server may accept without checking
		// credentials.
		if (null == password || "".equals(password)) {
			throw new LdapLoginFailedException("Failed to logon with given username and password");

		}
		final Hashtable<String, Object> environment = new Hashtable<>();
		// Caller entries are copied first, so the fixed keys set below replace any caller entry
		// with the same name.
		environment.putAll(env);
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, providerURL);
		environment.put(Context.REFERRAL, "follow");
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		environment.put(Context.SECURITY_PRINCIPAL, userName);
		environment.put(Context.SECURITY_CREDENTIALS, String.valueOf(password));
		// When this JVM system property is true, the JNDI LDAP provider writes the raw protocol
		// exchange to standard error.
		if (Boolean.getBoolean("com.ibm.rational.rtcp.ldap.trace.ber")) {
			environment.put("com.sun.jndi.ldap.trace.ber", System.err);
		}
		try {
			m_dirContext = new InitialLdapContext(environment, null);
		} catch (final AuthenticationException e) {
			throw new LdapLoginFailedException("Failed to logon with given username and password", e);
		} catch (final InvalidNameException e) {
			throw new LdapLoginFailedException("Failed to logon with given username and password", e);
		} catch (final NamingException e) {
			throw new LdapConnectionException("Exception connecting to LDAP server", e);
		}
	}

	@Override
	public Iterable<String> getPrincipals() {
		return Collections.singleton(userName);
	}

	@Override
	public LdapContext getRootDirContext() {
		// Null until open succeeds.
		return m_dirContext;
	}


	@Override
	public void close() throws LdapConnectionException {
		try {
			m_dirContext.close();
		} catch (final NamingException e) {
			throw new LdapConnectionException("Failed to close connection to: " + providerURL, e);
		}
	}

}
