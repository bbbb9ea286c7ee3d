package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Every value is stored as given whatever the authenticated flag is, so user, token and
 * capabilities may be null.
 */
public class AuthenticationResult implements Result {
  private boolean authenticated;

  private User user;

  private String token;

  private long timeout;

  private RootCapability capabilities;

  AuthenticationResult() {
    // Empty constructor for serialization
  }

  public AuthenticationResult(boolean authenticated, User user, String token, long sessionTimeout,
      RootCapability capabilities) {
    this.authenticated = authenticated;
    this.user = user;
    this.token = token;
    // The sessionTimeout parameter lands in timeout and is read back through getTimeout.
    this.timeout = sessionTimeout;
    this.capabilities = capabilities;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public User getUser() {
    return user;
  }

  public String getToken() {
    return token;
  }

  public long getTimeout() {
    return timeout;
  }

  public RootCapability getCapabilities() {
    return capabilities;
  }

}
