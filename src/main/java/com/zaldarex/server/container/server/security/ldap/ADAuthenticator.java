package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.AuthenticatorException;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.container.server.security.ldap.operations.UserRecordNotFoundException;
import com.zaldarex.server.container.server.util.StringUtils;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.text.MessageFormat;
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

public class ADAuthenticator extends BaseLDAPAuthenticator implements ADConfigurationAttributes {

    /**
     * A single backslash; the regex form below escapes it for String.split.
     */
    static final String CANONICAL_USERNAME_DELIMITER = "\\";
    static final String CANONICAL_USERNAME_DELIMITER_REGEX = "\\\\";

    /**
     * Produces, for example, "CORP\alice" from domain "CORP" and local part "alice".
     */
    private static final String CANONICAL_USERNAME_MESSAGE_FORMAT_PATTERN = "{0}" + CANONICAL_USERNAME_DELIMITER + "{1}";

    public ADAuthenticator(final Map<String, String> config, final Map<String, Set<Role>> groupMappings) {
        super(config, groupMappings);
    }

    @Override
    protected Set<String> getGroups(final String user) throws AuthenticatorException {
        // The admin context is closed in the inner finally, so it is released on every path,
        // including the early empty return.
        LdapContext ctx = getAdminContext();
        try {
            try {

                String userSearchBase = getUserDN(user);
                if (userSearchBase == null) {
                    return Collections.emptySet();
                }

                /* Set up SearchControls to retrieve the tokenGroups */
                SearchControls userSearchCtls = new SearchControls();
                // Object scope reads only the entry at the user's DN, never its subtree.
                userSearchCtls.setSearchScope(SearchControls.OBJECT_SCOPE);

                /*
                 * This search filter must make sure we return only one
                 * DN. If you were to search on DN!=null, you would
                 * get back all of the domains. AD returns the tokenGroups
                 * attribute only for the domain
                 */
                String userSearchFilter = "(objectClass=user)";
                // The filter opens with "(|" and gets one objectSid term per SID; the closing
                // parenthesis is appended after each attribute's values, so a user in two groups
                // gives "(|(objectSid=...)(objectSid=...))".
                StringBuffer groupsSearchFilter = new StringBuffer();
                groupsSearchFilter.append("(|");

                userSearchCtls.setReturningAttributes(new String[]{"tokenGroups"});
                /* Retrieve the tokenGroups looking for a particular user */
                NamingEnumeration<SearchResult> userAnswer = ctx.search(userSearchBase, userSearchFilter, userSearchCtls);

                /* Gather the tokenGroups search filter */
                while (userAnswer.hasMoreElements()) {
                    SearchResult sr = userAnswer.next();
                    Attributes attrs = sr.getAttributes();
                    if (attrs != null) {
                        try {
                            for (NamingEnumeration<?> ae = attrs.getAll(); ae.hasMore();) {
                                Attribute attr = (Attribute) ae.next();
                                for (NamingEnumeration<?> e = attr.getAll(); e.hasMore();) {
                                    byte[] sid = (byte[]) e.next();
                                    groupsSearchFilter.append("(objectSid=" + binarySidToStringSid(sid) + ")");

                                }
                                groupsSearchFilter.append(")");
                            }
                        } catch (NamingException e) {
                            // Naming errors are wrapped in an unchecked RuntimeException, not an
                            // AuthenticatorException.
                            throw new RuntimeException(e);
                        }
                    }
                }

                // Search for objects using the filter
                SearchControls groupsSearchCtls = new SearchControls();
                groupsSearchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String groupsSearchBase = getSearchBase();

                // Specify the attributes to return
                String groupIdentifierAttribute = getGroupIdentifier();
                String groupsReturnedAtts[] = { groupIdentifierAttribute };
                groupsSearchCtls.setReturningAttributes(groupsReturnedAtts);

                /* Search for groups with matching Group SIDS */
                NamingEnumeration<SearchResult> groupsAnswer = ctx.search(groupsSearchBase, groupsSearchFilter.toString(), groupsSearchCtls);

                /*
                 * Collect the group identifiers
                 */
                Set<String> groups = new HashSet<String>();
                while (groupsAnswer.hasMoreElements()) {

                    SearchResult sr = groupsAnswer.next();
                    Attributes attrs = sr.getAttributes();
                    if (attrs != null) {
                        // Each matching group adds the text value of its group identifier
                        // attribute; the set removes duplicates.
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
     * {@inheritDoc}
     *
     * Note we are using <code>Pair.getFirst()</code> as the username and <code>Pair.getSecond()</code> as the domain.
     * For Active Directory we are interested in only using the information specifying the user for retrieving the
     * <code>SearchResult</code>.
     */
    @Override
    protected SearchResult getUserSearchResult(final String userName) throws NamingException, UserRecordNotFoundException,
            AuthenticatorException {
        // Only the local part is searched; for "CORP\alice" the base search looks up "alice".
        return super.getUserSearchResult(getUsernameParts(userName).getFirst());
    }

    /**
     * {@inheritDoc}
     *
     * Active Directory user name is strictly the local part, so we need to canonicalise the username.
     */
    @Override
    protected String getUserName(final String user) throws NamingException, AuthenticatorException {
        final String canonicalLocalPart = super.getUserName(user);
        final String domainPart = getDomain();

        if (!(StringUtils.isBlank(domainPart) || StringUtils.isBlank(canonicalLocalPart))) {
            return MessageFormat.format(CANONICAL_USERNAME_MESSAGE_FORMAT_PATTERN, domainPart, canonicalLocalPart);
        }
        return canonicalLocalPart;
    }

    /**
     * Builds a dash-separated text SID starting with "S", then the version, the authority and each
     * sub-authority. Each sub-authority is read from four bytes starting at offset 8, least
     * significant byte first, so the j-th value uses bytes 8+4j to 11+4j.
     */
    private final String binarySidToStringSid(final byte[] SID) {
        String strSID = "";

        // Add the 'S' prefix
        strSID = "S";

        // bytes[0] : in the array is the version
        long version = SID[0];
        strSID += "-" + Long.toString(version);

        // bytes[4..7] : the Authority
        long authority = SID[4];
        for (int i = 0; i < 4; i++) {
            authority <<= 8;
            authority += (SID[4 + i] & 0xFF);
        }
        strSID += "-" + Long.toString(authority);

        // bytes[1] : the sub authorities count
        long count = SID[2];
        count <<= 8;
        count += (SID[1] & 0xFF);

        // bytes[8..end] : the sub authorities (these are Integers - notice
        // the endian)
        for (int j = 0; j < count; j++) {
            long rid = (SID[11 + j * 4] & 0xFF);
            for (int k = 1; k < 4; k++) {
                rid <<= 8;
                rid += (SID[11 - k + j * 4] & 0xFF);
            }

            strSID += "-" + Long.toString(rid);
        }

        return strSID;

    }

    @Override
    protected String makeQualifiedUsername(final String user) {
        final Pair<String, String> parts = getUsernameParts(user);
        // For example, "CORP\alice" becomes "alice@CORP", and "alice" becomes "alice@" plus the
        // configured domain.
        return parts.getFirst() + "@" + parts.getSecond();
    }

    private Pair<String, String> getUsernameParts(final String user) {
        if (user.contains(CANONICAL_USERNAME_DELIMITER)) {
            // The -1 limit keeps trailing empty strings, so "CORP\" gives an empty user rather
            // than failing on parts[1]; any text after a second backslash is dropped.
            String[] parts = user.split(CANONICAL_USERNAME_DELIMITER_REGEX, -1);
            return new Pair<String, String>(parts[1], parts[0]);
        }
        // With no backslash the domain comes from the configuration and may be null.
        return new Pair<String, String>(user, getDomain());
    }

    @Override
    protected void addCustomContextAttributes(final Hashtable<String, String> env) {
        // tokenGroups holds binary SIDs
        env.put("java.naming.ldap.attributes.binary", "tokenGroups");
    }

    @Override
    protected String getGroupIdentifier() {
        return getWithDefault("groupIdentifier", "cn");
    }

    @Override
    protected String getUserFilter() {
        return getWithDefault("userFilter", "(&(objectClass=user)(sAMAccountName={0}))");
    }

    @Override
    protected String getUserNameAttribute() {
        return getWithDefault("userNameAttribute", "sAMAccountName");
    }

    protected String getDomain() {
        // The raw "domain" value, with no default.
        return config.get("domain");
    }

    @Override
    public Set<String> getAllGroups() throws AuthenticatorException {
        // Collecting the map values into a set merges duplicate names, and the result cannot be
        // modified by callers.
        final Map<String, String> allGroupsMap = getAllGroups(getAdminContext(), getAllGroupsFilter());
        final Collection<String> values = allGroupsMap.values();
        return Collections.unmodifiableSet(new HashSet<String>(values));
    }
}
