package com.zaldarex.server.container.shared.action;

/**
 * Logs a user in by name and password.
 */
public class AuthenticationAction extends BaseUserAction<AuthenticationResult> {

  private String username;

  private String password;

  AuthenticationAction() {
    // Empty constructor for serialization
  }

  public AuthenticationAction(final String username, final String password) {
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
