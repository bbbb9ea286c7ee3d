/*
 * Result of a domain delete: a deleted flag and a list of messages.
 */
package com.zaldarex.server.container.shared.action;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class DeleteDomainResult implements Result {
  private boolean domainDeleted;

  private List<String> messages;

  DeleteDomainResult() {
    // Empty constructor for serialization
  }

  /**
   * Supplies an empty list so getMessages is non-null when no messages are given.
   */
  public DeleteDomainResult(boolean domainDeleted) {
    this(domainDeleted, new ArrayList<String>(0));
  }

  /**
   * Messages are stored as given, null included.
   */
  public DeleteDomainResult(boolean domainDeleted, List<String> messages) {
    this.domainDeleted = domainDeleted;
    this.messages = messages;
  }

  public boolean isDomainDeleted() {
    return domainDeleted;
  }

  public List<String> getMessages() {
    return messages;
  }

}
