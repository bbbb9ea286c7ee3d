/*
 * Checked exception whose message names the domain id that could not be found.
 */
package com.zaldarex.server.oslc.server.automation;

public class DomainNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public DomainNotFoundException(String domainId) {
		super("Domain not found: " + domainId);
	}
}
