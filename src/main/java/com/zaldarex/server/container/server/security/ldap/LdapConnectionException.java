/*
 * Checked exception for failures opening or closing an LDAP connection, carrying a message and a
 * cause.
 */
package com.zaldarex.server.container.server.security.ldap;

public class LdapConnectionException extends Exception {

	private static final long serialVersionUID = 8755467256625329794L;

	public LdapConnectionException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
	
}
