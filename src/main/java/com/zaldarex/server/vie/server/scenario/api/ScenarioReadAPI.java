/*
 * Serves the read-only scenario REST endpoints under /scenarios: a listing by domain with optional
 * environment and name filters, and the detail of one scenario by id. Both handlers first reject
 * the default user with UnauthorizedException when security is enabled, then require
 * API_SCENARIOS_QUERY on the relevant domain or throw ForbiddenException. The detail handler loads
 * the scenario's stubs and resolves a project per artifact id before building
 * ScenarioDetailResponseBody. A CommandRejectedException thrown by either handler is turned into a
 * JSON error response by handleException.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.api.ApiErrorResponseBody;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioReadService;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "/scenarios", produces = "application/json")
@Tag(name = "scenarios")
public class ScenarioReadAPI {

    private static final Logger logger = LoggerFactory.getLogger(ScenarioReadAPI.class);

    private final ScenarioReadService scenarioService;
    private final StubReadService stubService;
    private final ProjectService projectService;
    private final PermissionCheckService permissionCheckService;
    private final SecurityEnablementService securityEnablementService;
    private final ContextService contextService;

    public ScenarioReadAPI(final ScenarioReadService scenarioService,
                           StubReadService stubService,
                           ProjectService projectService,
                           PermissionCheckService permissionCheckService,
                           SecurityEnablementService securityEnablementService,
                           ContextService contextService) {

        this.scenarioService = scenarioService;
        this.stubService = stubService;
        this.projectService = projectService;
        this.permissionCheckService = permissionCheckService;
        this.securityEnablementService = securityEnablementService;
        this.contextService = contextService;
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    @Operation(summary = "List scenarios",
            description = "List the scenarios in the specified domain and environment.")
    public ResponseEntity<?> readScenarios(@RequestParam("domain") final Long domainId,
                                           @RequestParam(value = "environment",
                                                   required = false) final String environmentName,
                                           @RequestParam(value = "name",
                                                   required = false) final String scenarioName) {

        // The user comes from the current command context and is compared by reference with the
        // DEFAULT_USER constant.
        User user = contextService.getCommandContext().getUser();

        // With security disabled, the default user passes here and still has to get through the
        // permission check below.
        if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
            throw new UnauthorizedException();
        }
        // The check uses the domain from the query parameter, before any scenario is read.
        if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_QUERY,
                new DomainId(domainId))) {
            throw new ForbiddenException();
        }
        // Environment and scenario name are null when their parameters are absent, and they are
        // handed to the filter as given.
        ScenarioReadService.ScenarioFilter.Builder filter = ScenarioReadService.ScenarioFilter.builder();
        filter.domainId(domainId);
        filter.environmentName(environmentName);
        filter.scenarioName(scenarioName);

        Set<Scenario> scenarios = scenarioService.find(filter.build());

        ScenarioPageResponseBody page = new ScenarioPageResponseBody(scenarios);

        return ResponseEntity.ok(page);
    }

    @RequestMapping(value = "/{id}/", method = RequestMethod.GET)
    @Operation(summary = "Retrieve scenario",
            description = "Return details of the specified scenario.")
    public ResponseEntity<?> readScenario(@PathVariable("id") final String scenarioId) {

        User user = contextService.getCommandContext().getUser();

        if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
            throw new UnauthorizedException();
        }
        // The scenario is read before the permission check because its domain id is needed for
        // that check; an unknown id therefore ends in the rejection below, answered with 400,
        // rather than a 403.
        Scenario scenario = scenarioService.readScenario(scenarioId);
        if (scenario == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_ID_DOES_NOT_EXIST, scenarioId);
        }
        if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_QUERY,
                new DomainId(scenario.domainId))) {
            throw new ForbiddenException();
        }
        // Only the stubs named by the scenario are requested, and the detail body filters by
        // scenario.stubs once more.
        Set<Stub> stubs = stubService.readStubs(scenario.stubs);

        // Collects one project per distinct artifact id over every available version of every
        // stub. For example, two stubs whose versions share artifact "a" cause one lookup if a
        // project is found, while an artifact with no project is looked up again each time it
        // recurs, since nothing is stored for it.
        Map<String, Project> projectsByArtifact = new HashMap<>();
        for (Stub stub : stubs) {
            for (Stub.StubVersion version : stub.availableVersions) {
                if (!projectsByArtifact.containsKey(version.artifactId)) {
                    Project project = projectService.getProjectByArtifactId(version.artifactId);
                    if (project != null) {
                        projectsByArtifact.put(version.artifactId, project);
                    }
                }
            }
        }
        ScenarioResponseBody page =
                new ScenarioDetailResponseBody(scenario, stubs, projectsByArtifact);

        return ResponseEntity.ok(page);
    }

    /**
     * Catches CommandRejectedException from this controller's handlers and maps its code to a
     * status and an error body.
     */
    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final CommandRejectedException ex) {

        switch (ex.code) {
            case SCENARIO_ID_DOES_NOT_EXIST:
                // The first parameter is the id that readScenario passed when throwing; for
                // example, id "abc" gives the body message "Unknown scenario: abc" with status
                // 400.
                Object scenarioId = ex.params.get(0);
                ApiErrorResponseBody body =
                        new ApiErrorResponseBody("Unknown scenario: " + scenarioId);
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(body);
            default:
                // Any other code is logged and answered with 500 and an error body built with no
                // message.
                logger.error("Caught {} exception but returning 500 as undeclared", ex.code);
                body = new ApiErrorResponseBody();
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
    }
}
