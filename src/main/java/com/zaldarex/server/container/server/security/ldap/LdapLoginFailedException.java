/*
 * Narrower LdapConnectionException for rejected credentials, which lets callers tell a failed
 * login apart from other connection failures.
 */
package com.zaldarex.server.container.server.security.ldap;

public class LdapLoginFailedException extends LdapConnectionException {

	private static final long serialVersionUID = 7737835378221564267L;

	public LdapLoginFailedException(final String msg) {
		super(msg, null);
	}

	public LdapLoginFailedException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

}
