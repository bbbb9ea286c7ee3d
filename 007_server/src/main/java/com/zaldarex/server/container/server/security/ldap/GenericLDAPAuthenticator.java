/*
 * Generic LDAP authenticator that binds users by their full DN and computes groups in two steps.
 * First, a search with the configured user-group filter finds the groups that name the user's DN.
 * Each hit is then widened by walking up its DN and adding every ancestor entry that is itself a
 * group matched by the parent-group filter. The result holds the group identifier values.
 */
package com.zaldarex.server.container.server.security.ldap;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class GenericLDAPAuthenticator extends BaseLDAPAuthenticator implements
		GenericLDAPConfigurationAttributes {

	public GenericLDAPAuthenticator(Map<String, String> config, Map<String, Set<String>> groupMappings) {
		super(config, groupMappings);
	}

	@Override
	protected Set<String> getGroups(String user) {
		LdapContext ctx = getAdminContext();
		try {
			String[] returnedAtts = { getGroupIdentifier() };
			// The user's DN is escaped before it goes into the filter; for an unknown user the DN
			// is null and MessageFormat inserts the text null.
			String searchFilter = MessageFormat.format(getUserGroupFilter(),
					escapeFilterValue(getUserDN(ctx, user)));
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(returnedAtts);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// All groups are fetched once per call as a DN-to-identifier map, so the parent walk
			// needs no further searches.
			Map<String, String> allGroups = getAllGroups(ctx);
			NameParser parser = ctx.getNameParser(getSearchBase());
			Set<String> groups = new HashSet<String>();
			NamingEnumeration<SearchResult> answer = ctx.search(getSearchBase(),
					searchFilter, searchCtls);
			try {
			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				String dn = sr.getNameInNamespace();
				Attributes attrs = sr.getAttributes();
				if (attrs != null) {
					NamingEnumeration<? extends Attribute> ne = attrs.getAll();
					while (ne.hasMore()) {
						Attribute attr = (Attribute) ne.next();
						groups.add(attr.get().toString());
					}
					ne.close();
				}
				addParentGroup(dn, groups, allGroups, parser);
			}
			} finally {
				answer.close();
			}
			return groups;
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Escapes backslash, asterisk, parentheses and NUL as a backslash plus two hex digits, e.g.
	 * cn=a(b) becomes cn=a\28b\29.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private Map<String, String> getAllGroups(LdapContext ctx) {
		String searchFilter = getParentGroupFilter();
		return getAllGroups(ctx, searchFilter);
	}

	protected void addParentGroup(String distinguishedName,
			Set<String> groups, Map<String, String> allGroups,
			NameParser parser) throws NamingException {
		Name name = parser.parse(distinguishedName);
		// The parsed name counts components from the right, so dropping the last index removes the
		// leftmost RDN: cn=dev,cn=eng,dc=ex gives cn=eng,dc=ex. The lookup needs an exact string
		// match with the map's DN keys, and a parent whose identifier is already in the set stops
		// the recursion.
		String parentName = name.getPrefix(name.size() - 1).toString();
		String groupName = allGroups.get(parentName);
		if (groupName != null && !groups.contains(groupName)) {
			groups.add(groupName);
			addParentGroup(parentName, groups, allGroups, parser);
		}
	}

	@Override
	protected String makeQualifiedUsername(String user) {
		// Binding uses the DN found by the admin search, and a lookup error falls back to the raw
		// name. An unknown user gives null, which the base class rejects as a failed login.
		try {
			return getUserDN(getAdminContext(), user);
		} catch (NamingException e) {
			return user;
		}
	}

	protected String getParentGroupFilter() {
		return config.get("parentGroupFilter");
	}

	protected String getUserGroupFilter() {
		return config.get("userGroupFilter");
	}

	@Override
	public Set<String> getAllGroups() {
		return Collections.unmodifiableSet(new HashSet<String>(getAllGroups(getAdminContext()).values()));
	}

}
