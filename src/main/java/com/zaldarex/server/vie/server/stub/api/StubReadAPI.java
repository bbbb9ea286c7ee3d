/*
 * Serves read-only JSON endpoints under /stubs: a filtered listing of the stubs in one domain and
 * environment, and the details of one stub by id. Each endpoint checks the API_QUERY_STUBS
 * permission against a domain before it returns data. It then resolves the stub's available
 * versions to projects through ProjectService. The stub and that artifact-to-project map go into a
 * response body, which Jackson serializes. Any CommandRejectedException thrown by these handlers
 * is turned by handleException into an ApiErrorResponseBody with a 400, 404 or 500 status.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.google.common.collect.Sets;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.rest.BadRequestRestException;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.api.ApiErrorResponseBody;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value="/stubs", produces="application/json")
@Tag(name = "stubs")
public class StubReadAPI {

    private static final Logger logger = LoggerFactory.getLogger(StubReadAPI.class);

    /**
     * Collaborators are set once by the constructor, and the instance keeps no other per-request
     * state, so concurrent requests share only these services.
     */
    private final StubReadService stubService;
    private final ProjectService projectService;
    private final AgentReadService agentService;
    private final DomainReadService domainService;
    private final PermissionCheckService permissionCheckService;
    private final SecurityEnablementService securityEnablementService;
    private final ContextService contextService;

    @Autowired
    public StubReadAPI(final StubReadService stubService, final ProjectService projectService, final AgentReadService agentService, final DomainReadService domainService
    												,PermissionCheckService permissionCheckService
    												,SecurityEnablementService securityEnablementService
                                                    ,ContextService contextService) {
        this.stubService = stubService;
        this.projectService = projectService;
        this.agentService = agentService;
        this.domainService = domainService;
        this.permissionCheckService=permissionCheckService;
        this.securityEnablementService=securityEnablementService;
        this.contextService = contextService;
    }

    /**
     * The stub ids are narrowed in stages: first the ids in the environment, then only those also
     * outside every scenario, then an in-memory filter by definition id and definition name. The
     * environment is required. Both definition filters are optional, and both apply when both are
     * given.
     */
    @GetMapping("/")
    @Operation(summary = "List stubs",
               description = "Lists the managed stubs in the specified domain and environment; optionally using the specified criteria.")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public Collection<StubResponseBody> readStubs(

            @Parameter(example = "5", description = "Filter by domain id (either this or domain-name is required)") @RequestParam(name = "domain", required = false) Long domainId,
            @Parameter(example = "mydomain", description = "Filter by domain name (either this or domain-id is required)") @RequestParam(name = "domainName", required = false) final String domainName,

            @Parameter(example = "test", description = "Filter by environment name") @RequestParam("environment") final String environmentName,

            @Parameter(example = "abc-123", description = "Filter by stub definition id") @RequestParam(name = "definitionId", required = false) final String stubDefinitionId,
            @Parameter(example = "mystub", description = "Filter by stub definition name") @RequestParam(name = "definitionName", required = false) final String stubDefinitionName
            ) {

        // The domain id wins: the name is looked up only when no id is given. When both are sent,
        // the name is ignored and never checked against the id.
        if (domainId == null) {
            if (domainName == null) {
                throw new BadRequestRestException("Must specify domain id or name");
            }

            // An unknown domain name becomes a 400 error rather than an empty list.
            Domain domain = domainService.findDomainByName(domainName);
            if (domain == null) {
                throw new BadRequestRestException("Unknown domain: " + domainName);
            }

            domainId = domain.id;
        }

        // The check uses the resolved numeric id, so a lookup by name is authorized the same way.
        // A denial raises ForbiddenException before any stub is read.
        if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(domainId))) {
			throw new ForbiddenException();
		}

        // Collect stubs for the specified domain and environment
        Set<String> stubIds = stubService.findStubsByEnvironment(domainId, environmentName);
        
        // Filter out stubs in scenarios
        Set<String> notInScenarios = stubService.findStubsNotInScenarios();
        
        // Only ids present in both sets are read; for example, {a,b,c} and {b,c,d} give {b,c}.
        Set<Stub> stubs = stubService.readStubs(Sets.intersection(stubIds, notInScenarios));

        // This cache fetches each artifact id from ProjectService once, even when several stubs
        // share versions. The same map is then handed to every StubResponseBody.
        Map<String, Project> projectsByArtifact = new HashMap<>();
        for (final Stub stub: stubs) {
            for (final Stub.StubVersion version: stub.availableVersions) {
                // The test is containsKey and not get, so a null project is cached too and its
                // artifact is not fetched again.
                if (! projectsByArtifact.containsKey(version.artifactId)) {
                    final Project project = projectService.getProjectByArtifactId(version.artifactId);
                    projectsByArtifact.put(version.artifactId, project);
                }
            }
        }

        final List<StubResponseBody> page = new ArrayList<StubResponseBody>();

        for (final Stub stub: stubs) {

            // The definition id must match exactly, case included.
            if (stubDefinitionId != null) {
                if (! stubDefinitionId.equals(stub.stubDefinitionId)) {
                    continue;
                }
            }

            // The name match ignores case but needs the stub's own artifact to resolve to a
            // project that holds the definition. When this filter is set, stubs whose project or
            // definition can't be found are dropped; without it they are kept.
            if (stubDefinitionName != null) {
                final Project project = projectsByArtifact.get(stub.artifactId);
                if (project == null) {
                    continue;
                }
                final StubDefinition definition = project.stubs.get(stub.stubDefinitionId);
                if (definition == null || ! stubDefinitionName.equalsIgnoreCase(definition.name)) {
                    continue;
                }
            }

            // Every matching stub is added; no limit or offset is applied.
            page.add(new StubResponseBody(stub, projectsByArtifact));
        }

        return page;
    }

    /**
     * The stub is loaded before the permission check, because its domain is known only after the
     * read.
     */
    @GetMapping("/{stubId}/")
    @Operation(summary = "Retrieve stub details",
               description = "Retrieves the details of the specified stub.")
    @ResponseBody
    public StubDetailResponseBody readStub(@PathVariable("stubId") final String stubId) {
    	User user = contextService.getCommandContext().getUser();
        // The identity comparison with DEFAULT_USER detects an unauthenticated context. When
        // security is disabled, that user goes on to the permission check.
        if(user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
        	throw new UnauthorizedException();
        }
        final Stub stub = stubService.readStub(stubId);
        // handleException below maps this code to a 404 with "Unknown stub".
        if (stub == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST, stubId);
        }

        if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(stub.domainId))) {
			throw new ForbiddenException();
		}
        
        // Unlike readStubs, nothing is skipped: each version's artifact is fetched, and a repeated
        // artifact id overwrites its own entry.
        final Map<String, Project> projectsByArtifact = new HashMap<>();

        for (final Stub.StubVersion version: stub.availableVersions) {
            final Project project = projectService.getProjectByArtifactId(version.artifactId);
            projectsByArtifact.put(version.artifactId, project);
        }

        return new StubDetailResponseBody(stub, projectsByArtifact, agentService);
    }

    /**
     * Applies to CommandRejectedException thrown by this controller's handlers. The message is
     * built from the exception's first parameter.
     */
    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final CommandRejectedException ex) {
        final ApiErrorResponseBody body;
        switch (ex.code) {
        case SCENARIO_ID_DOES_NOT_EXIST:
            // The first parameter is expected to hold the id; an empty params list would throw
            // here.
            final Object scenarioId = ex.params.get(0);
            body = new ApiErrorResponseBody("Unknown scenario: " + scenarioId);
            return ResponseEntity.status((HttpStatusCode) HttpStatus.BAD_REQUEST).body(body);

        case STUB_ID_DOES_NOT_EXIST:
            final Object stubId = ex.params.get(0);
            body = new ApiErrorResponseBody("Unknown stub: " + stubId);
            return ResponseEntity.status((HttpStatusCode) HttpStatus.NOT_FOUND).body(body);

        default:
            // Any other code is logged and answered with a 500 and an empty error body, so the
            // code is not exposed to the caller.
            logger.error("Caught {} exception but returning 500 as undeclared", ex.code);
            body = new ApiErrorResponseBody();
            return ResponseEntity.status((HttpStatusCode) HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
    }

}
