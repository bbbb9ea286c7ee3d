package com.zaldarex.vie.comms.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the auth services to a sign-in, token refresh or introspection: the token and the
 * user it logs in. An empty user name marks a token that is not active.
 */
public class AuthSession {

	private final String token;

	private final String user;

	public AuthSession(final String token, final String user) {
		this.token = token;
		this.user = user;
	}

	@JsonProperty("access_token")
	public String getToken() {
		return token;
	}

	@JsonProperty("username")
	public String getUser() {
		return user;
	}

	@JsonProperty("active")
	public boolean isActive() {
		return user != null && !user.isEmpty();
	}
}
