/*
 * Result holding an integer count set at construction; the serialization constructor leaves it at
 * zero.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class ChangePasswordsResult implements Result {
  private int count;

  ChangePasswordsResult() {
    // Empty constructor for serialization
  }

  public ChangePasswordsResult(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

}
