package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.shared.tuple.Pair;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public abstract class BaseLDAPAuthenticator implements
		com.zaldarex.server.container.server.security.Authenticator, CommonLDAPConfigurationAttributes {
	
	private static final Logger logger = Logger.getLogger(BaseLDAPAuthenticator.class
			.getName());
	
	protected final Map<String, String> config;
	protected final Map<String, Set<String>> groupMappings;
	private LdapContext adminContext;

	protected BaseLDAPAuthenticator(Map<String, String> config, Map<String, Set<String>> groupMappings) {
		assert config != null;
		assert groupMappings != null;
		this.config = config;
		this.groupMappings = groupMappings;
	}
	
	protected LdapContext getAdminContext() {
    	return adminContext = adminContext == null ? makeAdminContext() : adminContext;
	}

	private LdapContext makeAdminContext() {
		try {
			String user = getAdminUser();
			String adminPassword = getAdminPassword();
			return loginToLDAP(makeUsernamePasswordConnection(user, adminPassword));
		} catch (LdapLoginFailedException e) {
			logger.log(Level.SEVERE, "Failed to login to LDAP using admin account", e);
			throw new RuntimeException(e);
		}
	}
	
	protected LdapContext loginToLDAP(LdapConnection connection) throws LdapLoginFailedException {
		try {
			Hashtable<String, String> env = new Hashtable<String, String>();
			addCustomContextAttributes(env);
			connection.open(env);
			LdapContext ctx = connection.getRootDirContext();
			return ctx;
		} catch (LdapLoginFailedException e) {
			throw e;
		} catch (LdapConnectionException e) {
			throw new RuntimeException(e);
		}
	}

	private LdapConnection getUsernamePasswordConnection(String user, String password) throws LdapLoginFailedException {
		String userName = makeQualifiedUsername(user);
		// An empty password would result in an anonymous bind that always succeeds
		if (userName == null || password == null || password.isEmpty()) {
			throw new LdapLoginFailedException("Login failed for user " + user);
		}
		return makeUsernamePasswordConnection(userName, password);
    }

	private LdapConnection makeUsernamePasswordConnection(String userName,
            String password) {
		String ldapURL = getServerURL();
	    return new UsernamePasswordConnection(ldapURL, userName, password);
    }

	protected String makeQualifiedUsername(String user) {
	    return user;
    }

	protected void addCustomContextAttributes(Hashtable<String, String> env) {
	    // Default implementation does nothing
    }

	public Pair<Boolean, Set<String>> login(String user, String password) {
		try {
			LdapContext context = loginToLDAP(getUsernamePasswordConnection(user, password));
			try {
				Set<String> roles = getRoles(user);
				return new Pair<Boolean, Set<String>>(roles.contains("user"), roles);
			} finally {
				context.close();
			}
		} catch (LdapLoginFailedException e) {
			return new Pair<Boolean, Set<String>>(false, Collections.<String> emptySet());
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean userExists(String user) {
		try {
			return getUserDN(getAdminContext(), user) != null;
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}
	
	private Set<String> mapGroups(Set<String> groups) {
		Set<String> roles = new HashSet<String>();
		for (String group : groups) {
			if (groupMappings.containsKey(group)) {
				roles.addAll(groupMappings.get(group));
			}
		}
		return roles;
	}
	
	private final Set<String> getRoles(String user) {
		return mapGroups(getGroups(user));
    }

	protected abstract Set<String> getGroups(String user);
	
	protected String getUserDN(LdapContext ctx, String userName)
	        throws NamingException {
		String searchFilter = MessageFormat.format(getUserFilter(), escapeFilterValue(userName));
		SearchControls searchCtls = new SearchControls();
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		NamingEnumeration<SearchResult> answer = ctx.search(getSearchBase(),
		        searchFilter, searchCtls);
		if (answer.hasMoreElements()) {
			SearchResult sr = (SearchResult) answer.next();
			String dn = sr.getNameInNamespace();
			return dn;
		}
		return null;
	}

	// Escapes characters with special meaning in LDAP search filters
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\u0000':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	protected final String getWithDefault(String name, String defaultValue) {
	    return config.containsKey(name) ? config.get(name) : defaultValue;
	}

	protected String getAdminPassword() {
		return config.get(ADMIN_PASSWORD);
	}

	protected String getAdminUser() {
		return config.get(ADMIN_USERNAME);
	}

	protected String getServerURL() {
		return config.get(URL);
	}

	protected String getUserFilter() {
		return config.get(USER_FILTER);
	}

	protected String getSearchBase() {
		return config.get(SEARCH_BASE);
	}
	
	protected String getGroupIdentifier() {
		return config.get(GROUP_IDENTIFIER);
	}
	
	protected String getAllGroupsFilter() {
		return config.get(ALL_GROUPS_FILTER);
	}

	public final void close() {
		try {
			if (adminContext != null) {
				adminContext.close();
			}
		} catch (NamingException e) {
			logger.log(Level.SEVERE, "Exception closing admin context", e);
			throw new RuntimeException(e);
		}
	}

	protected Map<String, String> getAllGroups(LdapContext ctx, String searchFilter) {
		Map<String, String> allGroups = new HashMap<String, String>();
		try {
			String[] returnedAtts = { getGroupIdentifier() };
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(returnedAtts);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration<SearchResult> answer = ctx.search(getSearchBase(),
			        searchFilter, searchCtls);
			try {
			while (answer.hasMoreElements()) {
				SearchResult sr = (SearchResult) answer.next();
				Attributes attrs = sr.getAttributes();
				if (attrs != null) {
					NamingEnumeration<? extends Attribute> ne = attrs.getAll();
					while (ne.hasMore()) {
						Attribute attr = (Attribute) ne.next();
						allGroups.put(sr.getNameInNamespace(), attr.get().toString());
					}
					ne.close();
				}
			}
			} finally {
				answer.close();
			}
			return allGroups;
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}

}
