/*
 * Resets the invocation count of one stub instance through the stub write service, using the
 * instance id carried in the action, and returns an empty result.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.ResetStubMetricsAction;
import com.zaldarex.server.vie.shared.action.ResetStubMetricsResult;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ResetStubMetricsHandler extends BaseHandler<ResetStubMetricsAction, ResetStubMetricsResult> {
    private final StubRequestWriteService stubService;

    public ResetStubMetricsHandler(final StubRequestWriteService stubService) {
        this.stubService = stubService;
    }

    @Override
    public ResetStubMetricsResult execute(final ResetStubMetricsAction action, final ExecutionContext context)
            throws DispatchException {
        StubInstanceId stubInstanceUUID = action.getStubInstanceUUID();
        // The service receives only the id's uuid field, not the whole id object.
        stubService.resetInvocationCount(stubInstanceUUID.uuid);
        return new ResetStubMetricsResult();
    }
}
