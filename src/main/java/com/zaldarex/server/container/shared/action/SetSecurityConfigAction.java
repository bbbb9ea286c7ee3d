package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;

/**
 * Saves the security settings; domainCount is the number of domains the client knows of.
 */
public class SetSecurityConfigAction extends BaseUserAction<SetSecurityConfigResult> {

  public SecurityConfigDetails config;

  public int domainCount;

  SetSecurityConfigAction() {
    // Empty constructor for serialization
  }

  public SetSecurityConfigAction(final SecurityConfigDetails config, final int domainCount) {
    this.config = config;
    this.domainCount = domainCount;
  }
}
