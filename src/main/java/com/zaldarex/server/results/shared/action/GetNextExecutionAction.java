/*
 * Requests the execution id that follows a given one in a results database. The answer comes back
 * as a GetNextExecutionResult.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

public class GetNextExecutionAction extends BaseAction<GetNextExecutionResult> {

    private WireResultsDatabaseDescriptor descriptor;
    /**
     * A boxed Long, so the constructor accepts null as well as a number and passes either through
     * unchanged.
     */
    private Long executionId;

    // for serialization
    @SuppressWarnings("unused")
    GetNextExecutionAction() {
    }

    public GetNextExecutionAction(WireResultsDatabaseDescriptor descriptor, Long executionId) {
        super();
        this.descriptor = descriptor;
        this.executionId = executionId;
    }

    public WireResultsDatabaseDescriptor getDescriptor() {
        return descriptor;
    }

    public Long getExecutionId() {
        return executionId;
    }
}
