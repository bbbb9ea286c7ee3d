/*
 * Servlet filter that runs ServerStartup's one-time initialisation before passing each request
 * down the chain. init fetches the bean named serverStartup from the Spring application context
 * through ApplicationContextProvider, so that context must exist before the container initialises
 * the filter. Requests that are not HTTP skip the startup call but still continue down the chain.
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

import org.springframework.context.ApplicationContext;

/**
 * Ensure that the server startup instance is run on the first http request to the app.
 */
public class ServerStartupFilter implements Filter
{
    private ServerStartup serverStartup;

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException
    {
        if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse))
        {
            final HttpServletRequest httpRequest = (HttpServletRequest) request;
            final HttpServletResponse httpResponse = (HttpServletResponse) response;
            this.serverStartup.ensureInited(httpRequest, httpResponse);
        }
        // Reached for every request, and only after ensureInited returns, so the first HTTP
        // request proceeds once the help URL has been chosen.
        chain.doFilter(request, response);
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException
    {
        final ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
        final ApplicationContext context = contextProvider.getApplicationContext();
        // getBean throws if no bean with that name and type exists, which makes the filter's init
        // fail.
        this.serverStartup = context.getBean("serverStartup", ServerStartup.class);
    }

    @Override
    public void destroy()
    {
    }
}
