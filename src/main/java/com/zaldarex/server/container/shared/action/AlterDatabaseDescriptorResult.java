/*
 * Outcome of altering a database descriptor, in one of two shapes picked by constructor: success
 * with the descriptor, or failure with a list of error messages.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class AlterDatabaseDescriptorResult implements Result {
  private boolean success;

  private WireResultsDatabaseDescriptor descriptor;

  private List<String> errorMessages;

  public AlterDatabaseDescriptorResult() {
    // Empty constructor for serialization
  }

  /**
   * Success shape: errorMessages stays null, so callers should read getDescriptor only when
   * isSuccess is true.
   */
  public AlterDatabaseDescriptorResult(WireResultsDatabaseDescriptor descriptor) {
    this.success = true;
    this.descriptor = descriptor;
  }

  /**
   * Failure shape: descriptor stays null.
   */
  public AlterDatabaseDescriptorResult(List<String> errorMessages) {
    this.success = false;
    this.errorMessages = errorMessages;
  }

  public boolean isSuccess() {
    return success;
  }

  public WireResultsDatabaseDescriptor getDescriptor() {
    return descriptor;
  }

  public List<String> getErrorMessages() {
    return errorMessages;
  }

}
