package com.zaldarex.server.container.server.security.troubleshooting;

import com.zaldarex.server.container.server.security.Authenticator;
import com.zaldarex.server.container.server.security.AuthenticatorException;
import com.zaldarex.server.container.server.security.UnexpectedAuthenticatorException;
import com.zaldarex.server.container.server.security.ldap.operations.GetUserSearchResultOperation;
import com.zaldarex.server.container.server.security.ldap.operations.UserRecordNotFoundException;
import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class TestLogon {

	private static final Logger logger = Logger.getLogger(TestLogon.class.getName());
	
	private final Authenticator authenticator;
	
	public TestLogon(final Authenticator authenticator) {
		this.authenticator = authenticator;
	}
	
	/**
	 * Try logging in and trace the actions carried out.
	 */
	public TestLogonResult testLogon(final String username, final String password){
		try {
			LdapAuthenticationTrace trace = authenticator.traceLogin(username, password);
			
			User user = trace.user;
			
			return new TestLogonResult(user != null, trace);
		} catch (UserRecordNotFoundException e) {
			GetUserSearchResultOperation getUserSearchResult = e.getFailedOperation();
			String userSearchBase = getUserSearchResult.getUserSearchBase();
			String suggestedSearchBase = calculateSuggestedSearchBase(userSearchBase);
			// The user record may exist at a higher level of the directory tree, that can be found with a different search base
			if (suggestedSearchBase != null) {
				try {
					SearchResult userSearchResult= getUserSearchResult.runWithUserSearchBase(suggestedSearchBase);
					if (userSearchResult != null) {
						UserSearchBaseVariation advice = new UserSearchBaseVariation(suggestedSearchBase);
						return new TestLogonResult(false, advice, e.getAuthenticationTrace());
					}
				} catch (NamingException e1) {
					// A failed search just means no advice can be given
				}
			}
			return new TestLogonResult(false, null, e.getAuthenticationTrace());
		} catch (UnexpectedAuthenticatorException e) {
			logger.log(Level.WARNING, "Login failed for a reason that may not be covered in the authentication trace", e);
			return new TestLogonResult(false, null, e.getAuthenticationTrace());
		} catch (AuthenticatorException e) {
			return new TestLogonResult(false, null, e.getAuthenticationTrace());
		}
	}
	
	/**
	 * @return the user search base starting at its first domain component that follows a comma,
	 *         or null if no search base can be calculated.
	 */
	public static String calculateSuggestedSearchBase(final String userSearchBase) {
		int firstOrSecondDomainComponent = userSearchBase.toLowerCase().indexOf(",dc=");
		String suggestedSearchBase;
		if (firstOrSecondDomainComponent == -1) {
			// If there is no comma before the domain component, it means we can't remove anything from the base DN
			suggestedSearchBase = null;
		} else {
			// Cut off the leading comma as well
			suggestedSearchBase = userSearchBase.substring(firstOrSecondDomainComponent + 1);
		}
		return suggestedSearchBase;
	}
}
