/*
 * Asks the server to test a single results database descriptor, answered with success or an error
 * message.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

public class TestDatabaseDescriptorAction extends
        BaseAction<TestDatabaseDescriptorResult> {

    private WireResultsDatabaseDescriptor databaseDescriptor;

    /**
     * Package-private form for serialization; it leaves the descriptor null.
     */
    TestDatabaseDescriptorAction() {
    }

    public TestDatabaseDescriptorAction(
            WireResultsDatabaseDescriptor databaseDescriptor) {
        this.databaseDescriptor = databaseDescriptor;
    }

    public WireResultsDatabaseDescriptor getResultsDatabaseDescriptor() {
        return databaseDescriptor;
    }

}
