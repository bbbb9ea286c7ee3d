/*
 * Requests permissions for the domain given by id, which is passed to the shared user action base.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

public class GetPermissionsForOtherDomainAction extends
    BaseUserAction<GetPermissionsForOtherDomainResult> {

  GetPermissionsForOtherDomainAction() { // serialization
  }


  public GetPermissionsForOtherDomainAction(
      final DomainId domainId) {
    super(domainId);
  }



  @Override
  public String toString() {
    return "GetPermissionsForOtherDomainAction []";
  }

}
