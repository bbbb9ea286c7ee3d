package com.zaldarex.server.container.shared.action;

import java.util.List;

import com.zaldarex.server.container.shared.datamodel.DomainReference;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The domains the caller may see.
 */
public class GetDomainReferencesResult implements Result {

  public List<DomainReference> domains;

  GetDomainReferencesResult() {
    // Empty constructor for serialization
  }

  public GetDomainReferencesResult(final List<DomainReference> domains) {
    this.domains = domains;
  }
}
