/*
 * Result of a role change, carrying back a User as passed to the constructor; null after the
 * serialization constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.shared.Result;

public class AlterRolesResult implements Result {
  private User user;

  AlterRolesResult() {
    // Empty constructor for serialization
  }

  public AlterRolesResult(User user) {
    this.user = user;
  }

  public User getUser() {
    return user;
  }

}
