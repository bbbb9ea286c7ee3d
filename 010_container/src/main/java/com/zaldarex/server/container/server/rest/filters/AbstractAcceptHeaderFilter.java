/*
 * Servlet filter that, when a subclass decides a request needs it, passes the rest of the chain a
 * wrapped request whose Accept header reads as the fixed value given to the constructor. doFilter
 * calls overrideIfNeeded, which asks the abstract isHeaderOverrideRequired. A true answer wraps
 * the request, and a false one passes the original through unchanged. The wrapper reads the
 * override value from the enclosing filter, and init and destroy do nothing here.
 */
package com.zaldarex.server.container.server.rest.filters;

import com.zaldarex.server.container.server.util.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public abstract class AbstractAcceptHeaderFilter  implements Filter {

    private final String acceptHeaderOverrideValue;

    public AbstractAcceptHeaderFilter(String acceptHeaderOverrideValue) {
        this.acceptHeaderOverrideValue = acceptHeaderOverrideValue;
    }

    @Override
    public void doFilter(ServletRequest originalRequest, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // The cast means the filter must only receive HTTP requests; any other ServletRequest
        // raises ClassCastException.
        ServletRequest newRequest = overrideIfNeeded((HttpServletRequest) originalRequest);

        filterChain.doFilter(newRequest, response);
    }

    private ServletRequest overrideIfNeeded(HttpServletRequest httpRequest) {
        if (isHeaderOverrideRequired(httpRequest)) {
            return new AcceptHeaderHttpServletRequestWrapper(httpRequest);
        }
        else {
            return httpRequest;
        }
    }

    /**
     * Determine whether the accept header should be overriden with the value supplied in the constructor
     * @param httpRequest the request to evaluate
     * @return true if accept header should be overridden
     */
    protected abstract boolean isHeaderOverrideRequired(HttpServletRequest httpRequest);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void destroy() {

    }

    /**
     * A non-static inner class so it can read acceptHeaderOverrideValue; methods not overridden
     * here fall through to the wrapped request.
     */
    private class AcceptHeaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

        private AcceptHeaderHttpServletRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getHeader(String name) {
            // The name is matched case-insensitively in the root locale, so a lookup of accept or
            // ACCEPT also returns the override.
            if (StringUtils.equalsIgnoreCase("Accept", name, Locale.ROOT)) {
                return acceptHeaderOverrideValue;
            }
            else{
                return super.getHeader(name);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public Enumeration getHeaderNames() {
            Enumeration<String> headerNamesEnum = super.getHeaderNames();
            List<String> headerNames = Collections.list(headerNamesEnum);
            // Adds Accept when the client sent none, so code that lists header names sees the
            // header that getHeader now reports; an existing Accept in any case is left alone.
            if (!StringUtils.containsCaseInsensitive(headerNames, "Accept", Locale.ROOT)) {
                headerNames.add("Accept");
            }
            return Collections.enumeration(headerNames);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Enumeration getHeaders(String name) {
            if (StringUtils.equalsIgnoreCase("Accept", name, Locale.ROOT)) {
                // Returns exactly one value, which hides every Accept value the client actually
                // sent.
                return Collections.enumeration(Collections.singletonList(acceptHeaderOverrideValue));
            } else {
                return super.getHeaders(name);
            }
        }
    }
}
