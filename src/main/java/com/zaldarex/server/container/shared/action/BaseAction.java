package com.zaldarex.server.container.shared.action;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.LocaleInfo;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Holds what every container action carries: the domain acted on (null when none), the caller's
 * token and user, and the locale the action was made in.
 */
public abstract class BaseAction<R extends Result> implements Action<R> {

  /**
   * The locale name GWT itself uses when no other is chosen; actions made outside a browser carry it.
   */
  private static final String DEFAULT_LOCALE = "default";

  public DomainId domainId;

  private SecurityToken token;

  private User currentUser;

  private String locale = GWT.isClient() ? LocaleInfo.getCurrentLocale().getLocaleName() : DEFAULT_LOCALE;

  protected BaseAction() {
  }

  protected BaseAction(final DomainId domainId) {
    this.domainId = domainId;
  }

  @Override
  public DomainId getDomainId() {
    return domainId;
  }

  @Override
  public SecurityToken getSecurityToken() {
    return token;
  }

  @Override
  public void setToken(final SecurityToken token) {
    this.token = token;
  }

  @Override
  public User getCurrentUser() {
    return currentUser;
  }

  @Override
  public void setCurrentUser(final User currentUser) {
    this.currentUser = currentUser;
  }

  @Override
  public String getLocale() {
    return locale;
  }
}
