/*
 * Rejects requests whose HTTP method is not in the comma-separated "allowedMethods" init
 * parameter, answering 405 and logging a warning instead of calling the rest of the chain. The
 * allowed set is built once in init and read on every request, and destroy clears it. A missing or
 * empty parameter leaves the set empty, which rejects every request.
 */
package com.zaldarex.server.container.server;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpMethodFilter implements Filter {
	private static final String ALLOWED_METHODS_SEPARATOR = ",";
	private static final String ALLOWED_METHODS = "allowedMethods";
	/**
	 * Holds upper-cased names, but request methods are compared as sent, so the match is
	 * case-sensitive on the request side.
	 */
	private Set<String> allowedMethods;

	@Override
	public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) req;
		if (methodIsAllowed(httpReq.getMethod())) {
			HttpServletResponse httpResp = (HttpServletResponse) resp;
			httpResp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method Not Allowed");
			logRejection(httpReq);
			return;
		}
		chain.doFilter(req, resp);
	}

	// Returns true when the request method has to be rejected
	private boolean methodIsAllowed(final String method) {
		return method == null || allowedMethods.isEmpty() || !allowedMethods.contains(method);
	}

	void logRejection(HttpServletRequest req) {
		// The context path and servlet path are joined without a separator to form the logged
		// location.
		Logger.getLogger(HttpMethodFilter.class.getName()).log(Level.WARNING, "Method {0} is not allowed for {1}{2}",
				new String[] { req.getMethod(), req.getServletContext().getContextPath(), req.getServletPath() });
	}

	@Override
	public void init(final FilterConfig config) throws ServletException {
		final String allowedMethodsParam = config.getInitParameter(ALLOWED_METHODS);
		allowedMethods = readAllowedMethods(allowedMethodsParam);
		logInit(config, allowedMethodsParam);
	}

	private Set<String> readAllowedMethods(final String allowedMethodsParam) {
		Set<String> methods = new HashSet<String>();
		if (allowedMethodsParam != null) {
			// Entries are trimmed and upper-cased, and blanks are skipped, so " get, POST ,,"
			// yields {GET, POST}.
			for (String method : allowedMethodsParam.split(ALLOWED_METHODS_SEPARATOR)) {
				method = method.trim();
				if (method.length() > 0) {
					methods.add(method.toUpperCase());
				}
			}
		}

		return methods;
	}

	void logInit(final FilterConfig config, final String allowedMethodsParam) {
		String contextPath = config.getServletContext().getContextPath();
		// The root context path is logged as "/" rather than as an empty string.
		if ("".equals(contextPath)) {
			contextPath = "/";
		}
		Logger.getLogger(HttpMethodFilter.class.getName()).log(Level.INFO, "Restricting {0} to the methods {1}",
				new Object[] { contextPath, allowedMethodsParam });
	}

	@Override
	public void destroy() {
		allowedMethods = null;
	}
}
