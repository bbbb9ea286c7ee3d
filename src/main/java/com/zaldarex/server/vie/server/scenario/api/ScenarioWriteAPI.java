/*
 * Exposes the JSON write endpoints under /scenarios: create, update, delete, start and stop. Each
 * handler passes its input to ScenarioWriteService and turns the result into an HTTP response.
 * Each CommandRejectedException code a handler recognises is mapped to a status and message, and
 * any other code to a 400 with a null message. Only create also reads the stored stubs and the
 * project behind each stub version's artifact, so its 201 response carries the full scenario
 * detail. Request binding failures are turned into 400 by the local exception handler.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.api.ApiErrorResponseBody;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioWriteService;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Creates, updates and deletes scenarios
 */
@Controller
@RequestMapping(value = "/scenarios", produces = "application/json")
@Tag(name = "scenarios")
public class ScenarioWriteAPI {

    /**
     * Base for the Location header of a created scenario. It ends with a slash so that resolve
     * appends the id rather than replacing the last path segment.
     */
    private static final URI BASE_SCENARIOS_URI = URI.create("/scenarios/api/");
    private static final Logger logger = LoggerFactory.getLogger(ScenarioWriteAPI.class);

    private final ScenarioWriteService scenarioService;
    private final StubReadService stubService;
    private final ProjectService projectService;

    public ScenarioWriteAPI(final ScenarioWriteService scenarioService, StubReadService stubService, ProjectService projectService) {
        this.scenarioService = scenarioService;
        this.stubService = stubService;
        this.projectService = projectService;
    }

    /**
     * POST /scenarios/ returns 201 with a Location and an ETag of the new revision on success.
     * Rejections become 400, 409 or 403 depending on the code.
     */
    @RequestMapping(value = "/", method = RequestMethod.POST)
    @Operation(summary = "Create scenario",
            description = "Create a new scenario in the specified domain and environment.")
    public ResponseEntity<?> createScenario(@RequestBody final CreateScenarioRequestBody request) {
        // The name is checked here before any service call, so a null or empty name gets a 400
        // without reaching the service. Other name rules surface later as SCENARIO_NAME_INVALID.
        if (Strings.isNullOrEmpty(request.name)) {
            return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Missing scenario name"));
        }

        try {
            // Stub ids are copied into an immutable set, so duplicate ids in the request collapse
            // to one before the service sees them.
            final Scenario scenario = scenarioService.createScenario(request.name, request.domainId, request.environmentName, ImmutableSet.copyOf(request.stubIds));
            // For scenario id abc the location is /scenarios/api/abc/.
            final URI location = BASE_SCENARIOS_URI.resolve(scenario.id + "/");
            final String eTag = scenario.revision;

            // Stubs are read from the ids stored on the created scenario, not from the request, so
            // the response reflects what the service kept.
            Set<Stub> stubs = stubService.readStubs(scenario.stubs);
            Map<String, Project> projectsByArtifact = new HashMap<>();
            for (Stub stub : stubs) {
                for (Stub.StubVersion version : stub.availableVersions) {
                    // Each artifact id is looked up only once, even if several stubs or versions
                    // share it. For example, two stubs that each have a version of artifact core
                    // cause one project lookup. Whatever the lookup returns, null included, is
                    // stored, and containsKey then skips later repeats.
                    if (projectsByArtifact.containsKey(version.artifactId)) {
                        continue;
                    }
                    Project project = projectService.getProjectByArtifactId(version.artifactId);
                    projectsByArtifact.put(version.artifactId, project);
                }
            }

            final ScenarioResponseBody body = new ScenarioDetailResponseBody(scenario, stubs, projectsByArtifact);

            return ResponseEntity.created(location)
                    .eTag(eTag)
                    .body(body);

        } catch (CommandRejectedException ex) {

            // Maps rejection codes to responses. Codes not listed reach default, are logged at
            // warn level and fall through to the generic 400 below.
            switch (ex.code) {

                case SCENARIO_NAME_INVALID:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Invalid scenario name"));

                // A name clash is the only create rejection answered with 409 Conflict.
                case SCENARIO_NAME_ALREADY_EXISTS:
                    return ResponseEntity
                            .status(HttpStatus.CONFLICT)
                            .body(new ApiErrorResponseBody("Scenario with that name already exists in the same environment and domain"));

                case SCENARIO_NEEDS_ONE_STUB:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Scenario needs either stubs or a domain & environment specified"));

                // Mixed domains and mixed environments share one message.
                case SCENARIO_STUBS_NEED_SAME_DOMAIN:
                case SCENARIO_STUBS_NEED_SAME_ENVIRONMENT:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Scenario needs stubs from a single domain/environment"));

                case STUB_ID_DOES_NOT_EXIST:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Specified stub was unknown"));

                // A permission failure returns 403 with no body.
                case PERMISSION_CHECK_FAILED:
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).build();

                default:
                    logger.warn("Failed to create scenario: {}", ex.code);
            }

            // Reached only from the default branch; the error body carries a null message.
            return ResponseEntity
                    .badRequest()
                    .body(new ApiErrorResponseBody(null));
        }
    }

    /**
     * PUT /scenarios/{id} applies the partial update gathered by UpdateScenarioRequestBody and
     * returns 204 with the new revision as ETag.
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    @Operation(summary = "Update scenario",
            description = "Update the configuration of specified scenario.")
    public ResponseEntity<?> updateScenario(@PathVariable("id") final String scenarioId,
                                            @RequestBody final UpdateScenarioRequestBody request) {
        try {
            // Jackson filled this builder during body binding, so only properties present in the
            // JSON were set on it.
            final UpdateScenarioCommand.Builder update = request.update;

            // The path id is written into the builder just before build, so the scenario to update
            // always comes from the URL.
            update.scenarioId(scenarioId);
            final Scenario updated = scenarioService.updateScenario(update.build());

            return ResponseEntity.noContent().eTag(updated.revision).build();

        } catch (CommandRejectedException ex) {

            // This switch has no default and no PERMISSION_CHECK_FAILED case. Any code not listed
            // leaves the switch and gets the generic 400 below.
            switch (ex.code) {

                case SCENARIO_NAME_INVALID:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Invalid scenario name"));

                case SCENARIO_NAME_ALREADY_EXISTS:
                    return ResponseEntity
                            .status(HttpStatus.CONFLICT)
                            .body(new ApiErrorResponseBody("Scenario with that name already exists in the same environment and domain"));

                // Same code as in create, but the message mentions only stubs.
                case SCENARIO_NEEDS_ONE_STUB:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Scenario needs stubs"));

                case SCENARIO_STUBS_NEED_SAME_DOMAIN:
                case SCENARIO_STUBS_NEED_SAME_ENVIRONMENT:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Scenario needs stubs from a single domain/environment"));

                case STUB_ID_DOES_NOT_EXIST:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Specified stub was unknown"));

                // An unknown id is answered with 400, not 404, as in delete, start and stop.
                case SCENARIO_ID_DOES_NOT_EXIST:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Invalid scenario id"));
            }

            return ResponseEntity
                    .badRequest()
                    .body(new ApiErrorResponseBody(null));
        }
    }

    /**
     * DELETE /scenarios/{id} returns 204 on success. Only an unknown id gets a specific message;
     * every other rejection gets the generic 400.
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @Operation(summary = "Delete scenario",
            description = "Delete the specified scenario.")
    public ResponseEntity<?> deleteScenario(@PathVariable("id") final String scenarioId) {
        try {
            scenarioService.deleteScenario(scenarioId);
            return ResponseEntity.noContent().build();

        } catch (CommandRejectedException ex) {

            switch (ex.code) {

                case SCENARIO_ID_DOES_NOT_EXIST:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Invalid scenario id"));

            }

            return ResponseEntity
                    .badRequest()
                    .body(new ApiErrorResponseBody(null));
        }
    }

    /**
     * POST /scenarios/{id}/start returns 204 on success. A permission failure gives 403, an
     * unknown id gives 400 with a message, and other codes get the generic 400.
     */
    @RequestMapping(value = "/{id}/start", method = RequestMethod.POST)
    @Operation(summary = "Start scenario", description = "Start the specified scenario.")
    public ResponseEntity<?> startScenario(@PathVariable("id") final String scenarioId) {
        try {
            scenarioService.startScenario(scenarioId);
            return ResponseEntity.noContent().build();

        } catch (CommandRejectedException ex) {

            switch (ex.code) {

                case PERMISSION_CHECK_FAILED:
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).build();

                case SCENARIO_ID_DOES_NOT_EXIST:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Invalid scenario id"));

            }

            return ResponseEntity
                    .badRequest()
                    .body(new ApiErrorResponseBody(null));
        }
    }

    /**
     * Uses the same status mapping as start.
     */
    @RequestMapping(value = "/{id}/stop", method = RequestMethod.POST)
    @Operation(summary = "Stop scenario", description = "Stop the specified scenario.")
    public ResponseEntity<?> stopScenario(@PathVariable("id") final String scenarioId) {
        try {
            scenarioService.stopScenario(scenarioId);
            return ResponseEntity.noContent().build();

        } catch (CommandRejectedException ex) {

            switch (ex.code) {

                case PERMISSION_CHECK_FAILED:
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).build();

                case SCENARIO_ID_DOES_NOT_EXIST:
                    return ResponseEntity
                            .badRequest()
                            .body(new ApiErrorResponseBody("Invalid scenario id"));

            }

            return ResponseEntity
                    .badRequest()
                    .body(new ApiErrorResponseBody(null));
        }
    }

    /**
     * Applies to this controller's handlers. Binding failures such as a missing request parameter
     * or header become 400, with the exception message as the error text.
     */
    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final ServletRequestBindingException ex) {
        final ApiErrorResponseBody body = new ApiErrorResponseBody(ex.getMessage());
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(body);
    }

}
