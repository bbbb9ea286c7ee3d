package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

/**
 * Asks for the users of a domain with their roles there.
 */
public class GetDomainUsersAction extends BaseUserAction<GetDomainUsersResult> {

  GetDomainUsersAction() {
    // Empty constructor for serialization
  }

  public GetDomainUsersAction(final DomainId domainId) {
    super(domainId);
  }
}
