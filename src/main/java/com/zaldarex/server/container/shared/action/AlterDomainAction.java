/*
 * User-initiated action carrying one DomainDetails, answered by AlterDomainResult; the
 * serialization constructor leaves the domain null.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;

public class AlterDomainAction extends BaseUserAction<AlterDomainResult> {
  private DomainDetails domain;

  AlterDomainAction() {
    // Empty constructor for serialization
  }

  public AlterDomainAction(DomainDetails domain) {
    this.domain = domain;
  }

  public DomainDetails getDomain() {
    return domain;
  }

}
