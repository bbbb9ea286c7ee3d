/*
 * Stops a stub instance and returns an empty result. The instance is named in the action by either
 * an ordinary stub or a database stub, and only one of the two identifiers is used. The stop
 * itself is left to the stub write service.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.ResetStubAction;
import com.zaldarex.server.vie.shared.action.ResetStubResult;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ResetStubHandler extends BaseHandler<ResetStubAction, ResetStubResult> {
    private final StubRequestWriteService stubService;

    public ResetStubHandler(final StubRequestWriteService stubService) {
        this.stubService = stubService;
    }

    @Override
    public ResetStubResult execute(final ResetStubAction action, final ExecutionContext context)
            throws DispatchException {
        WireStubInstance stub = action.getWireStub();
        WireDatabaseStubInstance dbStub = action.getWireDbStub();

        StubInstanceId stubInstanceId;
        // If both stubs are set, the ordinary stub wins and the database stub is ignored. If
        // neither is set, the request fails with a server-side exception before any service call
        // is made.
        if (stub != null) {
            stubInstanceId = stub.getStubInstanceUuid();
        } else if (dbStub != null) {
            stubInstanceId = dbStub.getStubInstanceUuid();
        } else {
            throw new ServerSideException("Must supply at least one of DatabaseStub or Stub");
        }

        // The identifier object is unwrapped to its string UUID, which is the form the service
        // takes.
        stubService.stop(stubInstanceId.getStubInstanceUUID());

        return new ResetStubResult();
    }
}
