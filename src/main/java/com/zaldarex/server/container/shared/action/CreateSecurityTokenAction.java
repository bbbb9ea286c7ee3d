package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

/**
 * Asks for a new API token that logs in the given user, with a description of its use.
 */
public class CreateSecurityTokenAction extends BaseUserAction<CreateSecurityTokenResult> {

  public User user;

  public String description;

  CreateSecurityTokenAction() {
    // Empty constructor for serialization
  }

  public CreateSecurityTokenAction(final User user, final String description) {
    this.user = user;
    this.description = description;
  }
}
