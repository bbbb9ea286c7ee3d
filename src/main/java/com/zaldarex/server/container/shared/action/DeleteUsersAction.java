/*
 * User-initiated action carrying a set of users, answered by DeleteUsersResult; the set is stored
 * as given.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

public class DeleteUsersAction extends BaseUserAction<DeleteUsersResult> {
  private Set<User> users;

  DeleteUsersAction() {
    // Empty constructor for serialization
  }

  public DeleteUsersAction(Set<User> users) {
    this.users = users;
  }

  public Set<User> getUsers() {
    return users;
  }

}
