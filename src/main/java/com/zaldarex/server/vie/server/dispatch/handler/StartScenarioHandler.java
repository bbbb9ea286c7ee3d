/*
 * Starts a saved scenario and reports how its stubs were placed on agents. The service receives
 * the scenario id and the action's clearDownDashboard and overrideErrors flags. Its response
 * carries a deployment pattern, and that pattern's agent selection summary is sent back. A result
 * id is added when the start succeeded. Not-found, scenario and no-agent exceptions are each
 * turned into a server-side exception with the same message.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.agent.selection.DeploymentPattern;
import com.zaldarex.server.vie.server.rest.NoAgentAvailableException;
import com.zaldarex.server.vie.server.scenarios.ScenarioException;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.server.scenarios.StartScenarioResponse;
import com.zaldarex.server.vie.shared.action.StartScenarioAction;
import com.zaldarex.server.vie.shared.action.StartScenarioResult;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.DeploymentPatternStatus;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class StartScenarioHandler extends BaseHandler<StartScenarioAction, StartScenarioResult> {
    private final ScenarioService scenarioService;

    public StartScenarioHandler(final ScenarioService scenarioService) {
        this.scenarioService = scenarioService;
    }

    @Override
    public StartScenarioResult execute(final StartScenarioAction action, final ExecutionContext context)
            throws DispatchException {

        try {
            StartScenarioResponse startResult = scenarioService.startScenario(action.scenarioId,
                    action.clearDownDashboard, action.overrideErrors);
            DeploymentPattern deploymentPattern = startResult.deploymentPattern;
            // When errors are overridden, the summary's status is set to SUCCESS in place before
            // it is returned. This does not decide whether a result id is attached, which still
            // depends on isSuccess.
            if (action.overrideErrors) {
                deploymentPattern.agentSelectionSummary.status = DeploymentPatternStatus.SUCCESS;
            }

            // Only a successful start carries the result id; otherwise the client gets the summary
            // alone.
            if (startResult.isSuccess()) {
                AgentResultId resultId = startResult.resultId;
                return new StartScenarioResult(deploymentPattern.agentSelectionSummary, resultId);
            } else {
                return new StartScenarioResult(deploymentPattern.agentSelectionSummary);
            }
        } catch (DomainOrEnvironmentNotFoundException e) {
            throw new ServerSideException(e.getMessage());
        } catch (ScenarioException e) {
            throw new ServerSideException(e.getMessage());
        } catch (NoAgentAvailableException e) {
            throw new ServerSideException(e.getMessage());
        }
    }
}
