/*
 * Wraps the single execution id that answers a GetNextExecutionAction. Being a boxed Long it may
 * hold null, which the getter returns as-is.
 */
package com.zaldarex.server.results.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class GetNextExecutionResult implements Result {

    private Long executionId;

    public GetNextExecutionResult(Long executionId) {
        super();
        this.executionId = executionId;
    }

    // for serialization
    @SuppressWarnings("unused")
    GetNextExecutionResult() {
    }

    public Long getExecutionId() {
        return executionId;
    }

}
