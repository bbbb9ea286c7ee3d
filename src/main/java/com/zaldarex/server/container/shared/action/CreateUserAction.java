package com.zaldarex.server.container.shared.action;

/**
 * Creates a user with the given name and password.
 */
public class CreateUserAction extends BaseUserAction<CreateUserResult> {

  private String username;

  private String password;

  CreateUserAction() {
    // Empty constructor for serialization
  }

  public CreateUserAction(final String username, final String password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
