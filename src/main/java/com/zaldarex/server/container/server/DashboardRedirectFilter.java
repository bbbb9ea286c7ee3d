/*
 * Answers every request it filters with the bytes of /dashboards/index.html from the web
 * application. The response carries security headers whose X-Frame-Options value comes from the
 * "x-frame-options" init parameter. The filter chain is never continued, so resources behind this
 * filter are not reached. A missing index file gives 404.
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

import java.io.InputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class DashboardRedirectFilter implements Filter {
	private String xFrameOptionsHeader;

	@Override
	public void init(final FilterConfig config) throws ServletException {
		xFrameOptionsHeader = config.getInitParameter("x-frame-options");
	}

	@Override
	public void doFilter(final ServletRequest in, final ServletResponse out, final FilterChain chain)
			throws IOException, ServletException {
		HttpServletResponse resp = (HttpServletResponse) out;
		HttpServletRequest req = (HttpServletRequest) in;
		// Headers must be set before the body is written, because writing and flushing commits the
		// response.
		addSecurityHeaders(resp);
		resp.setHeader("Content-Type", "text/html");
		// Try-with-resources closes the resource stream whether the write succeeds or throws.
		try (InputStream is = req.getServletContext().getResourceAsStream("/dashboards/index.html")) {
			if (is != null) {
				byte[] bytes = IOUtils.toByteArray(is);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getOutputStream().write(bytes);
				resp.getOutputStream().flush();
			} else {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
	}

	@Override
	public void destroy() {
	}

	private void addSecurityHeaders(HttpServletResponse resp) {
		resp.setHeader("X-Frame-Options", xFrameOptionsHeader);
		resp.setHeader("X-XSS-Protection", "1");
		resp.setHeader("X-Content-Type-Options", "nosniff");
		resp.setHeader("X-Permitted-Cross-Domain-Policies", "none");
		// The policy limits content to the same origin, allows inline scripts and styles, and also
		// accepts images from data and https sources.
		resp.setHeader("Content-Security-Policy",
			"default-src 'self'; script-src 'self' 'unsafe-inline'; script-src-elem 'self'; connect-src 'self'; img-src 'self' data: https:; style-src 'self' 'unsafe-inline'; style-src-elem 'self' 'unsafe-inline'; base-uri 'self'; form-action 'self'");
	}
}
