/*
 * Serves read-only XML views of stub definitions under /stubs/: one definition's link resource,
 * its configuration, and a filtered search across projects. Each handler resolves the domain by
 * name through DomainReadService, then checks API_QUERY_STUBS for that domain through
 * PermissionCheckService, and only then queries ProjectReadService. Unknown domains, projects,
 * environments or definitions answer 412 with an empty body. The static mapConfiguration converts
 * a definition's stored configuration into the REST Configuration shape that the configuration
 * endpoint returns.
 */
package com.zaldarex.server.vie.server.project.api;

import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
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
import com.zaldarex.server.vie.server.rest.stubs.Distribution;
import com.zaldarex.server.vie.server.rest.stubs.Level;
import com.zaldarex.server.vie.server.rest.stubs.ResponseTime;
import com.zaldarex.server.vie.server.rest.stubs.Stub;
import com.zaldarex.server.vie.server.rest.stubs.Stubs;
import com.zaldarex.server.vie.server.rest.stubs.WorkerThreadCount;
import com.zaldarex.server.vie.server.stub.StubConfiguration;

import java.util.ArrayList;
import java.util.Collections;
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

/**
 * The class-level mapping makes every handler here answer GET only and produce application/xml, so
 * the method-level mappings give just the path.
 */
@Controller
@RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_XML_VALUE)
public class StubDefinitionReadAPI {
    private static final Logger logger = LoggerFactory.getLogger(StubDefinitionReadAPI.class);
    /**
     * These services are set once in the constructor and never reassigned; the controller holds no
     * per-request state.
     */
    private final DomainReadService domainService;
    private final ProjectReadService projectService;
    private final PermissionCheckService permissionCheckService;

    @Autowired
    public StubDefinitionReadAPI(final DomainReadService domainService, final ProjectReadService projectService,
                                 final PermissionCheckService permissionCheckService) {
        this.domainService = domainService;
        this.projectService = projectService;
        this.permissionCheckService = permissionCheckService;
    }

    /**
     * Returns a Stub whose two links are relative ("configuration/", "instances/"), so they
     * resolve under this URL's trailing slash, plus the definition's operation ids. The checks run
     * in this order: the domain exists (412), the caller may query stubs in it (401), the project
     * exists and belongs to that domain, the environment matches, and the definition exists (each
     * 412).
     */
    @RequestMapping(path = "/stubs/{domain}/{environment}/{projectId}/{definitionId}/")
    public ResponseEntity<?> readStubDefinition(@PathVariable("domain") final String domainName,
                                                @PathVariable("environment") final String environmentName,
                                                @PathVariable("projectId") final String artifactId,
                                                @PathVariable("definitionId") final String stubDefinitionId
    ) {
        final Domain domain = domainService.findDomainByName(domainName);

        if (domain == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }

        // The permission check needs the domain id, so it can only run after the lookup; a denied
        // caller here gets 401 with no body.
        if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(domain.id))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }

        // The artifact id is looked up without a domain, so the domain comparison that follows is
        // what stops a project of another domain being served under this domain's URL.
        final Project project = projectService.findByArtifactId(artifactId);

        if (project != null && project.domainId.equals(domain.id)) {
            // Both names are reduced with Domain.comparableEnvironmentKey, and only those keys
            // must be equal, not the raw strings.
            if (!Domain.comparableEnvironmentKey(project.environmentName).equals(Domain.comparableEnvironmentKey(environmentName))) {
                // mismatched environment - this endpoint should not be called for a stub of an unrelated environment
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
            }

            // project.stubs is keyed by definition id; an absent key gives null and so 412.
            final StubDefinition definition = project.stubs.get(stubDefinitionId);

            if (definition == null) {
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
            }

            final Stub resource = new Stub("configuration/", "instances/", definition.operationIds);

            return ResponseEntity.ok(resource);
        } else {
            // project does not exist in this domain
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
    }

    /**
     * Follows the same lookup chain as readStubDefinition, but a permission failure answers 403
     * rather than 401. The definition found is converted with mapConfiguration.
     */
    @RequestMapping(path = "/stubs/{domain}/{environment}/{projectId}/{definitionId}/configuration/")
    public ResponseEntity<?> readStubDefinitionConfiguration(@PathVariable("domain") final String domainName,
                                                             @PathVariable("environment") final String environmentName,
                                                             @PathVariable("projectId") final String artifactId,
                                                             @PathVariable("definitionId") final String stubDefinitionId
    ) {
        final Domain domain = domainService.findDomainByName(domainName);

        if (domain == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }

        if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(domain.id))) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        final Project project = projectService.findByArtifactId(artifactId);

        if (project != null && project.domainId.equals(domain.id)) {
            if (!Domain.comparableEnvironmentKey(project.environmentName).equals(Domain.comparableEnvironmentKey(environmentName))) {
                // mismatched environment - this endpoint should not be called for a stub of an unrelated environment
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
            }

            final StubDefinition definition = project.stubs.get(stubDefinitionId);

            if (definition == null) {
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
            }

            final Configuration configuration = mapConfiguration(definition);

            return ResponseEntity.ok(configuration);
        } else {
            // project does not exist in this domain
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }
    }

    /**
     * Only domain is required; each other parameter narrows the search when given. The service
     * applies the filter, and then each matching definition is expanded into one Stub entry per
     * component and operation pair that passes the checks below, so one definition can yield
     * several entries or none.
     */
    @RequestMapping(path = "/stubs/")
    public ResponseEntity<?> findStubDefinitions(@RequestParam("domain") final String domainName,
                                                 @RequestParam(value = "env", required = false) final String environmentName,
                                                 @RequestParam(value = "comp", required = false) final String componentName,
                                                 @RequestParam(value = "op", required = false) final String operationName,
                                                 @RequestParam(value = "stub", required = false) final String stubName,
                                                 @RequestParam(value = "version", required = false) final String version,
                                                 @RequestParam(value = "id", required = false) final String stubDefinitionId,
                                                 @RequestParam(value = "operationId", required = false) final String operationId) {
        final Domain domain = domainService.findDomainByName(domainName);

        if (domain == null) {
            // bad domain name
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }

        // Unlike the path-based endpoints, a denied caller here gets 401 with a plain-text
        // localised message looked up under the "unauthorized" key.
        if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(domain.id))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED)
                    .contentType(MediaType.TEXT_PLAIN)
                    .body(NLSResources.getInstance().get("unauthorized"));
        }

        // The environment is checked only when given; a name with no matching key in
        // domain.environments fails with 412 before any project search.
        if (environmentName != null && !domain.environments.containsKey(Domain.comparableEnvironmentKey(environmentName))) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }

        // Every request parameter is copied into the filter as received, including nulls for
        // omitted ones; how a null is treated is left to the filter.
        final ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder();

        filter.domainId(domain.id);
        filter.environmentName(environmentName);
        filter.version(Version.from(version));
        filter.definitionId(stubDefinitionId);
        filter.definitionName(stubName);
        filter.componentName(componentName);
        filter.operationId(operationId);
        filter.operationName(operationName);

        final Set<StubDefinition> stubs = projectService.findStubs(filter.build());
        final Stubs resource = new Stubs();

        for (final StubDefinition stub : stubs) {
            final String matchingEnvironmentName = stub.environmentName;
            final String matchingArtifactId = stub.artifactId;
            // The href is built once per definition as domain/environment/artifact/definition/,
            // each segment percent-encoded as UTF-8. For example, "dev", "qa", "my app", "s1"
            // gives "dev/qa/my%20app/s1/", relative to /stubs/, which matches readStubDefinition's
            // path.
            final StringBuilder href = new StringBuilder();

            //noinspection OverlyBroadCatchBlock
            try {
                href.append(UriUtils.encodePathSegment(domain.name, "utf-8")).append('/');
                href.append(UriUtils.encodePathSegment(matchingEnvironmentName, "utf-8")).append('/');
                href.append(UriUtils.encodePathSegment(matchingArtifactId, "utf-8")).append('/');
                href.append(UriUtils.encodePathSegment(stub.id, "utf-8")).append('/');
            } catch (Exception ex) {
                logger.warn("Could not encode URI for stub definition");
                // On any encoding failure the partly built link is cleared, so the entries are
                // still returned with an empty href.
                href.setLength(0);
            }

            for (final String componentId : stub.componentIds) {
                // orNull turns an absent component into null, and such component ids are skipped
                // without notice.
                final Component component = projectService.findComponent(stub.artifactId, componentId).orNull();

                if (component == null) {
                    continue;
                }

                // The component name is checked again here, ignoring case, so that of a
                // definition's several components only the one named componentName produces
                // entries.
                if (componentName != null && !componentName.equalsIgnoreCase(component.name)) {
                    continue;
                }

                final Set<String> candidates;

                // Candidates are operations that are both listed on the definition and owned by
                // this component. For example, definition {o1,o2} and component {o2,o3} give {o2};
                // with operationId o3 the extra intersection leaves the set empty.
                if (operationId != null) {
                    candidates = Sets.intersection(Collections.singleton(operationId), Sets.intersection(stub.operationIds, component.operations.keySet()));
                } else {
                    candidates = Sets.intersection(stub.operationIds, component.operations.keySet());
                }

                for (final String candidate : candidates) {
                    // The key is always present, since every candidate came from
                    // component.operations.keySet().
                    final Operation operation = component.operations.get(candidate);

                    if (operationName != null && !operationName.equalsIgnoreCase(operation.name)) {
                        continue;
                    }

                    // The version is rendered dot-separated, and every entry from the same
                    // definition shares its href.
                    resource.addStub(new Stub(stub.id, stub.name, component.name, operation.name, stub.version.toDotSeparatedString(), href.toString()));
                }
            }
        }

        return ResponseEntity.ok(resource);
    }

    /**
     * Inputs become a name-to-value map, where a later duplicate name overwrites an earlier one.
     * The log level maps DEBUG and NORMAL directly and any other value to NONE. Response time, the
     * optimisation flag and the worker thread count stay null when their optional is absent.
     */
    public static Configuration mapConfiguration(final StubDefinition definition) {
        final Map<String, String> inputs = new HashMap<>();

        for (final StubConfiguration.Input input : definition.configuration.inputs) {
            inputs.put(input.name, input.value);
        }

        final List<BehaviourInstance> behaviourConfig = new ArrayList<>();
        final Level logLevel;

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

        ResponseTime responseTime = null;

        if (definition.configuration.responseTimeDistribution.isPresent()) {
            final StubInstance.ResponseTimeDistribution distribution = definition.configuration.responseTimeDistribution.get();
            final Integer value = distribution.value;
            final Integer min = distribution.min;
            final Integer max = distribution.max;

            // FIXED carries its single value as both bounds, so value 200 gives (FIXED, 200, 200).
            // UNIFORM and GAUSSIAN pass min and max as stored, and any other type becomes NO_DELAY
            // with 0 and 0.
            switch (distribution.distributionType) {
                case FIXED:
                    responseTime = new ResponseTime(Distribution.FIXED, value, value);
                    break;
                case UNIFORM:
                    responseTime = new ResponseTime(Distribution.UNIFORM, min, max);
                    break;
                case GAUSSIAN:
                    responseTime = new ResponseTime(Distribution.GAUSSIAN, min, max);
                    break;
                default:
                    responseTime = new ResponseTime(Distribution.NO_DELAY, 0, 0);
                    break;
            }
        }

        DisablePerformanceOptimisationsState disableOptimisations = null;

        if (definition.configuration.disablePerformanceOptimisations.isPresent()) {
            disableOptimisations = new DisablePerformanceOptimisationsState(definition.configuration.disablePerformanceOptimisations.get());
        }

        WorkerThreadCount workerThreadCount = null;

        if (definition.configuration.workerThreadCount.isPresent()) {
            // The count is sent as its string form, so 4 becomes "4".
            workerThreadCount = new WorkerThreadCount(definition.configuration.workerThreadCount.get().toString());
        }

        return new Configuration(inputs, behaviourConfig, logLevel, responseTime, disableOptimisations, workerThreadCount);
    }
}
