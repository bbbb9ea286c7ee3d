package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The record of the API token made.
 */
public class CreateSecurityTokenResult implements Result {

  public AuthenticationRecord record;

  CreateSecurityTokenResult() {
    // Empty constructor for serialization
  }

  public CreateSecurityTokenResult(final AuthenticationRecord record) {
    this.record = record;
  }
}
