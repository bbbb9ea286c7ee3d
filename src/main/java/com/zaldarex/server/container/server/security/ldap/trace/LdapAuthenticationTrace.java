/*
 * Records how far an LDAP login got and what each step saw, as public fields that the operations
 * fill in as they run; GetGroupsForUserOperation, for example, writes the group query, its status,
 * the groups found and any exception. A null field means that step was never reached. An
 * AttemptStatus is set to STARTED_NOT_COMPLETED before the call that may throw, so an exception
 * leaves it in that state. print reads the fields in pipeline order: admin bind, user entry query,
 * user bind, group query, group to role mapping, canonical name lookup, then the final verdict and
 * the resulting user.
 */
package com.zaldarex.server.container.server.security.ldap.trace;

import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.naming.directory.SearchControls;

/**
 * Stores information about an attempt to authenticate using the LDAP realm, e.g. for logging
 * diagnostic information.
 */
public class LdapAuthenticationTrace {
  /**
   * A null AttemptStatus field means the step was never started, so print treats null,
   * STARTED_NOT_COMPLETED and SUCCEEDED as three separate cases.
   */
  public static enum AttemptStatus {
    /**
     * The attempt has been started but then an exception occurred before the result of the attempt
     * was assigned.
     */
    STARTED_NOT_COMPLETED,
    /**
     * The attempt completed successfully.
     */
    SUCCEEDED;
  }

  /**
   * Each value has its own sentence in getFinalRejectionText; when no rejection is recorded and no
   * user is set, print reports an unknown reason instead.
   */
  public static enum FinalRejection {
    DID_NOT_HAVE_USER_ROLE, COULD_NOT_FIND_CANONICAL_NAME, LDAP_AUTHENTICATION_DID_NOT_SUCCEED, USER_NOT_FOUND;
  }

  /**
   * scope holds a SearchControls scope constant, and getScopeDisplayName turns it into a label
   * when printing.
   */
  public static class LdapQueryParams {
    public String base;
    public String filter;
    public int scope;

    public LdapQueryParams(final String base, final String filter, final int searchScope) {
      this.base = base;
      this.filter = filter;
      this.scope = searchScope;
    }

    @Override
    public String toString() {
      // GetUserSearchResultOperation puts this text into its fine-level log message before it
      // searches.
      return "LdapQueryParams [base=" + base + ", filter=" + filter + ", scope=" + scope + "]";
    }
  }

  public AttemptStatus adminConnectionAttempt;
  public Exception adminConnectionException;
  /**
   * Starts non-null so print can read userEntryQuery.queryParams without a null check; a fresh
   * trace has null queryParams and prints the "did not get as far" line.
   */
  public GetUserSearchResultTrace userEntryQuery = new GetUserSearchResultTrace();
  public String userConnectionLogin;
  /**
   * print labels this value as a SHA-256 hash of the password.
   */
  public String userConnectionPasswordHash;
  public Exception userConnectionException;
  public LdapQueryParams groupsForUserQuery;
  public AttemptStatus groupsForUserQueryAttempt;
  public Set<String> groupsForUser;
  public Exception groupsForUserQueryException;
  /**
   * Null here makes print skip the whole mapping section; a non-null map with null
   * userRolesFromEachGroup prints the "didn't get as far" line.
   */
  public Map<String, Set<Role>> groupRoleMappings;
  public Map<String, String> userRolesFromEachGroup;

  public AttemptStatus canonicalNameRetrievalAttempt;
  /**
   * These are Boolean wrappers, so null can mean "not checked"; print treats a null result-found
   * the same as false.
   */
  public Boolean canonicalNameUserSearchResultFound;
  public String canonicalNameAttributeName;
  public Boolean canonicalNameAttributeFound;
  public Object canonicalNameObject;
  public Exception canonicalNameException;

  public FinalRejection finalRejection;
  public User user;

  public LdapAuthenticationTrace() {}

  public LdapAuthenticationTrace(final User user) {
    this.user = user;
  }

  /**
   * Print the trace, i.e. information about the attempted authentication, to the given stream.
   * 
   * @param out the stream to print the trace to.
   */
  public void print(final PrintStream out) {
    // A non-null user is what marks the login as successful throughout print.
    if (user == null) {
      out.println("Login failed");
    } else {
      out.println("Login succeeded");
    }

    out.println();

    if (adminConnectionAttempt == null) {
      out.println("Did not get as far as logging in to the server with the admin credentials.");
    } else if (adminConnectionAttempt == AttemptStatus.STARTED_NOT_COMPLETED) {
      out.println("Attempted to authenticate with the LDAP server using the admin credentials.");
      out.println("  Authentication with admin credentials did not complete succesfully");
      printExceptionChainMessages(out, adminConnectionException);
    } else {
      out.println("Connection using the admin credentials succeeded");
    }

    if (userEntryQuery.queryParams == null) {
      out.println("Did not get as far as querying the server for the user's entry.");
    } else {
      out.println(
          "Queried the server (using the connection authenticated with the admin credentials) to "
              + "look for the user's record.");
      printQueryParams(out, userEntryQuery.queryParams);
      // GetUserSearchResultOperation sets queryParams before it searches and resultCount only
      // after it has counted every result, so a null count means the search or the enumeration
      // threw.
      if (userEntryQuery.resultCount == null) {
        out.println("  Query failed");
      } else {
        out.println(MessageFormat.format("  Results found: {0}", userEntryQuery.resultCount));
      }
    }

    if (userConnectionLogin == null) {
      out.println("Did not get as far as logging in to the server with the user's credentials.");
    } else {
      out.println(
          "Attempted to authenticate with the LDAP server using the user's DN as the username.");
      // MessageFormat treats a single quote as a quoting character, so the doubled quote prints as
      // one apostrophe.
      out.println(MessageFormat.format("  Username (User''s DN): {0}", userConnectionLogin));
      out.println(MessageFormat.format("  Password (SHA-256 hash): {0}", userConnectionPasswordHash));
      if (userConnectionException != null) {
        out.println("  Authentication with user's credentials did not complete succesfully");
        printExceptionChainMessages(out, userConnectionException);
      } else {
        out.println("  Authentication of user's credentials with LDAP server was successful");
      }
    }

    if (groupsForUserQuery == null) {
      out.println("Did not get as far as querying for the groups that contain the user.");
    } else {
      out.println("Queried the server for the user's groups.");
      printQueryParams(out, groupsForUserQuery);

      // Only STARTED_NOT_COMPLETED counts as a failure; a null status falls into the else branch
      // and prints groupsForUser as it stands.
      if (groupsForUserQueryAttempt == AttemptStatus.STARTED_NOT_COMPLETED) {
        out.println("  Query failed");
        printExceptionChainMessages(out, groupsForUserQueryException);
      } else {
        out.println(MessageFormat.format("  Names of groups found: {0}", groupsForUser));
      }
    }

    if (groupRoleMappings == null) {
      out.println("Did not get as far as mapping groups to roles.");
    } else {
      out.println("Mapping groups to roles.");
      out.println(MessageFormat.format("  Group to role mappings: {0}", groupRoleMappings));
      if (userRolesFromEachGroup == null) {
        out.println("  Didn't get as far as mapping groups to roles.");
      } else {
        for (Entry<String, String> entry : userRolesFromEachGroup.entrySet()) {
          out.println(MessageFormat.format("  User is in group {0}, receiving roles {1}.",
              entry.getKey(), entry.getValue()));
        }
      }
    }

    if (canonicalNameRetrievalAttempt == null) {
      out.println("Did not get as far as querying for the user's canonical login name.");
    } else {
      out.println("Queried for the user's canonical login name.");
      if (canonicalNameUserSearchResultFound == null || !canonicalNameUserSearchResultFound) {
        out.println("  Failed to find user's LDAP entry");
      } else {
        out.println(MessageFormat.format("  Using attribute name: {0}", canonicalNameAttributeName));
        if (canonicalNameAttributeName != null) {
          out.println(MessageFormat.format("  Attribute found: {0}", canonicalNameAttributeFound));
          // Boolean.TRUE.equals returns false for null, so an unset flag skips the value line
          // without unboxing.
          if (Boolean.TRUE.equals(canonicalNameAttributeFound)) {
            String classname =
                canonicalNameObject == null ? null : canonicalNameObject.getClass().getName();
            out.println(MessageFormat.format("  Attribute value: {0} ({1})",
                canonicalNameObject, classname));
          }
        }
      }
      if (canonicalNameRetrievalAttempt == AttemptStatus.SUCCEEDED) {
        out.println("  Canonical login name found successfully");
      } else {
        out.println("  Canonical login name not found");
      }
      // Runs on success and on failure alike; the helper prints nothing when the exception is
      // null.
      printExceptionChainMessages(out, canonicalNameException);
    }

    // With no rejection recorded and a user set, this block prints nothing and the success summary
    // below is printed instead.
    if (finalRejection == null) {
      if (user == null) {
        out.println();
        out.println("Authentication was rejected for an unknown reason. "
            + "Check trace above for any potential reasons.");
      }
    } else {
      out.println();
      out.println(getFinalRejectionText(finalRejection));
    }

    // Repeats the success headline at the end, followed by the name and roles taken from the User.
    if (user != null) {
      out.println("Login succeeded");
      out.println();
      out.println(MessageFormat.format("Found canonical/definitive user name: {0}", user.getName()));
      out.println("  (This is the name that will be displayed in the server UI.)");
      out.println(MessageFormat.format("User has roles: {0}", user.getRoles()));
    }
  }

  private String getFinalRejectionText(final FinalRejection finalRejection) {
    switch (finalRejection) {
      case COULD_NOT_FIND_CANONICAL_NAME:
        return "Authentication was rejected as we could not find the user's "
            + "canonical/definitive username.";
      case DID_NOT_HAVE_USER_ROLE:
        return "Authentication was rejected as the user (although they exist) "
            + "did not have the 'user' role.";
      case LDAP_AUTHENTICATION_DID_NOT_SUCCEED:
        return "Authentication was rejected as we could not verify the user's credentials with "
            + "the server. See the trace above for more information.";
      case USER_NOT_FOUND:
        return "Authentication was rejected as no user was found with the given username.";
      default:
        // Returns the enum constant's name, reached only for a constant that has no case above.
        return finalRejection.toString();
    }
  }

  private void printQueryParams(final PrintStream out, final LdapQueryParams queryParams) {
    out.println(MessageFormat.format("  Search base/name: {0}", queryParams.base));
    out.println(MessageFormat.format("  Search filter: {0}", queryParams.filter));
    String scope = getScopeDisplayName(queryParams.scope);
    out.println(MessageFormat.format("  Search scope: {0}", scope));
  }

  private String getScopeDisplayName(final int scopeValue) {
    String scope;
    switch (scopeValue) {
      case SearchControls.OBJECT_SCOPE:
        scope = "Object scope (Base)";
        break;
      case SearchControls.ONELEVEL_SCOPE:
        scope = "One level";
        break;
      case SearchControls.SUBTREE_SCOPE:
        scope = "Subtree";
        break;
      default:
        // An unrecognised scope is shown as its raw number, so a value of 7 prints "Search scope:
        // 7".
        scope = String.valueOf(scopeValue);
    }
    return scope;

  }

  private void printExceptionChainMessages(final PrintStream out, Throwable e) {
    // Prints one indented line per link in the cause chain, so a wrapper with one cause gives two
    // lines, and a null start prints nothing.
    while (e != null) {
      out.println(MessageFormat.format("    {0} ({1})", e.getMessage(), e.getClass().getSimpleName()));
      e = e.getCause();
    }
  }
}
