package com.zaldarex.server.container.shared.action;

/**
 * Changes a user's own password; the current password must be given to prove it is that user.
 */
public class ChangePasswordAction extends BaseUserAction<ChangePasswordResult> {

  private String username;

  private String currentPassword;

  private String newPassword;

  ChangePasswordAction() {
    // Empty constructor for serialization
  }

  public ChangePasswordAction(final String username, final String currentPassword, final String newPassword) {
    this.username = username;
    this.currentPassword = currentPassword;
    this.newPassword = newPassword;
  }

  public String getUsername() {
    return username;
  }

  public String getCurrentPassword() {
    return currentPassword;
  }

  public String getNewPassword() {
    return newPassword;
  }
}
