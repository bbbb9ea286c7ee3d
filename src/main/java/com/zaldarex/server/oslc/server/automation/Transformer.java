package com.zaldarex.server.oslc.server.automation;

import com.zaldarex.server.oslc.server.automation.id.InvalidIdTokenException;

import java.net.URISyntaxException;

/**
 * Turns a server object into its OSLC resource, whose URIs are built under baseURL.
 */
public interface Transformer<F, T> {

	T transform(String baseURL, F from) throws URISyntaxException, InvalidIdTokenException;
}
