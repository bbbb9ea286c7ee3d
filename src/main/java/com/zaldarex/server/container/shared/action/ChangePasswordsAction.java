/*
 * User-initiated action carrying a set of users and one password string, answered by
 * ChangePasswordsResult; both are stored as given and have no setters.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

public class ChangePasswordsAction extends BaseUserAction<ChangePasswordsResult> {
  private Set<User> users;

  private String password;

  ChangePasswordsAction() {
    // Empty constructor for serialization
  }

  public ChangePasswordsAction(Set<User> users, String password) {
    this.users = users;
    this.password = password;
  }

  public Set<User> getUsers() {
    return users;
  }

  public String getPassword() {
    return password;
  }

}
