/*
 * Keeps the session token in memory and in the browser cookie named ghsessionid. setToken stores
 * the token with an expiry of now plus the timeout. getToken drops the cached token once that
 * expiry has passed, then rereads the cookie and wraps whatever it returns in a new SecurityToken.
 */
package com.zaldarex.server.container.client;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.util.Date;

public class Cookies implements ICookies {	
	public static final ICookies INSTANCE = new Cookies();
	
	private static SecurityToken token = null;
	private long expiresMillis = -1;
	
	private static final String COOKIE_NAME = "ghsessionid";
	
	@Override
	public SecurityToken getToken() {
		if (expiresMillis != -1 && expiresMillis < System.currentTimeMillis()) {
			// expired
			token = null;
			expiresMillis = -1;
		}
		if (token == null) {
			token = new SecurityToken(com.google.gwt.user.client.Cookies.getCookie(COOKIE_NAME));
		}
		return token;
	}
	
	@Override
	public void setToken(SecurityToken sessionID, long timeout) {
		token = sessionID;
		// Example: a timeout of 1,800,000 sets the expiry 30 minutes ahead; the cookie uses path
		// "/" and is not marked secure.
		expiresMillis = System.currentTimeMillis() + timeout;
		Date expires = new Date(expiresMillis);
		com.google.gwt.user.client.Cookies.setCookie(COOKIE_NAME, sessionID.stringValue(), expires, null, "/", false);
	}
	
	@Override
	public void clearToken() {
		token = null;
		com.google.gwt.user.client.Cookies.removeCookie(COOKIE_NAME);
	}
}
