package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireDomain;

/**
 * User-initiated request to change a domain; the domain is sent as given.
 */
public class AlterDomainAction extends BaseUserAction<AlterDomainResult> {
  private WireDomain domain;

  AlterDomainAction() {
    // Empty constructor for serialization
  }

  public AlterDomainAction(WireDomain domain) {
    this.domain = domain;
  }

  public WireDomain getDomain() {
    return domain;
  }

}
