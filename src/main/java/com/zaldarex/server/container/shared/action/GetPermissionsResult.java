/*
 * Pairs a domain id with a permission set in two public fields that the constructor writes once;
 * callers read the fields directly.
 */
package com.zaldarex.server.container.shared.action;

import java.util.Set;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The caller's permissions in its current domain.
 */
public class GetPermissionsResult implements Result {

  public DomainId domainId;

  /**
   * Named usersPermissions, unlike the permissions field in the sibling results.
   */
  public Set<Permission> usersPermissions;

  /**
   * Both fields stay null until deserialization fills them.
   */
  GetPermissionsResult() {
    // Empty constructor for serialization
  }

  public GetPermissionsResult(final DomainId domainId, final Set<Permission> usersPermissions) {
    this.domainId = domainId;
    this.usersPermissions = usersPermissions;
  }
}
