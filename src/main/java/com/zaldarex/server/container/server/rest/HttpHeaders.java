/*
 * Names of the HTTP request headers that the REST filter reads or overrides.
 */
package com.zaldarex.server.container.server.rest;

public final class HttpHeaders {

	public static final String USER_AGENT = "User-Agent";
	public static final String ACCEPT = "Accept";
	public static final String REFERER = "Referer";
}
