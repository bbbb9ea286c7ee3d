/*
 * Wraps a request so that downstream filters and servlets see a fixed Accept value whenever the
 * User-Agent starts with a set prefix. Other requests pass through unchanged. The wrapper answers
 * the single-value, multi-value and name-listing header lookups in the same way, so Accept looks
 * identical whichever one is called.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.util.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

/**
 * Replaces the 'Accept' header of requests sent by Internet Explorer 8 with
 * {@link #ACCEPT_HEADER_OVERRIDE_VALUE}, which prefers text/html, then xhtml+xml, then xml,
 * then anything.
 */
public class InternetExplorerAcceptHeaderFilter implements Filter {

	protected static final String ACCEPT_HEADER_OVERRIDE_VALUE =
			"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";

	/**
	 * The match is a case-sensitive prefix test, so "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT
	 * 6.1)" matches, while "...MSIE 7.0..." or a lower-cased string does not.
	 */
	private static final String IE_USER_AGENT_PREFIX = "Mozilla/4.0 (compatible; MSIE 8.";

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {

		// This cast assumes an HTTP request; any other ServletRequest fails here with
		// ClassCastException.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String userAgent = httpRequest.getHeader(HttpHeaders.USER_AGENT);
		// A request with no User-Agent header is never wrapped.
		boolean hackUserAgent = (userAgent != null) && userAgent.startsWith(IE_USER_AGENT_PREFIX);

		ServletRequest filteredRequest;
		if (hackUserAgent) {
			filteredRequest = new AcceptHeaderHttpServletRequestWrapper(httpRequest);
		} else {
			filteredRequest = httpRequest;
		}

		filterChain.doFilter(filteredRequest, response);
	}

	/**
	 * The filter keeps no state and reads no init parameters, so both lifecycle methods do
	 * nothing.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {
	}

	private class AcceptHeaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

		private AcceptHeaderHttpServletRequestWrapper(HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getHeader(String name) {
			// Locale.ROOT keeps the case-insensitive match independent of the server's default
			// locale, so "accept" and "ACCEPT" are both overridden.
			if (StringUtils.equalsIgnoreCase(HttpHeaders.ACCEPT, name, Locale.ROOT)) {
				return ACCEPT_HEADER_OVERRIDE_VALUE;
			} else {
				return super.getHeader(name);
			}
		}

		@Override
		public Enumeration<String> getHeaderNames() {
			// Make sure the 'Accept' header is always listed among the header names.
			Enumeration<String> headerNamesEnum = super.getHeaderNames();
			// Collections.list drains the enumeration into a new mutable list, so the name can be
			// appended.
			List<String> headerNames = Collections.list(headerNamesEnum);
			if (!StringUtils.containsCaseInsensitive(headerNames, HttpHeaders.ACCEPT, Locale.ROOT)) {
				headerNames.add(HttpHeaders.ACCEPT);
				return Collections.enumeration(headerNames);
			} else {
				// the original enumeration has been consumed by Collections.list
				return Collections.enumeration(headerNames);
			}
		}

		@Override
		public Enumeration<String> getHeaders(String name) {
			if (StringUtils.equalsIgnoreCase(HttpHeaders.ACCEPT, name, Locale.ROOT)) {
				// Exactly one value is returned, even if the client sent several Accept headers.
				return Collections.enumeration(Collections.singletonList(ACCEPT_HEADER_OVERRIDE_VALUE));
			} else {
				return super.getHeaders(name);
			}
		}
	}
}
