/*
 * Authenticates against a generic LDAP directory by binding as the user's full DN.
 * makeQualifiedUsername finds that DN through the admin context before the user bind, and the
 * search result it caches is reused later. Group membership is resolved by collecting every group
 * that matches parentGroupFilter into a map from DN to identifier. That map is handed, together
 * with the user's DN and userGroupFilter, to GetGroupsForUserOperation.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.AuthenticatorException;
import com.zaldarex.server.container.server.security.ldap.operations.GetGroupsForUserOperation;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public class GenericLDAPAuthenticator extends BaseLDAPAuthenticator implements GenericLDAPConfigurationAttributes {

	private static final Logger logger = Logger.getLogger(GenericLDAPAuthenticator.class.getName());

	public GenericLDAPAuthenticator(final Map<String, String> config, final Map<String, Set<Role>> groupMappings) {
		super(config, groupMappings);
	}

	@Override
	protected Set<String> getGroups(final String user) throws AuthenticatorException {
		final LdapContext ctx = getAdminContext();
		try {
			final String groupIdentifier = getGroupIdentifier();
			final String userGroupFilter = getUserGroupFilter();
			final String userDN = getUserDN(user);
			// Collected through the admin context, since the user's own context is already closed
			// at this point.
			final Map<String, String> allGroups = getAllGroups(ctx);
			final String groupSearchBase = getSearchBase();
			return new GetGroupsForUserOperation(ctx, groupIdentifier, userGroupFilter, userDN, allGroups, groupSearchBase, trace).run();
		} catch (final NamingException e) {
			throw new RuntimeException(e);
		}
	}

	private Map<String, String> getAllGroups(final LdapContext ctx) {
		final String searchFilter = getParentGroupFilter();
		return getAllGroups(ctx, searchFilter);
	}

	@Override
	protected String makeQualifiedUsername(final String user) throws AuthenticatorException {
		try {
			return getUserDN(user);
		} catch (final NamingException e) {
			// Only naming errors trigger the fallback to the plain name. Other exceptions from the
			// lookup propagate.
			logger.log(Level.WARNING, "Could not get DN for user " + user + ", falling back to using plain username", e);
		}
		return user;
	}

	protected String getParentGroupFilter() {
		return config.get("parentGroupFilter");
	}

	protected String getUserGroupFilter() {
		return config.get("userGroupFilter");
	}

	@Override
	public Set<String> getAllGroups() throws AuthenticatorException {
		// Returns only the identifiers, with duplicates merged, as an unmodifiable copy. It does
		// not check or set the single-use flag.
		return Collections.unmodifiableSet(new HashSet<>(getAllGroups(getAdminContext()).values()));
	}

}
