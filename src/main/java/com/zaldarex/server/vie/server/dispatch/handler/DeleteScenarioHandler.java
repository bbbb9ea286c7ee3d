/*
 * Deletes a scenario by id through the scenario service and turns any failure into an error the
 * dispatch client can receive.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.scenarios.ScenarioException;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.action.DeleteScenarioAction;
import com.zaldarex.server.vie.shared.action.DeleteScenarioResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class DeleteScenarioHandler extends BaseHandler<DeleteScenarioAction, DeleteScenarioResult> {

	private final ScenarioService scenarioService;

	public DeleteScenarioHandler(final ScenarioService scenarioService){
		this.scenarioService = scenarioService;
	}

	@Override
	public DeleteScenarioResult execute(final DeleteScenarioAction action, final ExecutionContext context) throws DispatchException {
		try {
			// An empty result is the whole reply, so success is signalled by not throwing.
			scenarioService.deleteScenario(action.scenarioId);
			return new DeleteScenarioResult();
		} catch (final ScenarioException e) {
			// Only the message of the ScenarioException is kept, and its type and cause are not
			// passed on to the client.
			throw new ServerSideException(e.getMessage());
		}
	}
}
