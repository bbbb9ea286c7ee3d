/*
 * Carries a user name and a domain id to the server as a user-initiated action; both are set once
 * by the public constructor and only read back afterwards.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

/**
 * Sets the domain a user starts in.
 */
public class ChangeDefaultDomainAction extends BaseUserAction<ChangeDefaultDomainResult> {

  private String username;

  private DomainId defaultDomain;

  ChangeDefaultDomainAction() {
    // Empty constructor for serialization
  }

  /**
   * BaseAction's domainId stays null here, because the target domain travels in defaultDomain
   * instead.
   */
  public ChangeDefaultDomainAction(final String username, final DomainId defaultDomain) {
    this.username = username;
    this.defaultDomain = defaultDomain;
  }

  public String getUsername() {
    return username;
  }

  public DomainId getDefaultDomain() {
    return defaultDomain;
  }
}
