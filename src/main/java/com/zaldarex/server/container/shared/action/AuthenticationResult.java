package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Every value is stored as given whatever the authenticated flag is, so user, profile and token
 * may be null. locked tells that the account is locked out for lockExpiryMinutes.
 */
public class AuthenticationResult implements Result {
  private boolean authenticated;

  private User user;

  private UserProfileDetails userProfile;

  private SecurityToken token;

  private long timeout;

  private boolean locked;

  private int lockExpiryMinutes;

  AuthenticationResult() {
    // Empty constructor for serialization
  }

  public AuthenticationResult(boolean authenticated, User user, UserProfileDetails userProfile, SecurityToken token,
      long sessionTimeout, boolean locked, int lockExpiryMinutes) {
    this.authenticated = authenticated;
    this.user = user;
    this.userProfile = userProfile;
    this.token = token;
    // The sessionTimeout parameter lands in timeout and is read back through getTimeout.
    this.timeout = sessionTimeout;
    this.locked = locked;
    this.lockExpiryMinutes = lockExpiryMinutes;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public User getUser() {
    return user;
  }

  public UserProfileDetails getUserProfile() {
    return userProfile;
  }

  public SecurityToken getToken() {
    return token;
  }

  public long getTimeout() {
    return timeout;
  }

  public boolean isLocked() {
    return locked;
  }

  public int getLockExpiryMinutes() {
    return lockExpiryMinutes;
  }

}
