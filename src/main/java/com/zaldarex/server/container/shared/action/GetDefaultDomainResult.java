package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainReference;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The user's default domain, null for none.
 */
public class GetDefaultDomainResult implements Result {

  public DomainReference defaultDomain;

  GetDefaultDomainResult() {
    // Empty constructor for serialization
  }

  public GetDefaultDomainResult(final DomainReference defaultDomain) {
    this.defaultDomain = defaultDomain;
  }
}
