package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Tells whether the change was refused because the current password given was wrong.
 */
public class ChangePasswordResult implements Result {

  private boolean currentPasswordIncorrect;

  public ChangePasswordResult() {
  }

  public ChangePasswordResult(final boolean currentPasswordIncorrect) {
    this.currentPasswordIncorrect = currentPasswordIncorrect;
  }

  public boolean isCurrentPasswordIncorrect() {
    return currentPasswordIncorrect;
  }
}
