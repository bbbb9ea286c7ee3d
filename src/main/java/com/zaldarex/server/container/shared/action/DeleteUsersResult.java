package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class DeleteUsersResult implements Result {
  // The number of users that were deleted
  int count = 0;

  DeleteUsersResult() {
    // Empty constructor for serialization
  }

  /**
   * Stored as given; 0 when no value is ever supplied.
   */
  public DeleteUsersResult(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

}
