/*
 * Plain holder pairing an LDAP user search's query parameters with its result count.
 */
package com.zaldarex.server.container.server.security.ldap.trace;

public class GetUserSearchResultTrace {
	
	public LdapAuthenticationTrace.LdapQueryParams queryParams;
	public Integer resultCount;
	
}
