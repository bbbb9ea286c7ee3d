/*
 * Holds the outcome of one traced login: whether it succeeded, its trace, and optional advice. The
 * two-argument constructor leaves advice null, which main treats as no suggestion; success and
 * trace are fixed at construction.
 */
package com.zaldarex.server.container.server.security.troubleshooting;

import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

public class TestLogonResult {

	private final boolean success;
	
	private UserSearchBaseVariation advice;

	private final LdapAuthenticationTrace trace;

	public TestLogonResult(final boolean success, final LdapAuthenticationTrace trace) {
		this.success = success;
		this.trace = trace;
	}
	
	public TestLogonResult(final boolean success, final UserSearchBaseVariation advice, final LdapAuthenticationTrace trace) {
		this.success = success;
		this.advice = advice;
		this.trace = trace;
	}

	public boolean isSuccess() {
		return success;
	}

	public UserSearchBaseVariation getAdvice() {
		return advice;
	}
	
	public LdapAuthenticationTrace getAuthenticationTrace() {
		return trace;
	}
}
