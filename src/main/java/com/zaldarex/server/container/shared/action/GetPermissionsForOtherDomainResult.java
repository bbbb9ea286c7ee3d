/*
 * Holds one domain id and the permission set that goes with it. Both are public fields, assigned
 * by the constructor and read directly with no getters.
 */
package com.zaldarex.server.container.shared.action;

import java.util.Set;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The caller's permissions in the domain asked about.
 */
public class GetPermissionsForOtherDomainResult implements Result {

  /**
   * Names the domain the permissions belong to.
   */
  public DomainId domainId;

  public Set<Permission> permissions;

  /**
   * Leaves domainId and permissions null until deserialization fills them.
   */
  GetPermissionsForOtherDomainResult() {
    // Empty constructor for serialization
  }

  public GetPermissionsForOtherDomainResult(final DomainId domainId, final Set<Permission> permissions) {
    this.domainId = domainId;
    this.permissions = permissions;
  }
}
