package com.zaldarex.server.container.server.rest.filters;

import com.zaldarex.server.container.server.util.StringUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * A filter that can be inserted into the request processing queue to ensure the accept header is set to a specified value. In the case where the client has sent a
 * non-matching value then it will be replaced with the specified value. See
 * {@link #AbstractAcceptHeaderFilter(String)}.
 * 
 * Due to extreme cases involving filters receiving and deserialising requests from a client, a request mapping for the purpose of assigning the request to a
 * {@link jakarta.servlet.Servlet}, it may be necessary to "fool" the request mapping handler by telling it that the category of response supported by the client is one
 * that it can handle. We can lie about it and overwrite the accept header ourselves, but the client may also be lying and sending an accept header that is not
 * supported by the server. In this case the controller receiving the request will not be able to send a suitable response since the client has not configured a
 * suitable content converter type. This filter when inserted into the request chain immediately after the client sends the request, will be able to conditionally
 * detect the condition above and ensure that there is at least one working response type. The user must implement the
 * {@link #isHeaderOverrideRequired(HttpServletRequest)} method that will contain the condition required to trigger the header override.
 * 
 * 
 */
public abstract class AbstractAcceptHeaderFilter implements Filter {

	private final String acceptHeaderOverrideValue;

	/**
	 * Constructor that should be passed a name of a MIME type that will be the forced value for the accept header.
	 * 
	 * @param acceptHeaderOverrideValue
	 */
	public AbstractAcceptHeaderFilter(final String acceptHeaderOverrideValue) {
		this.acceptHeaderOverrideValue = acceptHeaderOverrideValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(final FilterConfig filterConfig) throws ServletException {
		// nothing to do, not used
	}

	/**
	 * {@inheritDoc}
	 */
	public void doFilter(final ServletRequest originalRequest, final ServletResponse response, final FilterChain filterChain) throws IOException, ServletException {
		// The cast requires the filter to be mapped only to HTTP requests. Anything else throws
		// ClassCastException.
		ServletRequest newRequest = overrideIfNeeded((HttpServletRequest) originalRequest);
		filterChain.doFilter(newRequest, response);
	}

	/**
	 * {@inheritDoc}
	 */
	public void destroy() {
		// nothing to do, not used
	}

	/**
	 * The original request goes on unchanged unless the subclass asks for the override.
	 */
	private ServletRequest overrideIfNeeded(final HttpServletRequest httpRequest) {
		if (isHeaderOverrideRequired(httpRequest)) {
			return new AcceptHeaderHttpServletRequestWrapper(httpRequest);
		} else {
			return httpRequest;
		}
	}

	/**
	 * Called once per request before the chain continues. Returning true makes every read of the
	 * Accept header give the configured value.
	 */
	protected abstract boolean isHeaderOverrideRequired(HttpServletRequest httpRequest);

	/*
	 * The wrapper code below ensures that the servlet that receives this request will see the one-true value of the accept header as the one configured in this
	 * filter.
	 */
	@SuppressWarnings("rawtypes")
	private class AcceptHeaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

		private AcceptHeaderHttpServletRequestWrapper(HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getHeader(final String name) {
			// Header names are case-insensitive, so "accept" and "ACCEPT" are overridden too.
			// Locale.ROOT avoids locale-specific case rules.
			if (StringUtils.equalsIgnoreCase("Accept", name, Locale.ROOT)) {
				return acceptHeaderOverrideValue;
			} else {
				return super.getHeader(name);
			}
		}

		@Override
		public Enumeration getHeaderNames() {
			final Enumeration headerNamesEnum = super.getHeaderNames();
			@SuppressWarnings("unchecked")
			final List<String> headerNames = Collections.list(headerNamesEnum);
			// Adds "Accept" when the client sent none, so code that enumerates names still finds
			// the overridden header. An existing name in any case is not added twice.
			if (!StringUtils.containsCaseInsensitive(headerNames, "Accept", Locale.ROOT)) {
				headerNames.add("Accept");
			}
			return Collections.enumeration(headerNames);
		}

		@Override
		public Enumeration getHeaders(final String name) {
			if (StringUtils.equalsIgnoreCase("Accept", name, Locale.ROOT)) {
				// Exactly one value is returned, and every Accept value the client sent is
				// dropped.
				return Collections.enumeration(Collections.singletonList(acceptHeaderOverrideValue));
			} else {
				return super.getHeaders(name);
			}
		}
	}
}
