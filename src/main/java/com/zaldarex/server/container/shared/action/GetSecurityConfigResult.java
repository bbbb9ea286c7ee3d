/*
 * Wraps one SecurityConfigDetails in a public field that the constructor sets and callers read
 * directly.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The server's security settings.
 */
public class GetSecurityConfigResult implements Result {

  public SecurityConfigDetails config;

  /**
   * Leaves config null until deserialization fills it.
   */
  GetSecurityConfigResult() {
    // Empty constructor for serialization
  }

  public GetSecurityConfigResult(final SecurityConfigDetails config) {
    this.config = config;
  }
}
