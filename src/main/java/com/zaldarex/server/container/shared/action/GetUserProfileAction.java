/*
 * Requests the profile of one user by name.
 */
package com.zaldarex.server.container.shared.action;

public class GetUserProfileAction extends BaseUserAction<GetUserProfileResult> {

  private String username;

  GetUserProfileAction() { // serialization
  }

  public GetUserProfileAction(final String username) {
    this.username = username;
  }

  /**
   * Trims on each read, while the stored name keeps its spaces. A null name throws
   * NullPointerException here.
   */
  public String getUsername() {
    return username.trim();
  }
}
