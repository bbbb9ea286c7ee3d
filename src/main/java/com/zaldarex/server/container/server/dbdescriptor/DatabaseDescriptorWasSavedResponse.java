/*
 * Successful save outcome: success is always true, no messages are attached, and the one-argument
 * constructor reports the descriptor as not in use.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

public class DatabaseDescriptorWasSavedResponse extends AbstractSaveDatabaseDescriptorResponse {

    public DatabaseDescriptorWasSavedResponse(final DatabaseDescriptor savedDescriptor, final boolean inUse) {
        super(true, inUse, savedDescriptor);
    }

    public DatabaseDescriptorWasSavedResponse(final DatabaseDescriptor descriptor) {
        this(descriptor, false);
    }
}
