/*
 * Builds the JSON view of one stub, used by the REST listing and by the websocket notifications.
 * The constructor takes the stub and a map from artifact id to project. It picks the project for
 * the stub's own artifact and the definition inside it. It also gathers the stub's definition for
 * each available version, for the activity view. The getters read from stub, project and
 * definition, and the definition-based properties come out null when either project or definition
 * is missing. Nested classes render the referenced operations, the components and the definition.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubState;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The eight listed properties are written first; the others (scenarioId, error, external,
 * definition, activity) follow them.
 */
@JsonPropertyOrder({
    "id",
    "name",
    "state",
    "version",
    "domain",
    "environment",
    "components",
    "operations"
})
public class StubResponseBody {

    // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
    static final long RECENT_ACTIVITY_DURATION = TimeUnit.MINUTES.toMillis(60);

    private static final Logger logger = LoggerFactory.getLogger(StubResponseBody.class);

    // Maps each state to its wire string. ImmutableBiMap rejects duplicate values, so each string
    // maps back to exactly one state.
    public static final BiMap<StubState, String> states = ImmutableBiMap.<StubState, String>builder()
            .put(StubState.STOPPED,                "stopped")
            .put(StubState.WAITING,                "waiting")
            .put(StubState.STARTING,               "starting")
            .put(StubState.RUNNING,                "running")
            .put(StubState.RECONFIGURING,          "reconfiguring")
            .put(StubState.REPAIRING,              "repairing")
            .put(StubState.BROKEN,                 "broken")
            .put(StubState.STOPPING,               "stopping")
            .build();

    static {
        // Class initialization fails if any StubState constant lacks a string. A new state without
        // a mapping therefore fails at first use, instead of rendering as a null state.
        if (! states.keySet().containsAll(Arrays.asList(StubState.values()))) {
            throw new Error("Missing stub states");
        }
    }

    protected final Stub stub;
    protected final StubDefinition definition;
    protected final Project project;
    protected final Map<Version, StubDefinition> allDefinitions = new HashMap<>();

    public StubResponseBody(final Stub stub, final Map<String, Project> projectsByArtifact) {

        this.stub = stub;
        project = projectsByArtifact.get(stub.artifactId);
        // The definition is null when the project is absent or does not hold the stub's definition
        // id.
        definition = project != null? project.stubs.get(stub.stubDefinitionId): null;

        // Entries are keyed by the resolved project's version. Two versions whose projects carry
        // the same version collapse into one entry, and the later one wins.
        for (final Stub.StubVersion version: stub.availableVersions) {
            final Project project = projectsByArtifact.get(version.artifactId);
            if (project == null) {
                continue;
            }
            // Each version's project is searched with the stub's current definition id, so a
            // version that lacks it yields null.
            final StubDefinition stubDefinition = project.stubs.get(stub.stubDefinitionId);
            allDefinitions.put(project.artifact.version, stubDefinition);
        }
        // Removing null from the values view deletes whole entries, which leaves only versions
        // that actually hold the definition.
        allDefinitions.values().removeAll(Collections.<StubDefinition>singleton(null));
    }

    @JsonGetter("id")
    @JsonInclude(value= JsonInclude.Include.NON_EMPTY)
    public String getId() {
        return stub.id;
    }

    @JsonGetter("scenarioId")
    @JsonInclude(value=JsonInclude.Include.NON_NULL)
    public String getScenario() {
        // An absent scenario becomes null, which NON_NULL then drops from the output.
        return stub.scenarioId.orNull();
    }

    @JsonGetter("name")
    public String getName() {
        // The stub's own name comes first, then the definition's name, else null.
        return Optional.ofNullable(stub.name).orElse(definition != null? definition.name: null);
    }

    @JsonGetter("version")
    public String getVersion() {
        return stub.projectVersion.toDotSeparatedString();
    }

    @JsonGetter("domain")
    public Long getDomain() {
        return stub.domainId;
    }

    @JsonGetter("environment")
    public String getEnvironment() {
        return stub.environmentName;
    }

    @JsonGetter("state")
    public String getState() {
        // The static check above ensures every state has a string here.
        return states.get(stub.state);
    }

    @JsonGetter("error")
    public String getError() {
        return stub.error;
    }

    @JsonGetter("external")
    public boolean isExternallyStarted() {
        // Exposed under "external" straight from autoDeleteOnStop.
        return stub.autoDeleteOnStop;
    }

    @JsonGetter("definition")
    public ReferencedStubDefinition getDefinition() {
        if (project == null || definition == null) {
            return null;
        }
        return new ReferencedStubDefinition(project, definition);
    }

    @JsonGetter("operations")
    public List<ReferencedOperation> getOperations() {
        if (project == null || definition == null) {
            return null;
        }
        final List<ReferencedOperation> list = new ArrayList<ReferencedOperation>();
        // A missing operation is logged and skipped, so the list can be shorter than operationIds.
        for (final String operationId: definition.operationIds) {
            final Operation operation = project.operations.get(operationId);
            if (operation != null) {
                list.add(new ReferencedOperation(operation, getPath(operation)));
            } else {
                logger.warn("Failed to find operation with id: {}", operationId);
            }
        }
        return list;
    }

    // Builds a root-first path by prepending the operation name and then each ancestor component,
    // until a component or its parent id is not found. For example, operation "get" in "users",
    // whose parent is "api", gives [api, users, get].
    private List<String> getPath(Operation operation) {
        final List<String> path = new ArrayList<>();
        path.add(0, operation.name);
        Component component = project.components.get(operation.componentId);
        while (component != null) {
            path.add(0, component.name);
            component = project.components.get(component.parentId);
        }
        return path;
    }

    @JsonGetter("components")
    public List<ReferencedComponent> getComponents() {
        if (project == null || definition == null) {
            return null;
        }
        final List<ReferencedComponent> list = new ArrayList<ReferencedComponent>();
        // As with operations, a missing component is logged and left out.
        for (final String componentId: definition.componentIds) {
            final Component component = project.components.get(componentId);
            if (component != null) {
                list.add(new ReferencedComponent(component));
            } else {
                logger.warn("Failed to find component with id: {}", componentId);
            }
        }
        return list;
    }

    @JsonGetter("activity")
    public StubActivityResource getActivity() {
        // The activity view is built from the per-version definitions gathered in the constructor.
        return new StubActivityResource(stub, allDefinitions, false);
    }

    @JsonPropertyOrder({
        "id",
        "name",
        "path"
    })
    public static class ReferencedOperation {

        private final Operation operation;
        private final List<String> path;

        ReferencedOperation(final Operation operation, final List<String> path) {
            this.operation = operation;
            this.path = path;
        }

        @JsonGetter("id")
        public String getId() {
            return operation.id;
        }

        @JsonGetter("name")
        @JsonInclude(value= JsonInclude.Include.NON_EMPTY)
        public String getName() {
            return operation.name;
        }

        @JsonGetter("path")
        public List<String> getPath() {
            return path;
        }
    }

    @JsonPropertyOrder({
        "id",
        "name"
    })
    public static class ReferencedComponent {

        private final Component component;

        ReferencedComponent(final Component component) {
            this.component = component;
        }

        @JsonGetter("id")
        public String getId() {
            return component.id;
        }

        @JsonGetter("name")
        @JsonInclude(value= JsonInclude.Include.NON_EMPTY)
        public String getName() {
            return component.name;
        }
    }

    @JsonPropertyOrder({
        "id",
        "name"
    })
    public static class ReferencedStubDefinition {

        private final Project project;
        private final StubDefinition definition;

        ReferencedStubDefinition(final Project project, final StubDefinition definition) {
            this.project = project;
            this.definition = definition;
        }

        @JsonGetter("id")
        public String getId() {
            return definition.id;
        }

        @JsonGetter("name")
        @JsonInclude(value= JsonInclude.Include.NON_EMPTY)
        public String getName() {
            return definition.name;
        }

        @JsonGetter("type")
        public String getType() {
            // Any type other than DATABASE is reported as "api".
            switch (definition.type) {
            case DATABASE:
                return "database";
            default:
                return "api";
            }
        }

        @JsonGetter("artifact_id")
        public String getArtifactId() {
         	return project.artifact.artifactId;
        }

        @JsonGetter("lastUpdatedAt")
        public String getLastUpdatedAt() {
        	// lastUpdated.at is epoch millis, shown in the server's default zone. Since
        	// LocalDateTime has no zone, the text carries no offset. No time recorded gives null.
        	if (definition.lastUpdated.at == null) {
        		return null;
        	}
        	return DateTimeFormatter.ISO_DATE_TIME.format(
        			LocalDateTime.ofInstant(Instant.ofEpochMilli(definition.lastUpdated.at),
        					ZoneId.systemDefault()));
        }

        @JsonGetter("lastUpdatedBy")
        public String getLastUpdatedBy() {
            return definition.lastUpdated.by;
        }

        @JsonGetter("description")
        public String getDescription() {
        	return definition.description;
        }
        
        @JsonGetter("project_name")
        @JsonInclude(value= JsonInclude.Include.NON_EMPTY)
        public String getProjectName() {
            return project.name;
        }
        
    }

}
