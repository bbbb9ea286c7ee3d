package com.zaldarex.server.container.shared.action;

import java.util.Set;

import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.shared.Result;

/**
 * The caller's permissions under the settings just saved.
 */
public class SetSecurityConfigResult implements Result {

  public Set<Permission> permissions;

  SetSecurityConfigResult() {
    // Empty constructor for serialization
  }

  public SetSecurityConfigResult(final Set<Permission> permissions) {
    this.permissions = permissions;
  }
}
