/*
 * Result telling whether a user was created; the serialization constructor leaves created false.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class CreateUserResult implements Result {
  private boolean created;

  CreateUserResult() {
    // Empty constructor for serialization
  }

  public CreateUserResult(boolean created) {
    this.created = created;
  }

  public boolean isCreated() {
    return created;
  }

}
