package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireDomain;

public class DeleteDomainAction extends BaseUserAction<DeleteDomainResult> {
  private WireDomain domain;

  private boolean ignoreStubWarning;

  DeleteDomainAction() {
    // Empty constructor for serialization
  }

  public DeleteDomainAction(WireDomain domain, boolean ignoreStubWarning) {
    this.domain = domain;
    this.ignoreStubWarning = ignoreStubWarning;
  }

  public WireDomain getDomain() {
    return domain;
  }

  /**
   * This is the only setter. The domain can be swapped after construction, while ignoreStubWarning
   * stays fixed.
   */
  public void setDomain(WireDomain domain) {
    this.domain = domain;
  }

  public boolean getIgnoreStubWarning() {
    return ignoreStubWarning;
  }

}
