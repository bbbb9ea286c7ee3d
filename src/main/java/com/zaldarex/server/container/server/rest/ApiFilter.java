/*
 * A servlet filter that prepares per-request context for API calls. It stores the request locale,
 * starts every request as the default user and lets excluded paths pass straight through. When
 * user security is on, it authenticates by Authorization header or session cookie; when security
 * is off, it takes a user name from an X-User header. Failed authentication or CSRF checks end the
 * request with a 401 text reply. It then reads the protocol and client version headers into a rest
 * context and passes the request on, replying 400 when no protocol version results; init must run
 * first to look up both services and the exclusion list.
 */
package com.zaldarex.server.container.server.rest;

import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.context.RestContext;
import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.util.StringUtils;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;
import com.zaldarex.vie.comms.version.ProtocolVersion;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;

public class ApiFilter implements Filter {
    private static final Logger logger = Logger.getLogger(ApiFilter.class.getName());

    /**
     * Compared by exact string equality, so a form content type that carries parameters such as a
     * charset is not replaced.
     */
    protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    protected static final String CONTENT_TYPE_OVERRIDE = "application/data";

    private ContextService contextService;
    private AuthenticationService authService;
    /**
     * Filled once by init from the excludedPaths parameter. Entries ending in * match by prefix,
     * and the others match only exactly.
     */
    private Collection<String> excludedPaths = new ArrayList<String>();
    /**
     * The methods that need the CSRF header check when authenticating by session cookie; other
     * methods, such as GET, skip that check.
     */
    private Set<String> xsrfMethods = ImmutableSet.of("POST", "PUT", "DELETE", "PATCH");

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest) request;

            LocaleThreadLocal.set(LocaleUtils.getLocaleAndFixMalformedTags(httpRequest));

            // Only this exact form type is swapped, so downstream code sees the override type
            // instead of the form type.
            if (httpRequest.getContentType() != null && httpRequest.getContentType().equals(FORM_CONTENT_TYPE)) {
                httpRequest = new ContentTypeFixingWrapper(httpRequest);
            }

            /*
             * Assume default un-privileged user access context here. If the authentication in this
             * filter overrides it elsewhere later on then that's fine, we're done with this
             * context.
             */
            contextService.setUpCommandContext(User.getDefaultUser(), null);

            // Excluded paths continue with the default user context and the original, unwrapped
            // request, and they get no version check or rest context.
            if (matchesExcludePatterns(httpRequest.getPathInfo())) {
                // not an API request
                filterChain.doFilter(request, response);
                return;
            }

            String encodedUsername;
            boolean authorized = false;
            if (authService.isUserSecurityEnabled()) {
                String authHeader = httpRequest.getHeader("Authorization");
                if (authHeader != null && authHeader.startsWith("X-Jazz-Session")) {
                    // The key starts one character past the prefix to skip its separator, so the
                    // prefix followed by " abc" yields "abc". A header equal to the prefix alone
                    // yields an empty key, which is still sent to authentication after the
                    // warning.
                    String authKey = authHeader.length() > "X-Jazz-Session".length() ? authHeader.substring("X-Jazz-Session".length() + 1) : "";
                    authKey = authKey.trim();
                    if (authKey.isEmpty()) {
                        logger.warning("Security is enabled but an empty security token was supplied from " + request.getRemoteAddr());
                    }
                    SecurityToken securityToken = new SecurityToken(authKey);
                    AuthenticationResponse authResponse = authService.isAuthenticated(securityToken, true);
                    if (authResponse.isAuthenticated()) {
                        // On success, the authenticated user and token replace the default context
                        // that was set above.
                        contextService.setUpCommandContext(authResponse.getUser(), securityToken);
                        authorized = true;
                    } else {
                        logger.warning(
                                "Failed to authenticate security token from " + request.getRemoteAddr() + " when accessing " + httpRequest.getPathInfo());
                        sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), NLSResources.getInstance().get("unauthorized"));
                        return;
                    }
                } else {
                    // Without the Authorization prefix, the session cookie is tried instead; with
                    // neither, the request goes on under the default user.
                    String session = findSessionCookie(httpRequest.getCookies());
                    if (session != null) {
                        SecurityToken token = new SecurityToken(session.trim());
                        AuthenticationResponse authResponse = authService.isAuthenticated(token, true);
                        if (authResponse.isAuthenticated()) {
                            // The token is read only from the X-XSRF-TOKEN header.
                            String csrfHeader = httpRequest.getHeader("X-XSRF-TOKEN");

                            String method = ((HttpServletRequest) request).getMethod();
                            // For state-changing methods, the X-XSRF-TOKEN header must equal the
                            // untrimmed cookie value exactly. A request carrying only the cookie
                            // is therefore rejected.
                            if (xsrfMethods.contains(method)) {
                                if (csrfHeader == null) {
                                    logger.warning("CSRF check failed. X-XSRF header was missing");
                                    sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), "CSRF check failed. X-XSRF header was missing");
                                    return;
                                }

                                if (!session.contentEquals(csrfHeader)) {
                                    logger.warning("CSRF check failed. X-XSRF header does not match session");

                                    sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), "CSRF check failed. X-XSRF header does not match session");
                                    return;
                                }
                            }

                            contextService.setUpCommandContext(authResponse.getUser(), token);
                            authorized = true;
                        } else {
                            logger.warning("Failed to authenticate session id from " + request.getRemoteAddr() + " when accessing " + httpRequest.getPathInfo());
                            sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), NLSResources.getInstance().get("unauthorized"));

                            return;
                        }
                    }
                }
            }
            // Reached with security off. The X-User header is URL-decoded as UTF-8, so "j%20doe"
            // becomes "j doe", and a non-blank result becomes a user with an empty role set.
            if (!authorized && !authService.isUserSecurityEnabled()) {
                if ((encodedUsername = httpRequest.getHeader("X-User")) != null) {
                    // if username is encoded properly, decode it
                    String username = URLDecoder.decode(encodedUsername, "utf-8");
                    if (!StringUtils.isBlank(username)) {
                        // assign permissions of guest user
                        contextService.setUpCommandContext(new User(username, Collections.<Role>emptySet()), null);
                    }
                }
            }

            // The protocol version decides whether the request proceeds, while the client version
            // is only stored alongside it in the rest context.
            ProtocolVersion protocolVersion = getProtocolVersion(httpRequest);
            String clientVersion = getClientVersion(httpRequest);
            if (protocolVersion == null) {
                sendTextResponse(response, HttpServletResponse.SC_BAD_REQUEST, "The server version is not compatible");
            } else {
                contextService.setRestContext(new RestContext(protocolVersion, clientVersion));
                filterChain.doFilter(httpRequest, response);
            }
        }
    }

    /**
     * Returns the value of the first cookie with the session name, or null when the request has no
     * cookies or none of them matches.
     */
    private String findSessionCookie(Cookie[] cookies) {
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if ("ghsessionid".equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * Reports the override type through getContentType, getHeader and getHeaders, matching the
     * header name case-insensitively. All other headers come from the wrapped request unchanged.
     */
    private class ContentTypeFixingWrapper extends HttpServletRequestWrapper {
        private ContentTypeFixingWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getContentType() {
            return CONTENT_TYPE_OVERRIDE;
        }

        @Override
        public String getHeader(String name) {
            if (StringUtils.equalsIgnoreCase("Content-Type", name, Locale.ROOT)) {
                return CONTENT_TYPE_OVERRIDE;
            }
            return super.getHeader(name);
        }

        @Override
        public Enumeration getHeaders(String name) {
            if (StringUtils.equalsIgnoreCase("Content-Type", name, Locale.ROOT)) {
                return Collections.enumeration(Collections.singletonList(CONTENT_TYPE_OVERRIDE));
            }
            return super.getHeaders(name);
        }

    }

    private boolean matchesExcludePatterns(String rpath) {
        if (rpath == null) {
            return false;
        }
        for (String excludePath : excludedPaths) {
            if (StringUtils.isBlank(excludePath)) {
                continue;
            }
            if (excludePath.endsWith("*")) {
                String rootPath = excludePath.substring(0, excludePath.length() - 1);
                if (rpath.startsWith(rootPath)) {
                    return true;
                }
            } else if (excludePath.equals(rpath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing or empty X-ProtocolVersion header defaults to VERSION_1. Any other value is
     * parsed, and a null result makes doFilter reply 400.
     */
    private ProtocolVersion getProtocolVersion(HttpServletRequest request) {
        String protocolVersionString = request.getHeader("X-ProtocolVersion");
        if (protocolVersionString == null || protocolVersionString.equals("")) {
            return ProtocolVersion.VERSION_1;
        } else {
            return ProtocolVersion.fromString(protocolVersionString);
        }
    }

    /**
     * A missing or empty X-ClientVersion header falls back to a fixed default string; otherwise
     * the header value is used exactly as sent.
     */
    private String getClientVersion(HttpServletRequest request) {
        String clientVersionString = request.getHeader("X-ClientVersion");
        if (clientVersionString == null || clientVersionString.equals("")) {
            return "5.4.0";
        } else {
            return clientVersionString;
        }
    }

    /**
     * Writes the status, text/plain and the message, then flushes, and does nothing for non-HTTP
     * responses. Callers return right after, so the chain never runs.
     */
    private void sendTextResponse(ServletResponse response, int statusCode, String responseMessage) throws IOException {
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
        // Both services are fetched by bean name from the application context, so doFilter depends
        // on this having run first.
        ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
        ApplicationContext context = contextProvider.getApplicationContext();

        contextService = context.getBean("contextService", ContextService.class);
        authService = context.getBean("authenticationService", AuthenticationService.class);

        String excluded = filterConfig.getInitParameter("excludedPaths");
        if (excluded != null) {
            // Runs of whitespace collapse to one space before splitting, so " /a   /b* " gives
            // "/a" and "/b*". An all-blank value gives one empty entry, which matching skips.
            excludedPaths.addAll(Arrays.asList(excluded.trim().replaceAll("\\s+", " ").split(" ")));
        }
    }

    @Override
    public void destroy() {
    }
}
