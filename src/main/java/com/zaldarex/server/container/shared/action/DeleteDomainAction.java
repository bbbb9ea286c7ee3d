/*
 * User-initiated action carrying a domain, a flag to ignore the stub warning and the client's
 * domain count, answered by DeleteDomainResult.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;

public class DeleteDomainAction extends BaseUserAction<DeleteDomainResult> {
  private DomainDetails domain;

  private boolean ignoreStubWarning;

  /**
   * How many domains the client knew of when it asked.
   */
  private int domainCount;

  DeleteDomainAction() {
    // Empty constructor for serialization
  }

  public DeleteDomainAction(DomainDetails domain, boolean ignoreStubWarning, int domainCount) {
    this.domain = domain;
    this.ignoreStubWarning = ignoreStubWarning;
    this.domainCount = domainCount;
  }

  public DomainDetails getDomain() {
    return domain;
  }

  /**
   * Only field with a setter, so the domain can be swapped after construction while the flag and
   * count stay fixed.
   */
  public void setDomain(DomainDetails domain) {
    this.domain = domain;
  }

  public boolean getIgnoreStubWarning() {
    return ignoreStubWarning;
  }

  public int getDomainCount() {
    return domainCount;
  }

}
