package com.zaldarex.server.container.shared.action;

import java.util.Collection;
import java.util.Set;

import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.shared.Result;

/**
 * All users (to make tokens for) and the API tokens that exist.
 */
public class GetSecurityTokensResult implements Result {

  public Set<User> users;

  public Collection<AuthenticationRecord> records;

  GetSecurityTokensResult() {
    // Empty constructor for serialization
  }

  public GetSecurityTokensResult(final Set<User> users, final Collection<AuthenticationRecord> records) {
    this.users = users;
    this.records = records;
  }
}
