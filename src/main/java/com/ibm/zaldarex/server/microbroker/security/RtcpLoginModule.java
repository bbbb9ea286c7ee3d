package com.ibm.zaldarex.server.microbroker.security;

import com.ibm.zaldarex.server.microbroker.nls.NLSResources;

import java.util.Map;

import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/*
 * A javax.security.auth.spi.LoginModule which prompts the user for a username. This
 * username is checked against the security service in the TAP master. Only users/apps
 * with the appropriate permissions are allowed to connect to the broker.
 *
 * This module is responsible for prompting the user for their name/password and then
 * communicating the results back to the config. This is done using the login() method.
 *
 * If a login attempt is unsuccessful, then abort() is used to undo all changes, otherwise
 * commit() is called to commit the changes.
 */
public class RtcpLoginModule implements LoginModule{
	private Subject subject;
	private CallbackHandler callbackHandler;
	private String token;
	private JMXPrincipal principal;
	// Whether or not this login attempt was authenticated
	private boolean authenticated = false;
	// Whether or not we succeeded in our attempts to commit user information
	private boolean commitSucceeded = false;
	private boolean isInitialized = false;

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
			Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		isInitialized = true;
	}

	/*
	 * Uses the injected CallbackHandler to prompt the user for their name/password. Check
	 * the details that are given back against the master services login module to decide
	 * if we successfully authenticated or not.
	 */
	@Override
	public boolean login() throws LoginException {
		final NameCallback nameCb = new NameCallback("User");
		final PasswordCallback passwordCb = new PasswordCallback("Password", false);
		final Callback[] callbacks = {nameCb, passwordCb};
		try{
			this.callbackHandler.handle(callbacks);
			// The name the client supplies is the security token. The password is collected but
			// plays no part in the check.
			this.token = nameCb.getName();
		} catch (Exception e){
			// Any failure in the callback handler is reported as a LoginException, with the cause
			// passed as a message argument.
			throw new LoginException(NLSResources.getInstance().get("RtcpLoginModule_authenticationError", e));
		}

		// This returns true without checking the token when user or domain security is disabled.
		this.authenticated = SecurityManager.getInstance().authenticate(this.token);
		if(!this.authenticated){
			// Throwing here leaves authenticated false, so a following abort() hits its
			// unauthenticated check.
			throw new LoginException(NLSResources.getInstance().get("authenticationFailed"));
		}

		return true;
	}

	@Override
	public boolean logout() throws LoginException {
		subject.getPrincipals().remove(principal);

		principal = null;
		token = null;
		commitSucceeded = false;
		authenticated = false;

		return true;
	}

	@Override
	public boolean commit() throws LoginException {
		// If we didn't get initialized, throw an exception
		if(!isInitialized){
			throw new LoginException(NLSResources.getInstance().get("RtcpLoginModule_uninitializedCommit"));
		}

		// If we weren't authenticated, we shouldn't respond to a commit
		if(!authenticated){
			throw new LoginException(NLSResources.getInstance().get("RtcpLoginModule_unauthenticatedCommit"));
		}

		// JMXPrincipal equality is by name, so repeated commits with the same token add the
		// principal only once.
		principal = new JMXPrincipal(token);
		if(!subject.getPrincipals().contains(principal)){
			subject.getPrincipals().add(principal);
		}

		commitSucceeded = true;
		return true;
	}

	@Override
	public boolean abort() throws LoginException {
		// If we didn't get initialized, we can't do anything
		if(!isInitialized){
			throw new LoginException(NLSResources.getInstance().get("RtcpLoginModule_uninitializedAbort"));
		}

		// If we weren't authenticated, we shouldn't respond to an abort
		if(!authenticated){
			// login() throws on failure, so a failed login always ends here. The else branch below
			// is reached only when login succeeded but commit did not.
			throw new LoginException(NLSResources.getInstance().get("RtcpLoginModule_unauthenticatedAbort"));
		}

		// If we successfully logged in and committed the information, but then something else
		// in our module failed, rollback
		if(commitSucceeded){
			// logout() also clears the token and both flags.
			logout();
		} else {
			// We failed at our login attempt, so just reset
			authenticated = false;
		}

		return true;
	}

}
