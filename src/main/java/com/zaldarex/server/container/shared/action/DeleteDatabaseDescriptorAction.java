/*
 * Action carrying one results database descriptor, answered by DeleteDatabaseDescriptorResult; the
 * descriptor is stored as given, has no setter, and is null after the serialization constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

public class DeleteDatabaseDescriptorAction extends BaseAction<DeleteDatabaseDescriptorResult> {
  private WireResultsDatabaseDescriptor resultsDatabaseDescriptor;

  DeleteDatabaseDescriptorAction() {
    // Empty constructor for serialization
  }

  public DeleteDatabaseDescriptorAction(WireResultsDatabaseDescriptor resultsDatabaseDescriptor) {
    this.resultsDatabaseDescriptor = resultsDatabaseDescriptor;
  }

  public WireResultsDatabaseDescriptor getResultsDatabaseDescriptor() {
    return resultsDatabaseDescriptor;
  }

}
