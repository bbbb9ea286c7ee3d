/*
 * Changes the response time distribution of one stub instance. The action's response time is first
 * mapped to the server's distribution type. The instance UUID is taken from the ordinary stub, or
 * else from the database stub. Both values then go to the stub write service.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.api.GwtModel;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.SetResponseTimeAction;
import com.zaldarex.server.vie.shared.action.SetResponseTimeResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class SetResponseTimeHandler extends BaseHandler<SetResponseTimeAction, SetResponseTimeResult> {
    private final StubRequestWriteService stubService;

    public SetResponseTimeHandler(final StubRequestWriteService stubService) {
        this.stubService = stubService;
    }

    @Override
    public SetResponseTimeResult execute(final SetResponseTimeAction action, final ExecutionContext context)
            throws DispatchException {
        // The mapping runs before the stub check, so a request that lacks both stubs still
        // converts the response time before it is rejected.
        StubInstance.ResponseTimeDistribution distribution = GwtModel.map(action.getResponseTime());

        String stubInstanceId;
        // The ordinary stub takes priority when both stubs are present. If neither is present, a
        // server-side exception is raised and nothing is updated.
        if (action.getWireStub() != null) {
            stubInstanceId = action.getWireStub().getStubInstanceUuid().getStubInstanceUUID();
        } else if (action.getWireDbStub() != null) {
            stubInstanceId = action.getWireDbStub().getStubInstanceUuid().getStubInstanceUUID();
        } else {
            throw new ServerSideException("Must supply one of DatabaseStub or Stub");
        }

        stubService.updateResponseTime(stubInstanceId, distribution);

        return new SetResponseTimeResult();
    }
}
