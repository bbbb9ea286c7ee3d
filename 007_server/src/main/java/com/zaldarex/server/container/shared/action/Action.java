package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Dispatch action that also carries the current user and a token alongside its own payload.
 */
public interface Action<R extends Result> extends net.customware.gwt.dispatch.shared.Action<R> {
  void setCurrentUser(User u);

  User getCurrentUser();

  void setToken(String token);

  String getToken();

}
