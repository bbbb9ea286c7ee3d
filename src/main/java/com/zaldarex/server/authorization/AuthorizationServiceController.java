/*
 * Exposes an authentication web API covering service discovery, session sign-in and sign-out,
 * session refresh, token introspection and persistent-token issue. Credentialed endpoints read an
 * HTTP Basic Authorization header through decodeBasicAuthHeader, and form-encoded bodies through
 * formToMap. They then pass the user id, password or token to the shared AuthenticationService.
 * When that service reports user security disabled, the handlers skip authentication and return
 * null, except introspection, which echoes the given token. Failures are signalled by throwing
 * UnauthorizedException or BadTokenException.
 */
package com.zaldarex.server.authorization;

import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.vie.comms.auth.AuthServiceRefs;
import com.zaldarex.vie.comms.auth.AuthSession;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.Produces;

import org.apache.commons.codec.binary.Base64;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class AuthorizationServiceController {
	private final static Logger logger = Logger.getLogger(AuthorizationServiceController.class.getName());

	private final AuthenticationService authService;
	private final String authbaseUrl;
	private final SecurityEnablementService securityEnablementService;
	private final TokenService tokenService;

	/**
	 * Maps each discovery service URI to its path relative to authbaseUrl. It is filled once in
	 * the static block and only read afterwards, so discovery lists the entries in whatever order
	 * the HashMap gives.
	 */
	private static HashMap<String, String> available_services = new HashMap<>();

	// Static initializer
	static {
		available_services.put("http://jazz.net/auth/jsa/session-signin", "/session-sign-in");
		available_services.put("http://jazz.net/auth/jsa/token", "/token");
		available_services.put("http://jazz.net/auth/jsa/introspection", "/introspection");
		available_services.put("http://jazz.net/auth/jsa/deauthorize", "/session-sign-out");
	}

	public AuthorizationServiceController(String rtcpBaseUrl, final AuthenticationService authService,
			final SecurityEnablementService securityEnablementService, final TokenService tokenService) {
		this.authService = authService;
		this.securityEnablementService = securityEnablementService;
		// Makes sure a slash precedes "auth", so a base of "app" and a base of "app/" both yield
		// "app/auth".
		if (!rtcpBaseUrl.endsWith("/")) {
			rtcpBaseUrl += "/";
		}
		authbaseUrl = rtcpBaseUrl + "auth";
		this.tokenService = tokenService;
	}

	@RequestMapping(value = "/discovery", method = RequestMethod.GET)
	public @ResponseBody @Produces("application/json") AuthServiceRefs discovery() {
		AuthServiceRefs services = new AuthServiceRefs(authbaseUrl);
		logger.finest("Discovery ");
		// The four service entries are advertised only when both user and domain security are on;
		// otherwise the reply carries only the base URL.
		if (authService.isUserSecurityEnabled() && securityEnablementService.isDomainSecurityEnabled()) {
			Iterator<Map.Entry<String, String>> it = available_services.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				services.add(pairs.getKey(), pairs.getValue());
			}
		}
		return services;
	}

	@RequestMapping(value = "/session-sign-in", method = RequestMethod.POST)
	public @ResponseBody @Produces("application/json") AuthSession sessionSignIn(
			@RequestHeader final String Authorization) throws UnauthorizedException {
		AuthSession sess = null;
		// A header shorter than six characters, or one whose decoded text has no ':', gives null
		// or a one-element array, and both are rejected here.
		String[] tokens = decodeBasicAuthHeader(Authorization);
		if (tokens == null || tokens.length != 2) {
			logger.warning("Session sign-in failed. Invaild auth header");
			throw new UnauthorizedException();
		}
		String id = tokens[0];
		String password = tokens[1];
		logger.finest("Session sign-in for " + id);
		// With user security off, no authentication happens and null is returned as the session.
		if (authService.isUserSecurityEnabled()) {
			AuthenticationResponse ar = authService.authenticate(id, password);
			// A null token in the response is how authenticate reports failure; on success, the
			// session pairs the new token string with the authenticated user's name.
			if (ar.getToken() == null) {
				logger.warning("Session sign-in failed for " + id);
				throw new UnauthorizedException();
			}
			sess = new AuthSession(ar.getToken().stringValue(), ar.getUser().getName());
		}
		return sess;
	}

	@RequestMapping(value = "/session-sign-out", method = RequestMethod.POST)
	@ResponseStatus(value = HttpStatus.OK)
	public void sessionSignOut(@RequestHeader final String Authorization, @RequestBody final String values)
			throws UnauthorizedException {
		String[] tokens = decodeBasicAuthHeader(Authorization);
		if (tokens == null || tokens.length != 2) {
			logger.warning("Session sign-out failed. Invaild auth header");
			throw new UnauthorizedException();
		}

		String id = tokens[0];
		// Only the access_token form field is used, and the header's password is not checked; only
		// its user id is compared with the token's owner.
		Map<String, String> formMap = formToMap(values);
		String tokenString = formMap.get("access_token");
		// A missing token is only logged, and the call still ends with 200.
		if (tokenString != null) {
			logger.finest("Attempting session sign-out for '" + id + "'");
			if (authService.isUserSecurityEnabled()) {
				SecurityToken token = new SecurityToken(tokenString);
				AuthenticationResponse ar = authService.isAuthenticated(token, false);
				// A token owned by another user is left signed in, and the call still returns 200;
				// a null response or null token gives UnauthorizedException.
				if (ar != null && ar.getToken() != null) {
					if (ar.getUser().getName().compareTo(id) == 0) {
						authService.unauthenticate(token);
					} else {
						logger.finest("Session sign-out failed for " + id + ". Mismatched token.");
					}
				} else {
					logger.warning("Session sign-out failed for " + id + ". Unauthorized.");
					throw new UnauthorizedException();
				}
			}
		} else {
			logger.warning("Session sign-out called for " + id + " but no token was supplied.");
		}
	}

	@RequestMapping(value = "/token", method = RequestMethod.POST)
	public @ResponseBody @Produces("application/json") AuthSession token(
			@RequestHeader final String Authorization, @RequestBody final String values) throws UnauthorizedException {
		Map<String, String> formMap = formToMap(values);
		AuthSession sess = null;
		String tokenString = formMap.get("access_token");
		String tokenType = formMap.get("token_type");
		String grantType = formMap.get("grant_type");
		String[] tokens = decodeBasicAuthHeader(Authorization);
		if (tokens != null && tokens.length == 2) {
			String id = tokens[0];
			String password = tokens[1];
			// All three form fields must be present, with the session token type and the
			// session-continuation grant type; anything else is rejected before the token is
			// looked up.
			if (tokenString == null || !"urn:jazz:params:oauth:token-type:session".equals(tokenType) || 
					    !"urn:jazz:params:oauth:grant-type:session_continuation".equals(grantType)) {
				logger.warning("Session refresh failed. Malformed request");
				throw new UnauthorizedException();
			}
			if (authService.isUserSecurityEnabled()) {
				logger.finest("Attempting session refresh for '" + id + "'");
				SecurityToken token = new SecurityToken(tokenString);
				// The branches run in this order. A still-authenticated token yields a session
				// from the current response. A null response or null token is unauthorized. A
				// token belonging to another user raises BadTokenException. The remaining case is
				// a known token of the same user that is no longer authenticated: it is signed out
				// and replaced by a fresh sign-in with the header's password. For example, user
				// "u" presenting such a token gets it revoked and a new token string in the
				// returned session.
				AuthenticationResponse ar = authService.isAuthenticated(token, true);
				if (ar != null && ar.isAuthenticated()) {
					sess = new AuthSession(ar.getToken().stringValue(), ar.getUser().getName());
				} else if (ar == null || ar.getToken() == null) {
					logger.warning("Session refresh failed for " + id + ". Unauthorized.");
					throw new UnauthorizedException();
				} else if (ar.getUser().getName().compareTo(id) != 0) {
					logger.warning("Session refresh failed for " + id + ". Mismatched token.");
					throw new BadTokenException();
				} else {
					authService.unauthenticate(token);
					AuthenticationResponse reauthentication = authService.authenticate(id, password);
					if (reauthentication.getToken() == null) {
						logger.warning("Session refresh failed for " + id);
						throw new UnauthorizedException();
					}
					sess = new AuthSession(reauthentication.getToken().stringValue(), reauthentication.getUser().getName());
				}
			}
		} else {
			logger.warning("Session refresh failed. Invaild auth header");
			throw new UnauthorizedException();
		}
		return sess;
	}

	@RequestMapping(value = "/introspection", method = RequestMethod.GET)
	public @ResponseBody @Produces("application/json") AuthSession introspect(
			@RequestParam(required = true) final String token) throws UnauthorizedException {
		AuthSession sess = null;
		// When the token is not authenticated, or user security is off, the session echoes the
		// given token with an empty user name instead of failing; the empty name marks that case.
		if (token != null) {
			if (authService.isUserSecurityEnabled()) {
				logger.finest("Attempting token introspection");
				SecurityToken sectoken = new SecurityToken(token);
				AuthenticationResponse ar = authService.isAuthenticated(sectoken, false);
				if (ar != null && ar.isAuthenticated()) {
					sess = new AuthSession(ar.getToken().stringValue(), ar.getUser().getName());
				} else {
					sess = new AuthSession(token, "");
				}
			} else {
				sess = new AuthSession(token, "");
			}
		} else {
			logger.warning("Token introspection failed. Malformed request");
			throw new UnauthorizedException();
		}
		return sess;
	}

	@RequestMapping(value = "/persistent-token", method = RequestMethod.GET)
	public @ResponseBody @Produces("text/plain") String persistentToken(
			@RequestHeader final String Authorization) throws UnauthorizedException {
		String authToken = null;
		String[] tokens = decodeBasicAuthHeader(Authorization);
		if (tokens == null || tokens.length != 2) {
			logger.warning("Persistent token sign-in failed. Invalid auth header");
			throw new UnauthorizedException();
		}
		String id = tokens[0];
		String password = tokens[1];
		logger.finest("Persistent token sign-in for " + id);
		// The password is checked first. The persistent token is then generated for the id, with
		// Long.MAX_VALUE and an empty string as its other arguments, and only its inner token
		// string is returned as plain text. With security off, the body is null.
		if (authService.isUserSecurityEnabled()) {
			AuthenticationResponse ar = authService.authenticate(id, password);
			if (ar.getToken() == null) {
				logger.warning("Sign-in failed for " + id);
				throw new UnauthorizedException();
			}
			authToken = tokenService.generatePersistentToken(id, Long.MAX_VALUE, "").token.token;
		}
		return authToken;
	}

	/**
	 * Skips the 6-character "Basic " prefix and splits on the first ':' only, so a password
	 * containing ':' stays whole. A null, short or undecodable header is logged and gives null.
	 */
	private String[] decodeBasicAuthHeader(final String basic_auth_header) {
		String[] tokens = null;
		try {
			String decoded = new String(Base64.decodeBase64(basic_auth_header.substring(6).getBytes()));
			tokens = decoded.split(":", 2);
		} catch (Exception e) {
			logger.warning("decodeAuthHeader failed. e=" + e);
		}
		return tokens;
	}

	private Map<String, String> formToMap(final String formText) {
		Map<String, String> decodedParams = new LinkedHashMap<String, String>();
		try {
			// Pairs are split on '&' and each pair on '=', then both halves are URL-decoded as
			// UTF-8. Pairs with an empty name are dropped, and a repeated name keeps its last
			// value.
			String[] params = formText.split("&");
			for (String param : params) {
				String[] nameAndValue = param.split("=");
				String decodedName = URLDecoder.decode(nameAndValue[0], "UTF-8");
				String decodedValue = URLDecoder.decode(nameAndValue[1], "UTF-8");
				if (decodedName.length() > 0) {
					decodedParams.put(decodedName, decodedValue);
				}
			}
		} catch (Exception exception) {
			// Any exception, such as a null body or a pair with no '=', ends parsing, and the
			// pairs decoded before it are still returned.
			logger.warning("formToMap failed.");
		}
		return decodedParams;
	}
}
