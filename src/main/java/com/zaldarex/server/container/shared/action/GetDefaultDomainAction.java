package com.zaldarex.server.container.shared.action;

/**
 * Asks for the domain a user starts in.
 */
public class GetDefaultDomainAction extends BaseUserAction<GetDefaultDomainResult> {

  private String username;

  GetDefaultDomainAction() {
    // Empty constructor for serialization
  }

  public GetDefaultDomainAction(final String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }
}
