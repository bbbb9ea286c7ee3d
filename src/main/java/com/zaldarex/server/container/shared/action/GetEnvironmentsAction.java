/*
 * Requests the environments of one domain, and the domain id is a public field that is not checked
 * for null.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

public class GetEnvironmentsAction extends BaseAction<GetEnvironmentsResult> {

  public DomainId domainId;

  GetEnvironmentsAction() { // serialization
  }

  public GetEnvironmentsAction(final DomainId domainId) {
    this.domainId = domainId;
  }

}
