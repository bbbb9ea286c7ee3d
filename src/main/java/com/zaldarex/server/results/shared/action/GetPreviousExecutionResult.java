/*
 * Wraps the execution id that answers a GetPreviousExecutionAction, as a boxed Long. It may be
 * null and is returned unchanged by its getter.
 */
package com.zaldarex.server.results.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class GetPreviousExecutionResult implements Result {

    private Long executionId;

    public GetPreviousExecutionResult(Long executionId) {
        super();
        this.executionId = executionId;
    }

    // for serialization
    @SuppressWarnings("unused")
    GetPreviousExecutionResult() {
    }

    public Long getExecutionId() {
        return executionId;
    }

}
