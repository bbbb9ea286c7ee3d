/*
 * Turns a client request to start either a stub or a scenario into a started run, plus a reference
 * to the OSLC automation request for that run. execute checks the stub branch first. When a stub
 * action is set, the stub definition must be found in the project before StartStubHandler is
 * called; otherwise a non-null scenario action goes to StartScenarioHandler. Each branch builds
 * its reference from the returned agent result id, a display name and a URI from
 * AutomationRequestController. The reference can be null while the start result is still returned,
 * and execute throws when neither action is set.
 */
package com.zaldarex.server.oslc.server.dispatch.handlers;

import com.google.common.base.Optional;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.oslc.server.rest.automation.AutomationRequestController;
import com.zaldarex.server.oslc.shared.action.CreateAutomationRequestAction;
import com.zaldarex.server.oslc.shared.action.CreateAutomationRequestResult;
import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationRequestReference;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.dispatch.handler.StartScenarioHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StartStubHandler;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.action.StartScenarioAction;
import com.zaldarex.server.vie.shared.action.StartScenarioResult;
import com.zaldarex.server.vie.shared.action.StartStubAction;
import com.zaldarex.server.vie.shared.action.StartStubResult;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class CreateAutomationRequestHandler
        extends BaseHandler<CreateAutomationRequestAction, CreateAutomationRequestResult> {
    private static final Logger log = Logger.getLogger( CreateAutomationRequestHandler.class.getName() );

    private final ScenarioService scenarioService;
    private final AutomationRequestController automationRequestController;
    private final StartStubHandler startStubHandler;
    private final StartScenarioHandler startScenarioHandler;
    private final ProjectReadService projectService;

    /**
     * Only stores the collaborators; none of them is checked for null here.
     */
    public CreateAutomationRequestHandler(ScenarioService scenarioService,
            final AutomationRequestController automationRequestController,
            final StartStubHandler startStubHandler,
            StartScenarioHandler startScenarioHandler,
            final ProjectReadService projectService) {
        this.scenarioService = scenarioService;
        this.automationRequestController = automationRequestController;
        this.startStubHandler = startStubHandler;
        this.startScenarioHandler = startScenarioHandler;
        this.projectService = projectService;
    }

    @Override
    public CreateAutomationRequestResult execute(CreateAutomationRequestAction action,
            ExecutionContext context) throws DispatchException {

        // When both actions are set, only the stub action runs and the scenario action is ignored.
        StartStubAction startStubAction = action.startStubAction;

        if (startStubAction != null) {
            StubConfigurationDetails stubConfiguration = startStubAction.deploymentGroup.stubConfiguration;

            StubDefinitionId stubId = stubConfiguration.stubDefinitionId;
            // The lookup combines the action's domain id with the environment name, project id and
            // uuid from the stub definition id. Because it runs before the start, an unknown stub
            // throws before anything is started.
            Optional<StubDefinition> definition =
                    projectService.findStub(action.domainId.id, stubId.environmentId.name, stubId.projectId,
                            stubId.uuid);
            if (!definition.isPresent()) {
                throw new ServerSideException(
                        VieNLSResources.getInstance().get("CreateAutomationRequestHandler_noStubFound"));
            }

            // Any DispatchException from starting the stub propagates unchanged, so no reference
            // is built.
            StartStubResult startStubResult =
                    startStubHandler.execute(startStubAction, context);

            // The definition is kept because the reference takes its display name from the
            // definition's name.
            OslcAutomationRequestReference requestReference =
                    createRequestReference(definition.get(), startStubResult);

            return new CreateAutomationRequestResult(startStubResult, requestReference);
        }

        if (action.startScenarioAction != null) {
            StartScenarioAction startScenarioAction = action.startScenarioAction;

            StartScenarioResult startScenarioResult =
                    startScenarioHandler.execute(startScenarioAction, context);

            ScenarioId scenarioId = startScenarioAction.scenarioId;
            OslcAutomationRequestReference requestReference =
                    createRequestReference(scenarioId, startScenarioResult);

            return new CreateAutomationRequestResult(startScenarioResult, requestReference);
        }

        // Reached only when both the stub action and the scenario action are null.
        throw new ServerSideException("Neither stub nor scenario selection was received by the server");
    }

    /**
     * Builds the reference from the first agent result id. Returns null when the result's id list
     * is null or empty.
     */
    private OslcAutomationRequestReference createRequestReference(StubDefinition stubDefinition, StartStubResult startStubResult) {
        OslcAutomationRequestReference requestReference;

        List<AgentResultId> resultIds =
                startStubResult.resultIds;
        if(resultIds == null) {
            requestReference = null;
        } else {

            // For example, two ids log a warning and only the first is used. Zero ids also log a
            // warning and then give a null reference.
            if(resultIds.size() != 1) {
                log.log(Level.WARNING, "Expected exactly one stub to start, found: " + resultIds.size());
            }

            if(resultIds.isEmpty()) {
                requestReference = null;
            } else {
                AgentResultId resultId =
                        resultIds.get(0);

                // The URI is built only for the chosen result id and is stored in the reference as
                // a string.
                URI uri = automationRequestController.createUriForAutomationRequest(resultId);

                requestReference =
                        new OslcAutomationRequestReference(resultId,
                                stubDefinition.name, uri
                                .toString());
            }
        }
        return requestReference;
    }

    /**
     * Returns null when the start result has no id, or when the scenario service gives no
     * reference for the scenario id. Otherwise the scenario's name becomes the display name.
     */
    private OslcAutomationRequestReference createRequestReference(ScenarioId scenarioId, StartScenarioResult startScenarioResult) {
        OslcAutomationRequestReference requestReference;
        // A scenario start reports a single result id, unlike the list returned for a stub start.
        AgentResultId resultId = startScenarioResult.resultId;
        if (resultId == null) {
            requestReference = null;
        } else {
            ScenarioReference scenarioReference =
                    scenarioService.getScenarioReference(scenarioId);

            if (scenarioReference == null) {
                requestReference = null;
            } else {

                // The URI is requested only after both null checks have passed, so a missing
                // scenario never produces a URI.
                URI uri = automationRequestController.createUriForAutomationRequest(resultId);

                requestReference =
                        new OslcAutomationRequestReference(resultId,
                                scenarioReference.name, uri.toString());
            }
        }
        return requestReference;
    }
}
