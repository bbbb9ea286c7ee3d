/*
 * Sets Cache-Control on responses according to the servlet path. Paths containing ".nocache." get
 * no-cache headers and a request wrapper that hides If-Modified-Since. Paths containing ".cache."
 * are marked public, and all others pass unchanged. Downstream handlers of a no-cache path
 * therefore see a request without If-Modified-Since.
 */
package com.zaldarex.server.container.server;

import com.zaldarex.server.container.server.util.StringUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * A JEE filter for setting the cache control headers
 */
public class CacheControlFilter implements Filter {
	private FilterConfig config;

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest newRequest;
		HttpServletResponse httpResp = (HttpServletResponse) resp;
		HttpServletRequest httpReq = (HttpServletRequest) req;
		// The ".nocache." check runs first, so a path holding both markers, such as
		// "a.nocache.cache.js", is treated as not cacheable.
		if (httpReq.getServletPath().contains(".nocache.")) {
			// Resource must not be cached
			httpResp.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
			// Request wrapper to strip out if-modified-since headers
			newRequest = new IfModifiedSinceHeaderHttpServletRequestWrapper(httpReq);
		} else if (httpReq.getServletPath().contains(".cache.")) {
			// Resource can be cached
			httpResp.addHeader("Cache-Control", "public");
			newRequest = httpReq;
		} else {
			// ignore
			newRequest = httpReq;
		}
		// The original response always continues down the chain; only the request may be replaced.
		chain.doFilter(newRequest, resp);
	}

	@Override
	public void init(final FilterConfig config) throws ServletException {
		this.config = config;
	}

	/**
	 * Hides If-Modified-Since, matched case-insensitively, from getHeader, getDateHeader,
	 * getHeaderNames and getHeaders; all other headers pass through to the wrapped request.
	 */
	private class IfModifiedSinceHeaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

		private IfModifiedSinceHeaderHttpServletRequestWrapper(final HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getHeader(final String name) {
			if (StringUtils.equalsIgnoreCase("If-Modified-Since", name, Locale.ROOT)) {
				return null;
			}
			return super.getHeader(name);
		}

		@Override
		public long getDateHeader(final String name) {
			if (StringUtils.equalsIgnoreCase("If-Modified-Since", name, Locale.ROOT)) {
				// -1 is the servlet API's value for an absent date header, the same result as when
				// the client never sent it.
				return -1;
			}
			return super.getDateHeader(name);
		}

		@Override
		@SuppressWarnings("unchecked")
		public Enumeration getHeaderNames() {
			// The names are copied into a list that leaves out the stripped header, because the
			// underlying enumeration cannot be filtered in place.
			final Enumeration<String> headerNamesEnum = super.getHeaderNames();
			final List<String> headerNames = new ArrayList<String>();
			while (headerNamesEnum.hasMoreElements()) {
				final String headerName = headerNamesEnum.nextElement();
				if (!StringUtils.equalsIgnoreCase("If-Modified-Since", headerName, Locale.ROOT)) {
					headerNames.add(headerName);
				}
			}
			return Collections.enumeration(headerNames);
		}

		@Override
		@SuppressWarnings("unchecked")
		public Enumeration getHeaders(final String name) {
			if (StringUtils.equalsIgnoreCase("If-Modified-Since", name, Locale.ROOT)) {
				// Returns an empty enumeration for the stripped header.
				return Collections.emptyEnumeration();
			}
			return super.getHeaders(name);
		}
	}
}
