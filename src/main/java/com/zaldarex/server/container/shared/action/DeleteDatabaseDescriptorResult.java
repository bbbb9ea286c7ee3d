package com.zaldarex.server.container.shared.action;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Whether the descriptor was deleted, with the reasons when it was not.
 */
public class DeleteDatabaseDescriptorResult implements Result {

  private boolean deleted;

  private List<String> messages;

  DeleteDatabaseDescriptorResult() {
    // Empty constructor for serialization
  }

  public DeleteDatabaseDescriptorResult(final boolean deleted, final List<String> messages) {
    this.deleted = deleted;
    this.messages = messages;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public List<String> getMessages() {
    return messages;
  }
}
