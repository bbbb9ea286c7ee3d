/*
 * Turns a stop request into a single stop call. A StubInstanceId is taken from the action's wire
 * stub, or else from its database stub, and its UUID goes to StubControlService.stopRequest
 * together with the handler's read and write services. No state carries over between calls beyond
 * the three services given at construction.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.StopStubAction;
import com.zaldarex.server.vie.shared.action.StopStubResult;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Stops the running stub instance.
 */
public class StopStubHandler extends BaseHandler<StopStubAction, StopStubResult> {
    private final StubRequestReadService stubReadService;
    private final StubRequestWriteService stubWriteService;
    private final StubControlService stubControlService;

    /**
     * All three services are stored as given and used only in execute, where the control service
     * receives the other two on every stop call.
     */
    public StopStubHandler(final StubRequestReadService stubReadService, final StubRequestWriteService stubWriteService,
            final StubControlService stubControlService) {
        this.stubReadService = stubReadService;
        this.stubWriteService = stubWriteService;
        this.stubControlService = stubControlService;
    }


    @Override
    public StopStubResult execute(final StopStubAction action, final ExecutionContext context)
            throws DispatchException {
        WireStubInstance stub = action.getWireStub();
        WireDatabaseStubInstance dbStub = action.getWireDbStub();

        StubInstanceId stubInstanceId;
        // The non-database stub is preferred when both are supplied; the database stub is
        // consulted only when it is null.
        if (stub != null) {
            stubInstanceId = stub.getStubInstanceUuid();
        } else if (dbStub != null) {
            stubInstanceId = dbStub.getStubInstanceUuid();
        } else {
            // Rejected before any stop call, so nothing changes when neither stub is given.
            throw new ServerSideException("Must supply at least one of DatabaseStub or Stub");
        }

        // Exceptions from stopRequest are not wrapped, unlike the ServerSideException thrown
        // above, so they leave execute unchanged.
        stubControlService.stopRequest(stubInstanceId.getStubInstanceUUID(), stubReadService, stubWriteService);

        // The result carries no data; success is signalled only by returning without an exception.
        return new StopStubResult();
    }
}
