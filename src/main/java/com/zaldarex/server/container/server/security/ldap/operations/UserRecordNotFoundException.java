/*
 * Carries the trace to the AuthenticatorException superclass and keeps the
 * GetUserSearchResultOperation that was run, so a catcher can read its latest trace, result and
 * search base.
 */
package com.zaldarex.server.container.server.security.ldap.operations;

import com.zaldarex.server.container.server.security.AuthenticatorException;
import com.zaldarex.server.container.server.security.ldap.trace.LdapAuthenticationTrace;

public class UserRecordNotFoundException extends AuthenticatorException {
  private static final long serialVersionUID = 1L;

  private final GetUserSearchResultOperation getUserSearchResult;

  public UserRecordNotFoundException(final GetUserSearchResultOperation getUserSearchResult,
      final LdapAuthenticationTrace trace) {
    super(trace);

    this.getUserSearchResult = getUserSearchResult;
  }

  /**
   * Returns the same operation passed to the constructor.
   */
  public GetUserSearchResultOperation getFailedOperation() {
    return getUserSearchResult;
  }
}
