/*
 * Serves read-only XML views of stub instances over HTTP GET. Both endpoints resolve the path in
 * the same order: domain by name, permission on that domain, project by artifact id within that
 * domain, then stub definition within the project. Each stops at the first failed step with that
 * step's status. Stub states are reported as job-state strings through the shared stateMappings
 * table, which the write controller also uses when it answers a start request.
 */
package com.zaldarex.server.vie.server.stub.request.api;

import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.rest.stubs.Instance;
import com.zaldarex.server.vie.server.rest.stubs.Instances;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.server.vie.server.stub.StubState;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(
    method = RequestMethod.GET,
    produces = MediaType.APPLICATION_XML_VALUE
)
public class StubRequestReadAPI {

    /**
     * Translates internal stub states into the job-state strings clients see. Several transient
     * states collapse into one, so WAITING, STARTING, REPAIRING and RECONFIGURING all read as
     * DEPLOYING. A state with no entry comes out as null in the response.
     */
    public static final Map<StubState, String> stateMappings;

    static {
        // The EnumMap is filled locally and then exposed only through a read-only wrapper, so
        // callers of the public table cannot add or change mappings.
        final Map<StubState, String> map = new EnumMap<>(StubState.class);

        // Map to job states
        map.put(StubState.WAITING, "DEPLOYING");
        map.put(StubState.STARTING, "DEPLOYING");
        map.put(StubState.RUNNING, "RUNNING");
        map.put(StubState.REPAIRING, "DEPLOYING");
        map.put(StubState.RECONFIGURING, "DEPLOYING");
        map.put(StubState.STOPPING, "STOPPING");
        map.put(StubState.STOPPED, "STOPPED");
        map.put(StubState.BROKEN, "ERROR");

        stateMappings = Collections.unmodifiableMap(map);
    }

    private final DomainReadService domainService;
    private final ProjectReadService projectService;
    private final StubReadService stubService;
    private final PermissionCheckService permissionCheckService;

    @Autowired
    public StubRequestReadAPI(
        final DomainReadService domainService,
        final ProjectReadService projectService,
        final StubReadService stubService,
        final PermissionCheckService permissionCheckService
    ) {
        this.domainService = domainService;
        this.projectService = projectService;
        this.stubService = stubService;
        this.permissionCheckService = permissionCheckService;
    }

    /**
     * Lists instances of one stub definition; the environment path segment is matched by the route
     * but not read. Status order: 404 for an unknown domain, 403 without API_QUERY_STUBS on it,
     * 404 for an unknown project or one owned by another domain, and 412 when the definition is
     * not in the project.
     */
    @RequestMapping("/stubs/{domain}/{environment}/{projectId}/{definitionId}/instances/")
    public ResponseEntity<?> readStubInstances(
        @PathVariable("domain") final String domainName,
        @PathVariable("projectId") final String artifactId,
        @PathVariable("definitionId") final String stubDefinitionId
    ) {
        final Domain domain = domainService.findDomainByName(domainName);
        if (domain == null)
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        if (!permissionCheckService.checkPermission(
            Permission.API_QUERY_STUBS, new DomainId(domain.id))
        )
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();

        // Is this project known?
        final Project project = projectService.findByArtifactId(artifactId);
        // A project in another domain is reported as not found, the same as a missing one, so the
        // permission checked above only reaches this domain's projects.
        if (project == null || !project.domainId.equals(domain.id))
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

        // Does the specified stub definition exist within this project?
        final StubDefinition definition = project.stubs.get(stubDefinitionId);
        if (definition == null)
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // Stub ids for the definition are copied into a set, which drops duplicates, before the
        // stubs are loaded in one batch call.
        Set<String> stubIds = new HashSet<>(stubService.findStubsByDefinition(stubDefinitionId));
        final Set<Stub> stubs = stubService.readStubs(stubIds);
        final Instances instances = new Instances();

        // The stub lookup above is keyed only by definition id, so each stub is also matched
        // against the requested artifact id here. Stopped stubs are skipped, so STOPPED never
        // appears in this list.
        for (Stub stub : stubs) {
            // Exclude stopped instances and those which don't match the
            // artifact id.
            if (stub.state == StubState.STOPPED) continue;
            if (!stub.artifactId.equals(artifactId)) continue;
            // The stub id fills both the first and third arguments and the fourth is null, whereas
            // startStub passes a relative path and an agent id in those places. For example, a
            // REPAIRING stub is listed with state DEPLOYING.
            final Instance instance = new Instance(
                stub.id,
                stateMappings.get(stub.state),
                stub.id, null
            );
            instances.addInstance(instance);
        }
        return ResponseEntity.ok(instances);
    }

    /**
     * Reads one instance after the same domain, permission, project and definition checks as the
     * list endpoint.
     */
    @RequestMapping("/stubs/{domain}/{environment}/{projectId}/{definitionId}/instances/{instanceId}")
    public ResponseEntity<?> readStubInstance(
        @PathVariable("domain") final String domainName,
        @PathVariable("projectId") final String artifactId,
        @PathVariable("definitionId") final String stubDefinitionId,
        @PathVariable("instanceId") final String stubInstanceId
    ) {
        final Domain domain = domainService.findDomainByName(domainName);
        if (domain == null)
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        if (!permissionCheckService.checkPermission(
            Permission.API_QUERY_STUBS, new DomainId(domain.id))
        )
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();

        // Is this project known?
        final Project project = projectService.findByArtifactId(artifactId);
        if (project == null || !project.domainId.equals(domain.id))
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

        // Does the specified stub definition exist within this project?
        final StubDefinition definition = project.stubs.get(stubDefinitionId);
        if (definition == null)
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        final Stub stubInstance = stubService.readStub(stubInstanceId);
        // A missing stub, or one whose artifact id differs from the path, gives 412 rather than
        // 404. Comparing from the path side means a stub with a null artifact id simply fails the
        // check instead of throwing.
        if (stubInstance == null || !artifactId.equals(stubInstance.artifactId))
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // Unlike the list endpoint, a STOPPED stub is still returned here, mapped to the string
        // STOPPED.
        final Instance instance = new Instance(
            stubInstance.id,
            stateMappings.get(stubInstance.state),
            stubInstance.id, null
        );

        return ResponseEntity.ok(instance);
    }
}
