package com.zaldarex.server.container.server.security.ldap.operations;

import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

import java.text.MessageFormat;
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

public class GetGroupsForUserOperation {
  final LdapContext ctx;

  final String groupIdentifier;

  final String userGroupFilter;

  final String userDN;

  final Map<String, String> allGroups;

  final String groupSearchBase;

  private final LdapAuthenticationTrace trace;

  public GetGroupsForUserOperation(final LdapContext ctx,
      final String groupIdentifier, final String userGroupFilter,
      final String userDN, final Map<String, String> allGroups,
      final String groupSearchBase, final LdapAuthenticationTrace trace) {
    this.ctx = ctx;
    this.groupIdentifier = groupIdentifier;
    this.userGroupFilter = userGroupFilter;
    this.userDN = userDN;
    this.allGroups = allGroups;
    this.groupSearchBase = groupSearchBase;
    this.trace = trace;
  }

  public Set<String> run() throws NamingException {
    return getGroups(ctx, groupIdentifier, userGroupFilter, userDN, allGroups,
        groupSearchBase);
  }

  private Set<String> getGroups(final LdapContext ctx, final String groupIdentifier,
      final String userGroupFilter, final String userDN,
      final Map<String, String> allGroups, final String groupSearchBase) throws NamingException {
    try {
      String[] returnedAtts = {groupIdentifier};
      String searchFilter = MessageFormat.format(userGroupFilter, escapeFilterValue(userDN));
      SearchControls searchCtls = new SearchControls();
      searchCtls.setReturningAttributes(returnedAtts);

      int scope = SearchControls.SUBTREE_SCOPE;
      searchCtls.setSearchScope(scope);

      NameParser parser = ctx.getNameParser(groupSearchBase);
      Set<String> groups = new HashSet<String>();

      trace.groupsForUserQuery =
          new LdapAuthenticationTrace.LdapQueryParams(groupSearchBase,
              searchFilter, SearchControls.SUBTREE_SCOPE);
      trace.groupsForUserQueryAttempt =
          LdapAuthenticationTrace.AttemptStatus.STARTED_NOT_COMPLETED;
      NamingEnumeration<SearchResult> answer =
          ctx.search(groupSearchBase, searchFilter, searchCtls);
      try {
      while (answer.hasMoreElements()) {
        SearchResult sr = answer.next();
        String dn = sr.getNameInNamespace();
        Attributes attrs = sr.getAttributes();

        if (attrs != null) {
          NamingEnumeration<? extends Attribute> ne = attrs.getAll();
          while (ne.hasMore()) {
            Attribute attr = ne.next();
            groups.add(attr.get().toString());
          }

          ne.close();
        }

        addParentGroup(dn, groups, allGroups, parser);
      }
      } finally {
        answer.close();
      }

      trace.groupsForUser = groups;
      trace.groupsForUserQueryAttempt =
          LdapAuthenticationTrace.AttemptStatus.SUCCEEDED;

      return groups;
    } catch (NamingException e) {
      trace.groupsForUserQueryException = e;
      throw e;
    } catch (RuntimeException e) {
      trace.groupsForUserQueryException = e;
      throw e;
    }
  }

  private static String escapeFilterValue(final String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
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
        case '\u0000':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  protected void addParentGroup(final String distinguishedName,
      final Set<String> groups, final Map<String, String> allGroups, final NameParser parser)
      throws NamingException {
    Name name = parser.parse(distinguishedName);
    String parentName = name.getPrefix(name.size() - 1).toString();
    String groupName = allGroups.get(parentName);
    if (groupName != null && !groups.contains(groupName)) {
      groups.add(groupName);
      addParentGroup(parentName, groups, allGroups, parser);
    }
  }
}
