/*
 * Handles a request to stop an agent's results by stopping one of two things. When the action
 * names a stub instance, that instance's request is stopped through the stub control service,
 * which is handed the read and write services to use. Otherwise the scenario named by the action
 * is stopped, and any lookup failure on that path is rethrown as a ServerSideException. On success
 * an empty result is returned.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.domains.landscape.DomainNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.scenarios.ScenarioNotFoundException;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.StopAgentResultAction;
import com.zaldarex.server.vie.shared.action.StopAgentResultResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Stops an agent from receiving results details. This is done by stopping the stub instance to which the agent
 * connects, or the scenario when no stub instance is given.
 */
public class StopAgentResultHandler extends BaseHandler<StopAgentResultAction, StopAgentResultResult> {
    private final StubRequestReadService stubReadService;
    private final StubRequestWriteService stubWriteService;
    private final StubControlService stubControlService;
    private final ScenarioService scenarioService;

    public StopAgentResultHandler(final StubRequestReadService stubReadService,
            final StubRequestWriteService stubWriteService, final StubControlService stubControlService,
            final ScenarioService scenarioService) {
        this.stubReadService = stubReadService;
        this.stubWriteService = stubWriteService;
        this.stubControlService = stubControlService;
        this.scenarioService = scenarioService;
    }

    @Override
    public StopAgentResultResult execute(final StopAgentResultAction action, final ExecutionContext context)
            throws DispatchException {

        // The stub instance takes precedence: scenarioId is read only when stubInstanceId is null,
        // so an action carrying both stops just the stub.
        if (action.stubInstanceId != null) {
            stubControlService.stopRequest(action.stubInstanceId.getStubInstanceUUID(), stubReadService,
                    stubWriteService);
        } else {
            try {
                scenarioService.stopScenario(action.scenarioId);
            } catch (DomainNotFoundException e) {
                throw new ServerSideException(e);
            } catch (EnvironmentNotFoundException e) {
                throw new ServerSideException(e);
            } catch (ScenarioNotFoundException e) {
                throw new ServerSideException(e);
            }
        }

        // The result carries no data; returning it only signals that the stop call completed
        // without throwing.
        return new StopAgentResultResult();
    }
}
