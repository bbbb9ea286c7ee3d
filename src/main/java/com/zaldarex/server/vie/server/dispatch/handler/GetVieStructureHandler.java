/*
 * Describes the structure of one environment for a dispatch action: its components with their
 * operations and database operations, plus standalone database-root operations, each flagged by
 * whether stub definitions exist. execute checks that the domain and environment exist, then walks
 * every project in the environment. Components are merged by id, and operations by name within a
 * component, so a component found in several projects becomes one entry whose flags are OR-ed
 * across projects. After the walk, operation and database lists are attached to their components,
 * components with neither definitions nor operations are dropped, and the rest are sorted by name
 * ignoring case. Each hasStubs call runs one stub-definition query.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.shared.action.GetVieStructureAction;
import com.zaldarex.server.vie.shared.action.GetVieStructureResult;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetVieStructureHandler extends BaseHandler<GetVieStructureAction, GetVieStructureResult> {

    /**
     * Both comparators are stateless, so one shared static instance of each serves every request.
     */
    private static final Comparator<? super WireComponent> componentComparator = new WireComponentComparator();
    private static final Comparator<? super WireOperation> operationComparator = new WireOperationComparator();
    private final DomainService domainService;
    private final ProjectReadService projectService;

    public GetVieStructureHandler(final DomainService domainService, final ProjectReadService projectService) {
        this.domainService = domainService;
        this.projectService = projectService;
    }

    @Override
    public GetVieStructureResult execute(final GetVieStructureAction action, final ExecutionContext context)
            throws DispatchException {
        String domainName = action.getDomainName();
        Domain domain = domainService.getDomain(domainName);
        // An unknown domain or environment name fails with a localized ServerSideException naming
        // the missing item, instead of returning an empty structure.
        if (domain == null) {
            throw new ServerSideException(NLSResources.getInstance().get("getVieStructureHandler_domainNotExist", domainName));
        }

        String environmentName = action.getEnvironmentName();
        Environment environment = domainService.getEnvironment(domain, environmentName);
        if (environment == null) {
            throw new ServerSideException(
                    NLSResources.getInstance().get("getVieStructureHandler_environmentNotExist", environmentName));
        }

        Map<String, WireComponent> seenComponents = new HashMap<>();
        List<WireDatabase> seenDbComponents = new ArrayList<>();
        // componentId, <operation name, WireOperation>
        Map<String, Map<String, WireOperation>> seenOperations = new HashMap<>();
        // componentId, <operation name, WireDatabase>
        Map<String, Map<String, WireDatabase>> seenDatabases = new HashMap<>();
        for (Project project : projectService.getProjectsInEnvironment(domain.getId(), environmentName)) {
            for (Component component : project.components.values()) {
                // Database-root components are not merged: each of their operations becomes a
                // standalone database entry with no parent component. The list is never
                // de-duplicated, so the same operation found in two projects appears twice.
                if (component.databaseRoot) {
                    for (Operation operation : component.operations.values()) {
                        seenDbComponents.add(new WireDatabase(operation.name, hasStubs(project, null, operation)));
                    }
                    continue;
                }
                WireComponent comp = seenComponents.get(component.id);
                if (comp == null) {
                    comp = new WireComponent(component.name, new ArrayList<>(), new ArrayList<>(), false);
                    seenComponents.put(component.id, comp);
                    seenOperations.put(component.id, new HashMap<>());
                    seenDatabases.put(component.id, new HashMap<>());
                }
                //Populate flag
                comp.hasStubDefinitions(comp.hasStubDefinitions() || hasStubs(project, component, null));
                Map<String, WireOperation> operations = seenOperations.get(component.id);
                Map<String, WireDatabase> databases = seenDatabases.get(component.id);
                for (Operation operation : component.operations.values()) {
                    // Database operations go to the component's database map and all others to its
                    // operation map. Both maps are keyed by operation name, not id, so same-named
                    // operations from different projects merge and their flags are OR-ed.
                    if (operation.isDatabase) {
                        WireDatabase seenOperation = databases.get(operation.name);
                        if (seenOperation == null) {
                            seenOperation = new WireDatabase(comp, operation.name, false);
                            databases.put(operation.name, seenOperation);
                        }
                        seenOperation.hasStubDefinitions(
                                seenOperation.hasStubDefinitions() || hasStubs(project, null, operation));
                    } else {
                        WireOperation seenOperation = operations.get(operation.name);
                        if (seenOperation == null) {
                            seenOperation = new WireOperation(comp, operation.name, false);
                            operations.put(operation.name, seenOperation);
                        }
                        seenOperation.hasStubDefinitions(seenOperation.hasStubDefinitions() || hasStubs(project, null, operation));
                    }
                }
            }

        }
        // Put these operations into the components
        seenComponents.entrySet().forEach(entry -> {
            WireComponent wireComponent = entry.getValue();
            String componentId = entry.getKey();
            // Operations are sorted by name, but databases are appended in HashMap iteration order
            // without sorting.
            wireComponent.getOperations().addAll(seenOperations.get(componentId).values());
            wireComponent.getOperations().sort(operationComparator);
            wireComponent.getDatabases().addAll(seenDatabases.get(componentId).values());
        });
        // A component without definitions of its own is kept if it has operations. A component
        // whose only children are database operations, and which has no definitions, is dropped
        // along with those databases.
        seenComponents.entrySet().removeIf(entry -> {
            WireComponent wireComponent = entry.getValue();
            return !wireComponent.hasStubDefinitions() && wireComponent.getOperations().isEmpty();
        });

        List<WireComponent> wireComponents = new ArrayList<>(seenComponents.values());
        wireComponents.sort(componentComparator);

        // Details are read through the domain service using the resolved domain id and the
        // requested environment name.
        EnvironmentId environmentId = new EnvironmentId(domain.getId(), environmentName);

        EnvironmentDetails environmentDetails = domainService.getEnvironmentDetails(environmentId);
        DomainDetails domainDetails = domainService.getDomainDetails(new DomainId(domain.getId()));

        return new GetVieStructureResult(wireComponents,
                seenDbComponents,
                domainDetails, environmentDetails);
    }

    /**
     * Returns whether the project has stub definitions matching the given component and/or operation.
     */
    private boolean hasStubs(Project project, Component component, Operation operation) {
        // The filter always uses the project's artifact id. Component and operation narrow it only
        // when non-null, and every caller here passes exactly one of them.
        ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder()
                .artifactId(project.artifact.artifactId);
        if (component != null) {
            filter.componentId(component.id);
        }
        if (operation != null) {
            filter.operationId(operation.id);
        }
        return !projectService.findStubs(filter.build()).isEmpty();
    }

    /**
     * Sort WireComponents by name
     */
    private static class WireComponentComparator implements Comparator<WireComponent> {

        @Override
        public int compare(WireComponent o1, WireComponent o2) {
            // Case-insensitive, so "alpha" sorts before "Beta", and names that differ only by case
            // compare as equal.
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
        }
    }

    /**
     * Sort WireOperations by name
     */
    private static class WireOperationComparator implements Comparator<WireOperation> {

        @Override
        public int compare(WireOperation o1, WireOperation o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
        }
    }
}
