package com.zaldarex.server.container.shared.action;

import java.util.Collection;

import com.zaldarex.server.container.shared.datamodel.UserRoles;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The users of a domain with their roles there.
 */
public class GetDomainUsersResult implements Result {

  public Collection<UserRoles> userRoles;

  GetDomainUsersResult() {
    // Empty constructor for serialization
  }

  public GetDomainUsersResult(final Collection<UserRoles> userRoles) {
    this.userRoles = userRoles;
  }
}
