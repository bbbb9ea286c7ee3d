/*
 * Returns the results database descriptors to the client; the list is set once in the constructor
 * and handed out as stored.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetDatabaseDescriptorsResult implements Result {

    private List<WireResultsDatabaseDescriptor> databaseDescriptors;

    GetDatabaseDescriptorsResult() {
    }

    public GetDatabaseDescriptorsResult(
            List<WireResultsDatabaseDescriptor> databaseDescriptor) {
        databaseDescriptors = databaseDescriptor;
    }

    /**
     * Gives back the stored list itself, or null when the no-argument constructor was used.
     */
    public List<WireResultsDatabaseDescriptor> getResultsDatabaseDescriptors() {
        return databaseDescriptors;
    }

}
