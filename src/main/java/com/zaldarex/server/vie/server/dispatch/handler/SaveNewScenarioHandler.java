/*
 * Saves the current dashboard state as a named scenario for an environment and turns the service's
 * outcome into a result status. The action's allowOverwrite flag chooses between the overwriting
 * save and the non-overwriting save. Both saves take the environment's logical identifier and the
 * new scenario's name. A missing domain or environment is raised as a server-side exception. The
 * other expected failures come back as a result that carries a status and the exception's message.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.scenarios.NoStubsRunningException;
import com.zaldarex.server.vie.server.scenarios.ScenarioAlreadyExistsException;
import com.zaldarex.server.vie.server.scenarios.ScenarioOverwriteNotAllowedException;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.action.SaveNewScenarioAction;
import com.zaldarex.server.vie.shared.action.SaveNewScenarioResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class SaveNewScenarioHandler extends BaseHandler<SaveNewScenarioAction, SaveNewScenarioResult> {

    private final ScenarioService scenarioService;

    public SaveNewScenarioHandler(final ScenarioService scenarioService) {
        this.scenarioService = scenarioService;
    }

    @Override
    public SaveNewScenarioResult execute(final SaveNewScenarioAction action, final ExecutionContext context)
            throws DispatchException {

        // With overwrite allowed, this branch has no SCENARIO_ALREADY_EXISTS outcome.
        // ScenarioOverwriteNotAllowedException, NoStubsRunningException and
        // IllegalArgumentException all become FAILURE results with the exception's message.
        if (action.allowOverwrite) {
            try {
                scenarioService.saveOrOverwriteScenarioFromCurrentDashboardStatus(
                        action.environmentReference.getLogicalIdentifier(), action.newScenarioDetails.name);
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.SUCCESS);
            } catch (DomainOrEnvironmentNotFoundException e) {
                // Only the not-found case leaves the handler as an exception, so the client meets
                // it as a server error rather than as a save status.
                throw new ServerSideException(e.getMessage());
            } catch (ScenarioOverwriteNotAllowedException e) {
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.FAILURE, e.getMessage());
            } catch (NoStubsRunningException e) {
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.FAILURE, e.getMessage());
            } catch (IllegalArgumentException e) {
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.FAILURE, e.getMessage());
            }
        } else {
            // Without overwrite, an existing scenario of the same name is the only failure
            // reported with its own status, SCENARIO_ALREADY_EXISTS. Every other caught failure
            // maps to FAILURE, just as in the branch above.
            try {
                scenarioService.saveScenarioFromCurrentDashboardStatus(
                        action.environmentReference.getLogicalIdentifier(), action.newScenarioDetails.name);
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.SUCCESS);
            } catch (DomainOrEnvironmentNotFoundException e) {
                throw new ServerSideException(e.getMessage());
            } catch (ScenarioAlreadyExistsException e) {
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.SCENARIO_ALREADY_EXISTS,
                        e.getMessage());
            } catch (ScenarioOverwriteNotAllowedException e) {
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.FAILURE, e.getMessage());
            } catch (NoStubsRunningException e) {
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.FAILURE, e.getMessage());
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException is caught as well, so bad arguments rejected by the
                // service become a FAILURE result with the message instead of an exception.
                return new SaveNewScenarioResult(SaveNewScenarioResult.SaveScenarioStatus.FAILURE, e.getMessage());
            }
        }
    }
}
