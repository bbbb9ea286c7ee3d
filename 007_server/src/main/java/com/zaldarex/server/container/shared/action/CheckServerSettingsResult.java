package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.Version;
import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Bundles the ok flag, user, security flag, version and capabilities from one call. All values are
 * stored as given, so any object field may be null.
 */
public class CheckServerSettingsResult implements Result {
  private boolean ok;

  private User user;

  private boolean securityEnabled;

  private Version version;

  private RootCapability capabilities;

  CheckServerSettingsResult() {
    // Empty constructor for serialization
  }

  public CheckServerSettingsResult(boolean ok, User user, boolean securityEnabled,
      Version version, RootCapability capabilities) {
    this.ok = ok;
    this.user = user;
    this.securityEnabled = securityEnabled;
    this.version = version;
    this.capabilities = capabilities;
  }

  public boolean isOk() {
    return ok;
  }

  public User getUser() {
    return user;
  }

  public boolean isSecurityEnabled() {
    return securityEnabled;
  }

  public Version getVersion() {
    return version;
  }

  public RootCapability getCapabilities() {
    return capabilities;
  }

}
