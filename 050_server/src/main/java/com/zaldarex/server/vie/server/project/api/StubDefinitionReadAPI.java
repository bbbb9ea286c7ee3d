/*
 * Serves read-only XML views of stub definitions over HTTP GET: a summary of one definition, that
 * definition's configuration, and a filtered search across a domain. Each handler resolves the
 * domain by name, checks the API_QUERY_STUBS permission for that domain, and then looks up
 * projects through ProjectReadService. The two path-based handlers also require the project to
 * belong to that domain and environment before reading the definition from the project's stub map.
 * The search handler expands each matching definition into one Stub entry per surviving component
 * and operation pair. mapConfiguration turns a definition's stored configuration into the REST
 * Configuration shape and needs no controller state.
 */
package com.zaldarex.server.vie.server.project.api;

import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.rest.stubs.BehaviourInstance;
import com.zaldarex.server.vie.server.rest.stubs.Configuration;
import com.zaldarex.server.vie.server.rest.stubs.DisablePerformanceOptimisationsState;
import com.zaldarex.server.vie.server.rest.stubs.Level;
import com.zaldarex.server.vie.server.rest.stubs.ResponseTime;
import com.zaldarex.server.vie.server.rest.stubs.Stub;
import com.zaldarex.server.vie.server.rest.stubs.Stubs;
import com.zaldarex.server.vie.server.rest.stubs.WorkerThreadCount;
import com.zaldarex.server.vie.server.stub.StubConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriUtils;

import static com.zaldarex.server.container.server.domains.alt.Domain.comparableEnvironmentKey;
import static com.zaldarex.server.container.shared.datamodel.Permission.API_QUERY_STUBS;
import static com.zaldarex.server.vie.server.rest.stubs.Distribution.FIXED;
import static com.zaldarex.server.vie.server.rest.stubs.Distribution.GAUSSIAN;
import static com.zaldarex.server.vie.server.rest.stubs.Distribution.NO_DELAY;
import static com.zaldarex.server.vie.server.rest.stubs.Distribution.UNIFORM;
import static java.util.Collections.singleton;
import static org.springframework.http.MediaType.APPLICATION_XML_VALUE;

/**
 * The class-level mapping makes every handler below answer GET only and produce XML.
 */
@Controller
@RequestMapping(method = RequestMethod.GET,
        produces = APPLICATION_XML_VALUE)
public class StubDefinitionReadAPI {

    /**
     * Used only when a search result's href cannot be encoded.
     */
    private static final Logger logger = LoggerFactory.getLogger(StubDefinitionReadAPI.class);

    /**
     * Injected collaborators: domain lookup by name, project and stub lookup, and the permission
     * check.
     */
    private final DomainReadService domainService;
    private final ProjectReadService projectService;
    private final PermissionCheckService permissionCheckService;

    @Autowired
    public StubDefinitionReadAPI(DomainReadService domainService, ProjectReadService projectService, PermissionCheckService permissionCheckService) {
        this.domainService = domainService;
        this.projectService = projectService;
        this.permissionCheckService = permissionCheckService;
    }

    /**
     * Returns 412 when the domain, the project, the environment match or the definition fails, and
     * 401 when the permission check fails.
     */
    @RequestMapping("/stubs/{domain}/{environment}/{projectId}/{definitionId}/")
    public ResponseEntity<?> readStubDefinition(@PathVariable("domain") String domainName,
                                                @PathVariable("environment") String environmentName,
                                                @PathVariable("projectId") String artifactId,
                                                @PathVariable("definitionId") String stubDefinitionId) {
        Domain domain = domainService.findDomainByName(domainName);
        if (domain == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        // The permission check must come after the domain lookup because it is scoped to the
        // domain's id.
        if (!permissionCheckService.checkPermission(API_QUERY_STUBS, new DomainId(domain.id))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        Project project = projectService.findByArtifactId(artifactId);
        // A project that exists but belongs to another domain gets the same 412 as a missing one,
        // so an artifact id cannot reach outside the named domain.
        if (project == null || !project.domainId.equals(domain.id)) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        // Both sides go through comparableEnvironmentKey, so the path's environment only has to
        // match after that normalisation, not character for character.
        if (!comparableEnvironmentKey(project.environmentName).equals(comparableEnvironmentKey(environmentName))) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        // The project's stubs map is keyed by definition id, so an id from another project simply
        // misses here.
        StubDefinition definition = project.stubs.get(stubDefinitionId);
        if (definition == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        // The links are relative and the request path ends in a slash, so "configuration/"
        // resolves to the path served by readStubDefinitionConfiguration.
        Stub resource = new Stub("configuration/", "instances/", definition.operationIds);
        return ResponseEntity.ok(resource);
    }

    /**
     * Runs the same lookup chain as readStubDefinition, but a failed permission check here yields
     * 403 rather than 401.
     */
    @RequestMapping("/stubs/{domain}/{environment}/{projectId}/{definitionId}/configuration/")
    public ResponseEntity<?> readStubDefinitionConfiguration(@PathVariable("domain") String domainName,
            @PathVariable("environment") String environmentName,
            @PathVariable("projectId") String artifactId,
            @PathVariable("definitionId") String stubDefinitionId) {
        Domain domain = domainService.findDomainByName(domainName);
        if (domain == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        if (!permissionCheckService.checkPermission(API_QUERY_STUBS, new DomainId(domain.id))) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        Project project = projectService.findByArtifactId(artifactId);
        if (project == null || !project.domainId.equals(domain.id)) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        if (!comparableEnvironmentKey(project.environmentName).equals(comparableEnvironmentKey(environmentName))) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        StubDefinition definition = project.stubs.get(stubDefinitionId);
        if (definition == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        // The shared static mapper produces the body, so this endpoint and any other caller of
        // mapConfiguration return the same shape.
        Configuration configuration = mapConfiguration(definition);
        return ResponseEntity.ok(configuration);
    }

    /**
     * Only domain is required; each other parameter narrows the result only when it is supplied.
     */
    @RequestMapping("/stubs/")
    public ResponseEntity<?> findStubDefinitions(
            @RequestParam("domain") String domainName,
            @RequestParam(name = "env", required = false) String environmentName,
            @RequestParam(name = "comp", required = false) String componentName,
            @RequestParam(name = "op", required = false) String operationName,
            @RequestParam(name = "stub", required = false) String stubName,
            @RequestParam(name = "version", required = false) String version,
            @RequestParam(name = "id", required = false) String stubDefinitionId,
            @RequestParam(name = "operationId", required = false) String operationId
    ) {
        Domain domain = domainService.findDomainByName(domainName);
        if (domain == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
        if (!permissionCheckService.checkPermission(API_QUERY_STUBS, new DomainId(domain.id))) {
            // Unlike the other handlers, this refusal carries a localised plain-text body instead
            // of an empty one.
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).
                    contentType(MediaType.TEXT_PLAIN).body(NLSResources.getInstance().get("unauthorized"));
        }
        // An unknown environment is rejected with 412 rather than yielding an empty list; the map
        // lookup uses the same normalised key that the path handlers compare.
        if (environmentName != null && !domain.environments.containsKey(comparableEnvironmentKey(environmentName))) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }

        // Every parameter is passed to the filter as given, including nulls, so the filter decides
        // how an absent criterion behaves.
        ProjectReadService.StubDefinitionFilter.Builder filter =
                ProjectReadService.StubDefinitionFilter.builder();
        filter.domainId(domain.id);
        filter.environmentName(environmentName);
        filter.version(Version.from(version));
        filter.definitionId(stubDefinitionId);
        filter.definitionName(stubName);
        filter.componentName(componentName);
        filter.operationId(operationId);
        filter.operationName(operationName);

        // The project service does the coarse match. Component and operation criteria are checked
        // again below for each pair because one definition can span several components.
        Set<StubDefinition> stubs = projectService.findStubs(filter.build());
        Stubs resource = new Stubs();
        for (StubDefinition stub : stubs) {
            String matchingEnvironmentName = stub.environmentName;
            String matchingArtifactId = stub.artifactId;
            // Builds "domain/environment/artifactId/definitionId/" with each segment
            // percent-encoded, for example a domain named "A B" gives "A%20B/". Relative to
            // /stubs/, this is the readStubDefinition path.
            StringBuilder href = new StringBuilder();
            try {
                href.append(UriUtils.encodePathSegment(domain.name, "utf-8")).append('/');
                href.append(UriUtils.encodePathSegment(matchingEnvironmentName, "utf-8")).append('/');
                href.append(UriUtils.encodePathSegment(matchingArtifactId, "utf-8")).append('/');
                href.append(UriUtils.encodePathSegment(stub.id, "utf-8")).append('/');
            } catch (Exception ex) {
                logger.warn("Could not encode URI for stub definition");
                // On an encoding failure the href is cleared, so the definition is still listed,
                // with an empty link.
                href.setLength(0);
            }
            // A component id that no longer resolves is skipped silently, and the component name
            // filter ignores case.
            for (String componentId : stub.componentIds) {
                Component component = projectService.findComponent(stub.artifactId, componentId).orNull();
                if (component == null || componentName != null && !componentName.equalsIgnoreCase(component.name)) {
                    continue;
                }

                Set<String> candidates;
                if (operationId != null) {
                    // With an operationId the candidates hold at most that one id, and only when
                    // both the definition and the component contain it.
                    candidates = Sets.intersection(singleton(operationId), Sets.intersection(stub.operationIds, component.operations.keySet()));
                } else {
                    candidates = Sets.intersection(stub.operationIds, component.operations.keySet());
                }
                // Example: definition operations {a, b} and component operations {b, c} leave only
                // b, so one Stub is added for that pair. A definition covering two components can
                // therefore appear more than once.
                for (String candidate : candidates) {
                    Operation operation = component.operations.get(candidate);
                    // The operation name filter ignores case, like the component filter above.
                    if (operationName != null && !operationName.equalsIgnoreCase(operation.name)) {
                        continue;
                    }
                    // if we've got this far, it's a valid Stub
                    resource.addStub(new Stub(
                            stub.id,
                            stub.name,
                            component.name,
                            operation.name,
                            stub.version.toDotSeparatedString(),
                            href.toString()));
                }
            }
        }
        return ResponseEntity.ok(resource);
    }

    /**
     * Public and static, it reads only the definition's configuration and returns a new
     * Configuration each time.
     */
    public static Configuration mapConfiguration(StubDefinition definition) {
        Map<String, String> inputs = new HashMap<>();
        // If two inputs share a name, the later one overwrites the earlier in the map.
        for (StubConfiguration.Input input : definition.configuration.inputs) {
            inputs.put(input.name, input.value);
        }
        // Behaviour instances are never filled, so every Configuration returned here carries an
        // empty list.
        List<BehaviourInstance> behaviourConfig = new ArrayList<>();
        Level logLevel;
        // Only DEBUG and NORMAL map across by name; any other stored level becomes Level.NONE.
        switch (definition.configuration.logLevel) {
            case DEBUG:
                logLevel = Level.DEBUG;
                break;
            case NORMAL:
                logLevel = Level.NORMAL;
                break;
            default:
                logLevel = Level.NONE;
                break;
        }

        // A definition without a response time distribution leaves this null, and it is passed to
        // Configuration as null.
        ResponseTime responseTime = null;
        if (definition.configuration.responseTimeDistribution.isPresent()) {
            StubInstance.ResponseTimeDistribution distribution = definition.configuration.responseTimeDistribution.get();
            Integer value = distribution.value;
            Integer min = distribution.min;
            Integer max = distribution.max;
            switch (distribution.distributionType) {
                case FIXED:
                    // FIXED uses the single value as both bounds, for example value 200 gives
                    // (FIXED, 200, 200), and min and max are ignored.
                    responseTime = new ResponseTime(FIXED, value, value);
                    break;
                case GAUSSIAN:
                    // GAUSSIAN and UNIFORM pass min and max through and ignore value.
                    responseTime = new ResponseTime(GAUSSIAN, min, max);
                    break;
                case UNIFORM:
                    responseTime = new ResponseTime(UNIFORM, min, max);
                    break;
                default:
                    // Any other distribution type becomes NO_DELAY with both bounds at 0.
                    responseTime = new ResponseTime(NO_DELAY, 0, 0);
                    break;
            }
        }
        DisablePerformanceOptimisationsState disableOptimisations = null;
        if (definition.configuration.disablePerformanceOptimisations.isPresent()) {
            // Present only when the stored optional is set; otherwise null reaches Configuration.
            disableOptimisations = new DisablePerformanceOptimisationsState(definition.configuration.disablePerformanceOptimisations.get());
        }
        WorkerThreadCount workerThreadCount = null;
        if (definition.configuration.workerThreadCount.isPresent()) {
            // The stored count is carried as its string form.
            workerThreadCount = new WorkerThreadCount(definition.configuration.workerThreadCount.get().toString());
        }
        return new Configuration(inputs, behaviourConfig, logLevel, responseTime, disableOptimisations, workerThreadCount);
    }
}
