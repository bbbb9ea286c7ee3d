/*
 * Asks for the execution record tree of one execution instance within a results database. Its
 * paired result is GetExecutionRecordsResult.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

public class GetExecutionRecordsAction extends BaseAction<GetExecutionRecordsResult> {

    private WireResultsDatabaseDescriptor descriptor;
    /**
     * This is a primitive long, so unlike the next/previous actions this id can never be null. An
     * instance from the no-argument constructor reports 0 until the serializer sets it.
     */
    private long executionInstanceId;

    public GetExecutionRecordsAction(WireResultsDatabaseDescriptor descriptor, long executionInstanceId) {
        super();
        this.descriptor = descriptor;
        this.executionInstanceId = executionInstanceId;
    }

    // for serialization
    @SuppressWarnings("unused")
    GetExecutionRecordsAction() {
    }

    public WireResultsDatabaseDescriptor getDescriptor() {
        return descriptor;
    }

    public long getExecutionInstanceId() {
        return executionInstanceId;
    }

}
