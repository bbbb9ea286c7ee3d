package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class ADAuthenticator extends BaseLDAPAuthenticator implements
		ADConfigurationAttributes {

	public ADAuthenticator(Map<String, String> config, Map<String, Set<String>> groupMappings) {
		super(config, groupMappings);
	}

	@Override
	protected Set<String> getGroups(String user)  {
		LdapContext ctx = getAdminContext();
		try {
			try {
				// Only the account part, e.g. alice from CORP\alice, goes into the user filter; no
				// matching entry yields an empty group set rather than an error.
				String userSearchBase = getUserDN(ctx,
						getUsernameParts(user).getFirst());
				if (userSearchBase == null) {
					return Collections.emptySet();
				}

				SearchControls userSearchCtls = new SearchControls();
				userSearchCtls.setSearchScope(SearchControls.OBJECT_SCOPE);
				String userSearchFilter = "(objectClass=user)";
				StringBuffer groupsSearchFilter = new StringBuffer();
				// Builds an OR of one objectSid term per token-group value, e.g.
				// (|(objectSid=S-...)(objectSid=S-...)); the closing parenthesis is appended after
				// each attribute's values.
				groupsSearchFilter.append("(|");
				String[] userReturnedAtts = { "tokenGroups" };
				userSearchCtls.setReturningAttributes(userReturnedAtts);
				NamingEnumeration<SearchResult> userAnswer = ctx.search(
						userSearchBase, userSearchFilter, userSearchCtls);
				while (userAnswer.hasMoreElements()) {
					SearchResult sr = userAnswer.next();
					Attributes attrs = sr.getAttributes();
					if (attrs != null) {
						try {
							for (NamingEnumeration<? extends Attribute> ae = attrs
									.getAll(); ae.hasMore();) {
								Attribute attr = (Attribute) ae.next();
								for (NamingEnumeration<?> e = attr.getAll(); e.hasMore();) {
									// The byte[] cast depends on tokenGroups being declared binary
									// in addCustomContextAttributes.
									byte[] sid = (byte[])e.next();
									groupsSearchFilter.append("(objectSid=" + binarySidToStringSid(sid) + ")");
								}
								groupsSearchFilter.append(")");
							}
						} catch (NamingException e) {
							throw new RuntimeException(e);
						}
					}
				}
				SearchControls groupsSearchCtls = new SearchControls();
				groupsSearchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				// The second search covers the whole subtree under the configured search base and
				// keeps each match's identifier value in a set, so duplicates collapse.
				String groupsSearchBase = getSearchBase();
				String groupIdentifierAttribute = getGroupIdentifier();
				String[] groupsReturnedAtts = { groupIdentifierAttribute };
				groupsSearchCtls.setReturningAttributes(groupsReturnedAtts);
							
				NamingEnumeration<SearchResult> groupsAnswer = ctx.search(
						groupsSearchBase, groupsSearchFilter.toString(),
						groupsSearchCtls);
				Set<String> groups = new HashSet<String>();
				while (groupsAnswer.hasMoreElements()) {
					SearchResult sr = groupsAnswer.next();
					Attributes attrs = sr.getAttributes();
					if (attrs != null) {
						groups.add(String.valueOf(attrs.get(groupIdentifierAttribute).get()));
					}
				}
				return groups;
			} finally {
				ctx.close();
			}
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The sub-authority count comes from bytes 1 and 2, with byte 2 as the high byte. Each
	 * sub-authority is a little-endian 4-byte value starting at offset 8, so a count of 2 reads
	 * bytes 8-11 then 12-15, with bytes 11 and 15 as the most significant bytes.
	 */
	private final String binarySidToStringSid(byte[] SID) {

		String strSID = "";

		strSID = "S";

		long version = SID[0];
		strSID = strSID + "-" + Long.toString(version);

		long authority = SID[4];
		for (int i = 0; i < 4; i++) {
			authority <<= 8;
			authority += SID[4 + i] & 0xFF;
		}
		strSID = strSID + "-" + Long.toString(authority);

		long count = SID[2];
		count <<= 8;
		count += SID[1] & 0xFF;
		for (int j = 0; j < count; j++) {
			long rid = SID[11 + (j * 4)] & 0xFF;
			for (int k = 1; k < 4; k++) {
				rid <<= 8;
				rid += SID[11 - k + (j * 4)] & 0xFF;
			}
			strSID = strSID + "-" + Long.toString(rid);
		}
		return strSID;
	}

	@Override
	protected String makeQualifiedUsername(String user) {
		Pair<String, String> parts = getUsernameParts(user);
		return parts.getFirst() + "@" + parts.getSecond();
	}
	
	/**
	 * CORP\alice gives (alice, CORP), so makeQualifiedUsername yields alice@CORP; a name without a
	 * backslash is paired with the configured domain.
	 */
	private Pair<String, String> getUsernameParts(String user) {
		if (user.contains("\\")) {
			String[] parts = user.split("\\\\", -1);
			return new Pair<String, String>(parts[1], parts[0]);
		} else {
			return new Pair<String, String>(user, getDomain());
		}
	}
	
	@Override
	protected void addCustomContextAttributes(Hashtable<String, String> env) {
		// Without this entry, JNDI would return tokenGroups values as strings instead of byte
		// arrays.
		env.put("java.naming.ldap.attributes.binary", "tokenGroups");
	}

	@Override
	protected String getGroupIdentifier() {
		return getWithDefault(GROUP_IDENTIFIER, "cn");
	}
	
	@Override
	protected String getUserFilter() {
		return getWithDefault(USER_FILTER, "(&(objectClass=user)(sAMAccountName={0}))");
	}
	
	protected String getDomain() {
		return config.get("domain");
	}
	
	@Override
	public Set<String> getAllGroups() {
		// Groups come back keyed by DN; only their identifier values are returned, in a read-only
		// set, so groups sharing a name appear once.
		Map<String, String> allGroupsMap = getAllGroups(getAdminContext(), getAllGroupsFilter());
		Collection<String> values = allGroupsMap.values();
		return Collections.unmodifiableSet(new HashSet<String>(values));
	}
}
