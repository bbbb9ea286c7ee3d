/*
 * Requests the permissions for one domain and passes its id to the shared user action base.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

public class GetDomainPermissionsAction extends BaseUserAction<GetDomainPermissionsResult> {

  GetDomainPermissionsAction() { // serialization
  }

  public GetDomainPermissionsAction(
      final DomainId domainId) {
    super(domainId);
  }

}
