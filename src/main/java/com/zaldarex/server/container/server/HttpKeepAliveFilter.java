/*
 * Adds Connection: keep-alive and a Keep-Alive header to responses for clients whose User-Agent
 * starts with the configured prefix, then always continues the chain.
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

public class HttpKeepAliveFilter implements Filter {

	private String agentPrefix;
	private String keepAliveHeader;

	@Override
	public void init(final FilterConfig config) throws ServletException {
		// Without a "user-agent-prefix" parameter, every client matches, even one sending no
		// User-Agent.
		agentPrefix = config.getInitParameter("user-agent-prefix");
		keepAliveHeader = config.getInitParameter("keep-alive-header");
		if (keepAliveHeader == null) {
			// This default is used only when "keep-alive-header" is absent; any configured value
			// is sent verbatim.
			keepAliveHeader = "timeout=40, max=5";
		}
	}

	@Override
	public void doFilter(final ServletRequest in, final ServletResponse out, final FilterChain chain)
			throws IOException, ServletException {
		final HttpServletRequest req = (HttpServletRequest) in;
		final HttpServletResponse resp = (HttpServletResponse) out;
		final String agent = req.getHeader("User-Agent");
		// With a prefix set, a request without a User-Agent gets no keep-alive headers.
		if (agentPrefix == null || (agent != null && agent.startsWith(agentPrefix))) {
			resp.setHeader("Connection", "keep-alive");
			resp.setHeader("Keep-Alive", keepAliveHeader);
		}
		chain.doFilter(in, out);
	}

	@Override
	public void destroy() {
	}
}
