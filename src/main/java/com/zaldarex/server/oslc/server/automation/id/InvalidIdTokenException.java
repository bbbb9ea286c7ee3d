package com.zaldarex.server.oslc.server.automation.id;

/**
 * A unique id token that cannot be built or parsed.
 */
public class InvalidIdTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String token;

	public InvalidIdTokenException(String token) {
		super("Invalid id token: " + token);
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
