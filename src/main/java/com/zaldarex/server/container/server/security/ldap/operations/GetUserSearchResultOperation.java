package com.zaldarex.server.container.server.security.ldap.operations;

import com.zaldarex.server.container.server.security.ldap.trace.GetUserSearchResultTrace;
import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class GetUserSearchResultOperation {
  private static final Logger logger =
      Logger.getLogger(GetUserSearchResultOperation.class.getName());

  private final LdapContext ctx;
  private final String userName;

  private final String userFilter;
  private final String userSearchBase;
  private GetUserSearchResultTrace trace;
  private SearchResult result;

  public GetUserSearchResultOperation(final LdapContext ctx, final String userName,
      final String userFilter, final String userSearchBase) {
    this.ctx = ctx;
    this.userName = userName;
    this.userFilter = userFilter;
    this.userSearchBase = userSearchBase;
  }

  /**
   * Attempts to retrieve the search result using the user search base specified in the config.
   */
  public SearchResult run() throws NamingException {
    return runWithUserSearchBase(userSearchBase);
  }

  public String getUserSearchBase() {
    return userSearchBase;
  }

  /**
   * Searches for the user's entry under the given search base.
   * 
   * @param userSearchBaseOverride the search base to use.
   * @return the first result or <code>null</code> if not found.
   * @throws NamingException
   */
  public SearchResult runWithUserSearchBase(final String userSearchBaseOverride)
      throws NamingException {
    trace = new GetUserSearchResultTrace();
    String searchFilter = MessageFormat.format(userFilter, escapeFilterValue(userName));
    SearchControls searchCtls = new SearchControls();
    int scope = SearchControls.SUBTREE_SCOPE;
    searchCtls.setSearchScope(scope);
    trace.queryParams = new LdapAuthenticationTrace.LdapQueryParams(userSearchBaseOverride,
        searchFilter, SearchControls.SUBTREE_SCOPE);
    logger.fine("Running query for user entry using parameters: " + trace.queryParams
        + " using LDAP context: " + ctx);
    NamingEnumeration<SearchResult> answer =
        ctx.search(userSearchBaseOverride, searchFilter, searchCtls);
    int resultCount = 0;
    result = null;
    if (answer.hasMoreElements()) {
      resultCount++;
      result = answer.next();
    }
    while (answer.hasMoreElements()) {
      answer.next();
      resultCount++;
    }
    trace.resultCount = resultCount;
    logger.fine("User entry result count: " + resultCount);
    return result;
  }

  public GetUserSearchResultTrace getLatestTrace() {
    return trace;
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

  public SearchResult getLatestResult() {
    return result;
  }
}
