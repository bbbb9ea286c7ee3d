/*
 * Answers a request for the list of scheduled tests by fetching it from the scheduling service and
 * wrapping it in the result. The action carries no filter and is never read, so every call returns
 * whatever the service currently lists.
 */
package com.zaldarex.server.scheduling.server.dispatch.handlers;

import com.zaldarex.server.scheduling.server.TestSchedulingService;
import com.zaldarex.server.scheduling.server.dispatch.BaseHandler;
import com.zaldarex.server.scheduling.shared.ScheduledTest;
import com.zaldarex.server.scheduling.shared.action.GetScheduledTestsAction;
import com.zaldarex.server.scheduling.shared.action.GetScheduledTestsResult;

import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetScheduledTestsHandler extends BaseHandler<GetScheduledTestsAction, GetScheduledTestsResult> {

    private final TestSchedulingService schedulingService;

    public GetScheduledTestsHandler(final TestSchedulingService schedulingService) {
        this.schedulingService = schedulingService;
    }

    @Override
    public GetScheduledTestsResult execute(final GetScheduledTestsAction action, final ExecutionContext context)
            throws DispatchException {
        // Nothing is copied, filtered or sorted here, so the client sees the service's list in its
        // own order.
        List<ScheduledTest> tests = schedulingService.getScheduledTests();
        return new GetScheduledTestsResult(tests);
    }

}
