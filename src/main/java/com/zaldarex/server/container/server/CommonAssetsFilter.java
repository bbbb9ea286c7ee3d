/*
 * Stamps fixed headers on every response before passing the request on. These set an HTML content
 * type, nosniff and no cross-domain policies, plus a Content-Security-Policy that allows no
 * sources, scripts or framing.
 */
package com.zaldarex.server.container.server;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class CommonAssetsFilter implements Filter {

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		// Headers are set before the chain runs, so later handlers can still overwrite them until
		// the response is committed.
		addSecurityHeaders((HttpServletResponse) resp);
		chain.doFilter(req, resp);
	}

	private void addSecurityHeaders(HttpServletResponse resp) {
		resp.setHeader("Content-Type", "text/html");
		resp.setHeader("X-XSS-Protection", "1");
		resp.setHeader("X-Content-Type-Options", "nosniff");
		resp.setHeader("X-Permitted-Cross-Domain-Policies", "none");
		resp.setHeader("Content-Security-Policy",
				"default-src 'none'; script-src 'none';frame-ancestors '"
						+ "none"
						+ "';");
	}
}
