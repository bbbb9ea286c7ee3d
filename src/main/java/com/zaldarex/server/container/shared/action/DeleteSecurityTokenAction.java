package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;

/**
 * Deletes an API token, so it no longer logs anyone in.
 */
public class DeleteSecurityTokenAction extends BaseUserAction<DeleteSecurityTokenResult> {

  public SecurityToken token;

  DeleteSecurityTokenAction() {
    // Empty constructor for serialization
  }

  public DeleteSecurityTokenAction(final SecurityToken token) {
    this.token = token;
  }
}
