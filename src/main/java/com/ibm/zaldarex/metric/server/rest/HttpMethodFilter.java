/*
 * Lets a request pass only when its HTTP method is listed in the comma-separated allowedMethods
 * init parameter. Any other method gets a 405 and a WARNING log entry, and the chain is not
 * called. init must run first, because it builds the upper-cased method set that doFilter reads.
 */
package com.ibm.zaldarex.metric.server.rest;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class HttpMethodFilter implements Filter {
	
	private static final String ALLOWED_METHODS_SEPARATOR = ",";

	private static final String ALLOWED_METHODS = "allowedMethods";

	private Set<String> allowedMethods;
	
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) req;
		HttpServletResponse httpResp = (HttpServletResponse) resp;
		
		// methodIsAllowed returns true for a method that must be refused, so this first branch is
		// the rejection.
		if(methodIsAllowed(httpReq.getMethod())) {
			httpResp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method Not Allowed");
			logRejection(httpReq);
		} else {
			chain.doFilter(req, resp);
		}
	}

	// true when the method must be rejected
	private boolean methodIsAllowed(String method) {
		// Rejects a null method, any method not listed, and every method when the set is empty,
		// that is when the parameter is absent or holds only blanks and commas. Upper-casing lets
		// "get" match GET.
		return method == null || allowedMethods.isEmpty() || ! allowedMethods.contains(method.toUpperCase());
	}

	void logRejection(HttpServletRequest req) {
		Logger.getLogger(HttpMethodFilter.class.getName()).log(Level.WARNING,
				"Method {0} is not allowed for {1}{2}",
				new String[] { req.getMethod(), req.getServletContext().getContextPath(),
						req.getServletPath() });
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		String allowedMethodsParam = config.getInitParameter(ALLOWED_METHODS);
		allowedMethods = readAllowedMethods(allowedMethodsParam);
		logInit(config, allowedMethodsParam);
	}

	private Set<String> readAllowedMethods(String allowedMethodsParam) {
		Set<String> methods = new HashSet<>();
		if(allowedMethodsParam != null ) {
			// For " get, Post ,," the pieces trim to get, Post and two empty strings; the empty
			// ones are skipped, which gives {GET, POST}.
			for(String method : allowedMethodsParam.split(ALLOWED_METHODS_SEPARATOR)) {
				method = method.trim();
				if(method.length() > 0) {
					methods.add(method.toUpperCase());
				}
			}
		}
		return methods;
	}

	void logInit(FilterConfig config, String allowedMethodsParam) {
		String contextPath = config.getServletContext().getContextPath();
		// The root context has an empty path, which is logged as / instead of an empty name.
		if("".equals(contextPath)) {
			contextPath = "/";
		}
		Logger.getLogger(HttpMethodFilter.class.getName()).log(Level.INFO, 
				"Restricting {0} to the methods {1}",
				new String[] {contextPath, allowedMethodsParam});
	}

	@Override
	public void destroy() {
		allowedMethods = null;
	}

}
