package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.security.HasSecurityContext;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Dispatch action that also carries the current user, the session token and the client's locale
 * alongside its own payload.
 */
public interface Action<R extends Result> extends net.customware.gwt.dispatch.shared.Action<R>, HasSecurityContext {
  void setCurrentUser(User u);
  User getCurrentUser();
  void setToken(SecurityToken token);
  /**
   * The name of the locale the client runs in, e.g. "en_US".
   */
  String getLocale();
}
