/*
 * Servlet filter that prepares each HTTP request for the REST layer: it resolves the locale,
 * relabels form-encoded bodies, sets the calling user in the command context, and records the
 * protocol and client versions before passing the request down the chain. The collaborators are
 * fetched from the Spring context in init, so doFilter relies on init having run first. When user
 * and domain security are both on, identity comes from an X-Jazz-Session Authorization header or a
 * ghsessionid cookie; otherwise an optional X-User header names the user. A failed authentication
 * or a null protocol version ends the request with a plain-text error instead of continuing the
 * chain.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.context.RestContext;
import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.util.StringUtils;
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
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.logging.Logger;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

/**
 * Filter used by Spring to setup the REST context.
 */
public class RestFilter implements Filter {

	private static final Logger logger = Logger.getLogger(RestFilter.class.getName());

	/**
	 * Filled in init from the Spring context and null until then.
	 */
	private ContextService contextService;
	private AuthenticationService authService;
	private SecurityEnablementService securityEnablementService;

	/**
	 * Compared with equals, so only this exact value matches; a value carrying parameters such as
	 * a charset does not.
	 */
	protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$
	protected static final String CONTENT_TYPE_OVERRIDE = "application/data"; //$NON-NLS-1$
	/**
	 * Makes downstream code see application/data in place of the form content type, both through
	 * getContentType and through Content-Type header lookups; every other header passes through
	 * unchanged.
	 */
	private class ContentTypeFixingWrapper extends HttpServletRequestWrapper {

		private ContentTypeFixingWrapper(final HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getContentType() {
			return CONTENT_TYPE_OVERRIDE;
		}

		@Override
		public String getHeader(final String name) {
			// Header names are case-insensitive, so "content-type" is overridden as well.
			if (StringUtils.equalsIgnoreCase(HttpHeaders.CONTENT_TYPE, name, Locale.ROOT)) {
				return CONTENT_TYPE_OVERRIDE;
			}
			return super.getHeader(name);
		}

		@Override
		public Enumeration getHeaders(final String name) {
			if (StringUtils.equalsIgnoreCase(HttpHeaders.CONTENT_TYPE, name, Locale.ROOT)) {
				return Collections.enumeration(Collections.singletonList(CONTENT_TYPE_OVERRIDE));
			}
			return super.getHeaders(name);
		}

	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain filterChain)
			throws IOException, ServletException {

		// A request that is not HTTP gets no processing: the chain is not invoked and the response
		// is left untouched.
		if (request instanceof HttpServletRequest) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			final Locale locale = LocaleUtils.getLocaleAndFixMalformedTags(httpRequest);
			// Form requests are passed on with an overridden content type
			if (httpRequest.getContentType() != null && httpRequest.getContentType().equals(FORM_CONTENT_TYPE)) {
				httpRequest = new ContentTypeFixingWrapper(httpRequest);
			}

			LocaleThreadLocal.set(locale);

			// The default user is set first so that every path, including one with no credentials,
			// has a command context; a later call replaces it.
			contextService.setUpCommandContext(User.getDefaultUser(), null);
			boolean authorized = false;
			//Check for security enablement
			final boolean securityEnabled =
					authService.isUserSecurityEnabled() && securityEnablementService.isDomainSecurityEnabled();
			if (securityEnabled) {

				// first look for token in "Authorization" header
				String authHeader = httpRequest.getHeader(HttpHeaders.AUTHORIZATION);
				// The prefix check is case-sensitive; any other Authorization scheme falls through
				// to the cookie lookup.
				if (authHeader != null && authHeader.startsWith("X-Jazz-Session")) { //$NON-NLS-1$
					// Skips the prefix plus one separator character: "X-Jazz-Session abc" gives
					// index 15 and key "abc". For a bare "X-Jazz-Session", Math.min caps the index
					// at 14, giving an empty key instead of an exception.
					String authKey = authHeader.substring(Math.min("X-Jazz-Session".length() + 1, authHeader.length())); //$NON-NLS-1$
					authKey = authKey.trim();
					// An empty key is only logged; it is still sent to isAuthenticated, which
					// decides the outcome.
					if (authKey.isEmpty()) {
						logger.warning(
								"Security is enabled but an empty security token was supplied from " + request.getRemoteAddr()); //$NON-NLS-1$
					}
					final SecurityToken securityToken = new SecurityToken(authKey);
					final AuthenticationResponse authResponse =
							authService.isAuthenticated(securityToken, false);
					if (!authResponse.isAuthenticated()) {
						logger.warning("Failed to authenticate security token from " + request.getRemoteAddr()); //$NON-NLS-1$
						// Responds 401 with the localized message and returns without invoking the
						// chain.
						sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(),
								NLSResources.getInstance().get("unauthorized")); //$NON-NLS-1$
						return;
					}
					contextService.setUpCommandContext(authResponse.getUser(), securityToken);
					authorized = true;
				} else { // no "Authorization" header so look for cookie
					String session = null;
					final Cookie[] cookies = httpRequest.getCookies();
					if (cookies != null) {
						// If several ghsessionid cookies are present, the last one wins.
						for (final Cookie cookie : cookies) {
							if ("ghsessionid".equals(cookie.getName())) { //$NON-NLS-1$
								session = cookie.getValue();
							}
						}
					}
					// With security on but no header and no cookie, authorized stays false and the
					// request continues as the default user, because the X-User branch below
					// requires security to be off.
					if (session != null) {
						final SecurityToken token = new SecurityToken(session.trim());
						final AuthenticationResponse authResponse = authService.isAuthenticated(token, false);

						if (!authResponse.isAuthenticated()) {
							logger.warning("Failed to authenticate session id from " + request.getRemoteAddr()); //$NON-NLS-1$
							sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), NLSResources.getInstance().get("unauthorized")); //$NON-NLS-1$
							return;
						}
						contextService.setUpCommandContext(authResponse.getUser(), token);
						authorized = true;
					}
				}
			}

			// authorized is only ever set while security is on, so in practice this branch runs
			// exactly when security is off.
			if (!authorized && !securityEnabled) {
				final String encodedUsername = httpRequest.getHeader("X-User"); //$NON-NLS-1$
				if (encodedUsername != null) {
					// URL-decoded as UTF-8, so "j%20doe" and "j+doe" both become "j doe"; a blank
					// result keeps the default user.
					final String username = URLDecoder.decode(encodedUsername, "utf-8"); //$NON-NLS-1$
					if (!StringUtils.isBlank(username)) {
						contextService.setUpCommandContext(new User(username, Collections.emptySet()), null);
					}
				}
			}

			final ProtocolVersion protocolVersion = getProtocolVersion(httpRequest);
			final String clientVersion = getClientVersion(httpRequest);

			// The RestContext is set only for a known version; the 400 path leaves it unset and
			// does not invoke the chain.
			if (protocolVersion == null) {
				sendTextResponse(response, HttpServletResponse.SC_BAD_REQUEST, "The server version is not compatible"); //$NON-NLS-1$
			} else {
				contextService.setRestContext(new RestContext(protocolVersion, clientVersion));
				filterChain.doFilter(httpRequest, response);
			}
		}
	}

	/**
	 * A missing or empty header means VERSION_1. Any other value is returned as fromString gives
	 * it, including null, which doFilter answers with 400.
	 */
	private ProtocolVersion getProtocolVersion(final HttpServletRequest httpRequest) {
		final String protocolVersionString = httpRequest.getHeader("X-ProtocolVersion"); //$NON-NLS-1$

		if (protocolVersionString == null || protocolVersionString.equals("")) { //$NON-NLS-1$
			return ProtocolVersion.VERSION_1;
		}

		final ProtocolVersion pv = ProtocolVersion.fromString(protocolVersionString);

		return pv;
	}

	/**
	 * The header is passed on unvalidated; only a missing or empty value is replaced by the
	 * default.
	 */
	private String getClientVersion(final HttpServletRequest httpRequest) {
		final String clientVersionString = httpRequest.getHeader("X-ClientVersion"); //$NON-NLS-1$

		if (clientVersionString == null || clientVersionString.equals("")) { //$NON-NLS-1$
			// Default client version
			return "5.4.0"; //$NON-NLS-1$
		}

		return clientVersionString;
	}

	/**
	 * Writes through an OutputStreamWriter without a charset, so the platform default encoding
	 * applies. The writer is flushed but not closed. A non-HTTP response receives nothing.
	 */
	private void sendTextResponse(final ServletResponse response, final int statusCode, final String responseMessage)
			throws IOException {
		if (response instanceof HttpServletResponse) {
			final HttpServletResponse httpResponse = (HttpServletResponse) response;
			httpResponse.setStatus(statusCode);
			httpResponse.setContentType("text/plain"); //$NON-NLS-1$
			final OutputStreamWriter out = new OutputStreamWriter(httpResponse.getOutputStream());
			out.write(responseMessage);
			out.flush();
		}

	}

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
		// The beans are looked up by name and type; if one is missing, getBean throws and the
		// filter fails to initialise.
		final ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
		final ApplicationContext context = contextProvider.getApplicationContext();
		contextService = context.getBean("contextService", ContextService.class); //$NON-NLS-1$
		authService = context.getBean("authenticationService", AuthenticationService.class); //$NON-NLS-1$
		securityEnablementService = context.getBean("securityEnablementService", SecurityEnablementService.class); //$NON-NLS-1$
	}

	@Override
	public void destroy() {
		// nothing to do
	}

}
