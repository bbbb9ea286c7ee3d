/*
 * Dispatch action carrying one results database descriptor, answered by an
 * AlterDatabaseDescriptorResult; the descriptor is stored as passed, and the package-private
 * no-argument constructor leaves it null.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

public class AlterDatabaseDescriptorAction extends BaseAction<AlterDatabaseDescriptorResult> {
  private WireResultsDatabaseDescriptor databaseDescriptor;

  AlterDatabaseDescriptorAction() {
    // Empty constructor for serialization
  }

  public AlterDatabaseDescriptorAction(WireResultsDatabaseDescriptor databaseDescriptor) {
    this.databaseDescriptor = databaseDescriptor;
  }

  public WireResultsDatabaseDescriptor getResultsDatabaseDescriptor() {
    return databaseDescriptor;
  }

}
