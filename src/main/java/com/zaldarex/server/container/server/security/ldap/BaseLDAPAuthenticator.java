/*
 * Authenticates one user against an LDAP directory and records its steps in an
 * LdapAuthenticationTrace. traceLogin first binds with the user's own credentials through
 * loginToLDAP and closes that context. It then asks the subclass for the user's groups, maps them
 * to roles through groupMappings, and reads the canonical name from the user's directory entry.
 * Directory lookups share an admin context that is opened lazily and a user search result that is
 * cached for the object's lifetime. An instance therefore serves one call to traceLogin, login or
 * userExists, and close() releases the admin context.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.AdminCredentialsRejectedExeption;
import com.zaldarex.server.container.server.security.Authenticator;
import com.zaldarex.server.container.server.security.AuthenticatorException;
import com.zaldarex.server.container.server.security.UnexpectedAuthenticatorException;
import com.zaldarex.server.container.server.security.ldap.operations.GetUserSearchResultOperation;
import com.zaldarex.server.container.server.security.ldap.operations.UserRecordNotFoundException;
import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public abstract class BaseLDAPAuthenticator implements Authenticator, CommonLDAPConfigurationAttributes {

	private static final Logger logger = Logger.getLogger(BaseLDAPAuthenticator.class.getName());

	protected final Map<String, String> config;

	/**
	 * Maps a group name to the roles it grants. Groups missing from this map add no roles.
	 */
	protected final Map<String, Set<Role>> groupMappings;

	private LdapContext adminContext;

	/**
	 * Single-use guard shared by traceLogin and userExists, so only one of them can run on an
	 * instance.
	 */
	private boolean used;

	protected final LdapAuthenticationTrace trace = new LdapAuthenticationTrace();

	/**
	 * Holds the first successful lookup, whatever name it was for, so every later lookup on this
	 * instance returns the same entry.
	 */
	private SearchResult userSearchResult; // save record so we don't have to re-fetch it

	protected BaseLDAPAuthenticator(final Map<String, String> config, final Map<String, Set<Role>> groupMappings) {
		assert config != null;
		assert groupMappings != null;
		this.config = config;
		this.groupMappings = groupMappings;
	}

	protected LdapContext getAdminContext() throws AdminCredentialsRejectedExeption {
		// Binds the admin account on the first call only. Later calls reuse the same context until
		// close().
		return adminContext = adminContext == null ? makeAdminContext() : adminContext;
	}

	private LdapContext makeAdminContext() throws AdminCredentialsRejectedExeption {
		try {
			final String user = getAdminUser();
			final String adminPassword = getAdminPassword();
			// Set before the bind so that a failed bind leaves STARTED_NOT_COMPLETED in the trace.
			trace.adminConnectionAttempt = LdapAuthenticationTrace.AttemptStatus.STARTED_NOT_COMPLETED;
			final LdapContext newContext = loginToLDAP(makeUsernamePasswordConnection(user, adminPassword));
			logger.fine("Logged in to LDAP server as admin user " + user + ", creating LDAP context: " + newContext);
			trace.adminConnectionAttempt = LdapAuthenticationTrace.AttemptStatus.SUCCEEDED;
			return newContext;
		} catch (final LdapLoginFailedException e) {
			logger.log(Level.SEVERE, "Failed to login to LDAP using admin account", e);
			trace.adminConnectionException = e;
			// The trace travels with the exception, so callers can see how far the admin bind got.
			throw new AdminCredentialsRejectedExeption(trace, e);
		}
	}

	protected LdapContext loginToLDAP(final LdapConnection connection) throws LdapLoginFailedException {
		try {
			final Hashtable<String, String> env = new Hashtable<>();
			// Custom attributes go in first. UsernamePasswordConnection copies them and then sets
			// its own fixed keys, so this hook cannot override those keys.
			addCustomContextAttributes(env);
			connection.open(env);
			return connection.getRootDirContext();
		} catch (final LdapLoginFailedException e) {
			// A rejected login stays a checked exception for the caller to handle.
			throw e;
		} catch (final LdapConnectionException e) {
			// Other connection failures, such as an unreachable server, become unchecked.
			// traceLogin wraps them in UnexpectedAuthenticatorException.
			throw new RuntimeException(e);
		}
	}

	protected LdapConnection getUsernamePasswordConnection(final String user, final String password) throws LdapLoginFailedException, AuthenticatorException {
		logger.entering(BaseLDAPAuthenticator.class.getName(), "getUsernamePasswordConnection", user);
		final String userName = makeQualifiedUsername(user);
		trace.userConnectionLogin = userName;
		// Only a hash of the password is kept in the trace, never the password itself.
		trace.userConnectionPasswordHash = sha256(password);
		// A subclass that cannot qualify the name returns null, and that counts as a failed login
		// rather than an attempt to bind with a null principal.
		if (userName == null)
			throw new LdapLoginFailedException("Login failed for user " + user + ". Qualified username returned as null.");
		return makeUsernamePasswordConnection(userName, password);
	}

	/**
	 * Returns the SHA-256 digest as 64 lowercase hex characters.
	 */
	private String sha256(final String password) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			final byte[] hash = digest.digest(password.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hexString = new StringBuilder(hash.length * 2);
			for (int i = 0; i < hash.length; i++) {
				final String hex = Integer.toHexString(0xff & hash[i]);
				// toHexString drops leading zeros, so a byte 0x0a gives "a" and is padded to "0a"
				// to keep two characters per byte.
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (final NoSuchAlgorithmException e) {
			logger.log(Level.FINE, "Could not get SHA-256 hash of password for authentication trace", e);
			// If the algorithm is missing, the trace simply holds no hash; authentication carries
			// on.
			return null;
		}
	}

	protected LdapConnection makeUsernamePasswordConnection(final String userName, final String password) {
		final String ldapURL = getServerURL();
		return new UsernamePasswordConnection(ldapURL, userName, password);
	}

	/**
	 * The default binds with the name exactly as given. Subclasses can resolve it to a full DN.
	 */
	protected String makeQualifiedUsername(final String user) throws AuthenticatorException {
		return user;
	}

	/**
	 * Hook for subclasses to add JNDI environment entries before the connection opens.
	 */
	protected void addCustomContextAttributes(final Hashtable<String, String> env) {
		// do nothing
	}

	@Override
	public User login(final String user, final String password) throws AuthenticatorException {
		traceLogin(user, password);
		// Holds a user only when traceLogin passed every check; on a rejection the trace's
		// finalRejection says why.
		return trace.user;
	}

	@Override
	public LdapAuthenticationTrace traceLogin(final String username, final String password) throws AuthenticatorException {
		// A second call fails because the cached search result and the admin context belong to the
		// first call.
		if (used)
			throw new IllegalStateException("Authenticator object was called a second time. Authenticator objects can only be used once.");
		used = true;
		try {
			try {
				final LdapContext context = loginToLDAP(getUsernamePasswordConnection(username, password));
				// The user's context only proves the password. Every later lookup goes through the
				// admin context.
				context.close();
				logger.fine("Logged in to LDAP server as user " + username + ", creating LDAP context: " + context);
			} catch (final UserRecordNotFoundException e) {
				trace.userConnectionException = e;
				trace.finalRejection = LdapAuthenticationTrace.FinalRejection.USER_NOT_FOUND;
				throw e;
			} catch (final LdapLoginFailedException e) {
				logger.log(Level.FINE, "Could not make connection to LDAP server using user's credentials", e);
				trace.userConnectionException = e;
				trace.finalRejection = LdapAuthenticationTrace.FinalRejection.LDAP_AUTHENTICATION_DID_NOT_SUCCEED;
				return trace;
			}
			// Roles are resolved only after the bind succeeded.
			final Set<Role> roles = getRoles(username);
			// The USER role is required. mapGroups adds it for SERVER_ADMIN holders, so admins
			// pass this check too.
			if (roles.contains(Role.USER)) {
				final String definitiveUserName = getUserName(username);
				if (definitiveUserName != null) {
					trace.user = new User(definitiveUserName, roles);
				} else {
					trace.finalRejection = LdapAuthenticationTrace.FinalRejection.COULD_NOT_FIND_CANONICAL_NAME;
					logger.warning("RTCP authentication failed: User " + username + " successfully logged in to LDAP, but either could not find LDAP record, or could not find canonical user name.");
				}
			} else {
				trace.finalRejection = LdapAuthenticationTrace.FinalRejection.DID_NOT_HAVE_USER_ROLE;
			}
		} catch (final AuthenticatorException e) {
			throw e;
		} catch (final Throwable e) {
			throw new UnexpectedAuthenticatorException(trace, e);
		}
		return trace;
	}

	@Override
	public String userExists(final String user) {
		if (used)
			throw new IllegalStateException("Authenticator object was called a second time. Authenticator objects can only be used once.");
		used = true;
		try {
			// Returns null when the entry has no usable canonical name. Any
			// AuthenticatorException, such as a failed lookup, also yields null instead of an
			// error.
			return getUserName(user);
		} catch (final NamingException e) {
			// if LDAP fails we can just error out here.
			throw new RuntimeException(e);
		} catch (final AuthenticatorException e) {
			// swallow and return null
			return null;
		}
	}

	/**
	 * Unions the roles of every mapped group. For example, groups {devs, admins} with
	 * admins→{SERVER_ADMIN} and devs unmapped give {SERVER_ADMIN, USER}.
	 */
	private Set<Role> mapGroups(final Set<String> groups) {
		trace.groupRoleMappings = groupMappings;
		trace.userRolesFromEachGroup = new HashMap<>();
		final Set<Role> roles = new HashSet<>();
		for (final String group : groups) {
			if (groupMappings.containsKey(group)) {
				final Set<Role> groupRoles = groupMappings.get(group);
				roles.addAll(groupRoles);
				trace.userRolesFromEachGroup.put(group, groupRoles.toString());
			}
		}
		// SERVER_ADMIN implies USER, so an admin is not rejected at the USER check in traceLogin.
		if (roles.contains(Role.SERVER_ADMIN)) {
			logger.fine("Granting 'user' role to this user as they have 'admin' role");
			roles.add(Role.USER);
		}
		return roles;
	}

	private final Set<Role> getRoles(final String user) throws AuthenticatorException {
		logger.fine("Getting roles for user " + user);
		return mapGroups(getGroups(user));
	}

	protected abstract Set<String> getGroups(String user) throws AuthenticatorException;

	protected SearchResult getUserSearchResult(final String userName) throws NamingException, UserRecordNotFoundException, AuthenticatorException {
		logger.entering(BaseLDAPAuthenticator.class.getName(), "getUserSearchResult", userName);
		if (userSearchResult == null) {
			final LdapContext ctx = getAdminContext();
			final GetUserSearchResultOperation operation = getUserSearchResult(ctx, userName);
			userSearchResult = operation.getLatestResult();
			// Keeps the trace of the first query so that a later lookup does not overwrite it.
			if (trace.userEntryQuery == null) {
				trace.userEntryQuery = operation.getLatestTrace();
			}
			// On a miss nothing is cached, so a later call runs the search again.
			if (userSearchResult == null)
				throw new UserRecordNotFoundException(operation, trace);
		}
		return userSearchResult;
	}

	protected GetUserSearchResultOperation getUserSearchResult(final LdapContext ctx, final String userName) throws NamingException {
		final String userFilter = getUserFilter();
		final String userSearchBase = getUserSearchBase();
		final GetUserSearchResultOperation operation = new GetUserSearchResultOperation(ctx, userName, userFilter, userSearchBase);
		operation.run();
		return operation;
	}

	protected String getUserDN(final String userName) throws NamingException, AuthenticatorException {
		final SearchResult sr = getUserSearchResult(userName);
		return sr.getNameInNamespace();
	}

	/**
	 * Reads the attribute named by getUserNameAttribute from the cached entry. It returns null
	 * when that name is not configured, the attribute is absent, or its first value is not a
	 * String. The trace records each of these outcomes.
	 */
	protected String getUserName(final String user) throws NamingException, AuthenticatorException {
		try {
			trace.canonicalNameRetrievalAttempt = LdapAuthenticationTrace.AttemptStatus.STARTED_NOT_COMPLETED;
			final SearchResult result = getUserSearchResult(user);
			// Always true here, since getUserSearchResult throws rather than return null.
			trace.canonicalNameUserSearchResultFound = result != null;
			final String nameField = getUserNameAttribute();
			trace.canonicalNameAttributeName = nameField;
			if (nameField != null) {
				final Attribute attribute = result.getAttributes().get(nameField);
				if (attribute != null) {
					trace.canonicalNameAttributeFound = true;
					final Object name = attribute.get();
					trace.canonicalNameObject = name;
					if (name instanceof String) {
						trace.canonicalNameRetrievalAttempt = LdapAuthenticationTrace.AttemptStatus.SUCCEEDED;
						return (String) name;
					}
				} else {
					trace.canonicalNameAttributeFound = false;
				}
			}
			logger.severe("LDAP entry found for user " + user + " but no canonical username was found in field " + nameField);
			return null;
		} catch (final NamingException e) {
			trace.canonicalNameException = e;
			throw e;
		} catch (final AuthenticatorException e) {
			trace.canonicalNameException = e;
			throw e;
		}
	}

	protected final String getWithDefault(final String name, final String defaultValue) {
		return config.containsKey(name) ? config.get(name) : defaultValue;
	}

	protected String getAdminPassword() {
		return config.get("adminpassword");
	}

	protected String getAdminUser() {
		return config.get("adminuser");
	}

	protected String getServerURL() {
		return config.get("url");
	}

	protected String getUserFilter() {
		return config.get("userFilter");
	}

	protected String getUserNameAttribute() {
		return config.get("userNameAttribute");
	}

	protected String getSearchBase() {
		// Trimmed, so a padded searchBase such as " dc=x " is used as "dc=x".
		return trim(config.get("searchBase"));
	}

	protected String getUserSearchBase() {
		// A null or blank userSearchBase falls back to the trimmed searchBase. A non-blank value
		// is returned untrimmed.
		return isEmptyString(config.get("userSearchBase")) ? getSearchBase() : config.get("userSearchBase");
	}

	protected String getGroupIdentifier() {
		return config.get("groupIdentifier");
	}

	protected String getAllGroupsFilter() {
		return config.get("allGroupsFilter");
	}

	private String trim(final String string) {
		return string == null ? null : string.trim();
	}

	private boolean isEmptyString(final String string) {
		return string == null || trim(string).isEmpty();
	}

	@Override
	public final void close() {
		try {
			if (adminContext != null) {
				adminContext.close();
			}
		} catch (final NamingException e) {
			logger.log(Level.SEVERE, "Exception closing admin context", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Searches the whole subtree under searchBase with the given filter, asking only for the group
	 * identifier attribute. It returns a map from each entry's DN to that attribute's value.
	 */
	protected Map<String, String> getAllGroups(final LdapContext ctx, final String searchFilter) {
		final Map<String, String> allGroups = new HashMap<>();
		NamingEnumeration<? extends Attribute> ne;
		try {
			final String[] returnedAtts = { getGroupIdentifier() };
			final SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(returnedAtts);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			final NamingEnumeration<SearchResult> answer = ctx.search(getSearchBase(), searchFilter, searchCtls);
			try {
				while (answer.hasMoreElements()) {
					final SearchResult sr = answer.next();
					final Attributes attrs = sr.getAttributes();
					if (attrs != null) {
						ne = attrs.getAll();
						while (ne.hasMore()) {
							final Attribute attr = ne.next();
							// attr.get() takes the attribute's first value. Several attributes on
							// one entry would overwrite each other under the same DN key.
							allGroups.put(sr.getNameInNamespace(), attr.get().toString());
						}
						ne.close();
					}
				}
			} finally {
				// Closes the search enumeration even if reading an entry fails.
				answer.close();
			}
			return allGroups;
		} catch (final NamingException e) {
			throw new RuntimeException(e);
		}
	}

}
