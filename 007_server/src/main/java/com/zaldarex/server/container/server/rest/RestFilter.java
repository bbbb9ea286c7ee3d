/*
 * Servlet filter that gates every request it is mapped to. When domainService reports an invalid
 * state, it answers 503 with a plain-text message. Otherwise it reads version headers from HTTP
 * requests, stores them in a RestContext through contextService and passes the request on. A
 * request with an unusable protocol version gets a 400 and never reaches the chain. init must run
 * first, because it fills both service fields from the Spring application context and doFilter
 * uses them without checks.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.context.RestContext;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.vie.comms.version.ProtocolVersion;
import com.zaldarex.vie.comms.version.ReleaseVersion;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;

/**
 * Filter class that limits access to the REST API when no valid license is
 * available.
 */
public class RestFilter implements javax.servlet.Filter {

    private DomainService domainService;
    private ContextService contextService;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException,
            ServletException {
        if (domainService.hasValidState()) {
            // A non-HTTP request in a valid state gets no response and does not continue down the
            // chain.
            if (request instanceof HttpServletRequest) {
                final HttpServletRequest httpRequest = (HttpServletRequest) request;
                final ProtocolVersion protocolVersion = getProtocolVersion(httpRequest);
                final ReleaseVersion clientVersion = getClientVersion(httpRequest);

                if (protocolVersion == null) {
                    sendTextResponse(response, 400, "Rational Test Control Panel version is not compatible");
                } else {
                    // The context is stored before the chain runs, so downstream handlers can read
                    // both versions.
                    contextService.setRestContext(new RestContext(protocolVersion, clientVersion));

                    // Continue with the rest of the Filter chain
                    filterChain.doFilter(request, response);
                }
            }
        } else {
            final int statusCode = 503;
            final String responseMessage = "No valid license key is available for Rational Test Control Panel";

            sendTextResponse(response, statusCode, responseMessage);
        }
    }

    /**
     * A missing or empty X-ProtocolVersion header defaults to VERSION_1; a present value is parsed
     * with fromString, and a null result makes doFilter reply 400.
     */
    private ProtocolVersion getProtocolVersion(HttpServletRequest httpRequest) {
        ProtocolVersion result = ProtocolVersion.VERSION_1;
        final String protocolVersionString = httpRequest.getHeader("X-ProtocolVersion");
        if (protocolVersionString != null && !protocolVersionString.equals("")) {
            result = ProtocolVersion.fromString(protocolVersionString);
        }
        return result;
    }

    /**
     * A missing or empty X-ClientVersion header means VERSION_5_4_0, while a value that fromString
     * cannot parse falls back to CURRENT_VERSION, so an unreadable header is treated as the
     * current release.
     */
    private ReleaseVersion getClientVersion(HttpServletRequest httpRequest) {
        ReleaseVersion result;
        final String clientVersionString = httpRequest.getHeader("X-ClientVersion");
        if (clientVersionString != null && !clientVersionString.equals("")) {
            result = ReleaseVersion.fromString(clientVersionString);
            if (result == null) {
                result = ReleaseVersion.CURRENT_VERSION;
            }
        } else {
            result = ReleaseVersion.VERSION_5_4_0;
        }
        return result;
    }

    /**
     * Does nothing for non-HTTP responses. The writer uses the platform default charset and is
     * flushed but not closed, leaving the stream to the container.
     */
    private void sendTextResponse(ServletResponse response, final int statusCode, final String responseMessage)
            throws IOException {
        if (response instanceof HttpServletResponse) {
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            httpResponse.setStatus(statusCode);
            httpResponse.setContentType("text/plain");
            OutputStreamWriter out = new OutputStreamWriter(httpResponse.getOutputStream());
            out.write(responseMessage);
            out.flush();
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Look up the required service beans from the application context
        ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
        ApplicationContext context = contextProvider.getApplicationContext();
        // Beans are looked up by name and type, so ApplicationContextProvider must already hold
        // the context when the container initialises the filter.
        domainService = context.getBean("domainService", DomainService.class);
        contextService = context.getBean("contextService", ContextService.class);
    }

    @Override
    public void destroy() {
        // do nothing
    }
}
