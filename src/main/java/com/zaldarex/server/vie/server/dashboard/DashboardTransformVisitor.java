/*
 * Converts a deployment ProjectMetadata tree into entries on a shared Dashboard, and merges
 * components, operations and stub definitions with equal ones already there. Each entity touched
 * gets a project link for the project being processed. caseProjectMetadata is the entry point: it
 * builds the version string, ensures a Project exists, visits every component, then links stubs
 * that name several operations. Traversal state (current component, stubbable and operation id)
 * lives in fields that each case method sets before visiting children, so nested stubs and
 * operations attach to the right parent. caseOperation fills operationMap so the final pass can
 * find operations in any component.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.ComponentType;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.OperationType;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectEntity;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.util.DeploymentSwitch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.util.EcoreUtil;

public class DashboardTransformVisitor extends DeploymentSwitch<Dashboard> {

    private static final Logger logger = Logger.getLogger(DashboardTransformVisitor.class.getName());

    private static final Vie1Factory FACTORY = Vie1Factory.eINSTANCE;
    /**
     * The shared dashboard being filled in; every case method returns this same instance.
     */
    private final Dashboard dashboard;
    /**
     * "major.minor" string set by caseProjectMetadata and copied onto each StubDefinition created
     * afterwards.
     */
    private String version;
    /**
     * Service component that receives visited operations; null outside any service component,
     * which sends databases to the virtual component and makes caseOperation throw.
     */
    private Component currentComponent;


    /**
     * Holder named "Databases" for database operations found outside a service component; on first
     * use it is swapped for an equal component already on the dashboard, if there is one.
     */
    private Component virtualDbComponent;
    /**
     * Component or operation that a visited stub is linked to.
     */
    private Stubbable currentStubbable;
    /**
     * Uuid of the operation whose stubs are being visited, so a stub does not queue a link back to
     * its own parent operation.
     */
    private String currentOperationId;
    private final String uniqueProjectId;
    /**
     * Ensures the dashboard search and add for the virtual component happen at most once per
     * visitor.
     */
    private boolean virtualDbComponentAdded;
    private Project project;



    /**
     * Stubs paired with the ids of further operations they name; linking waits until all
     * components are visited because those operations may not exist yet.
     */
    private final List<Pair<StubDefinition, Set<String>>> multiOpStubs;
    /**
     * Operation uuid mapped to (component name, operation name); lookups go by names because
     * merging may replace the created operation with an existing equal one.
     */
    private final Map<String, Pair<String, String>> operationMap;

    public DashboardTransformVisitor(final String uniqueProjectId, final Dashboard dashboard){
        this.uniqueProjectId = uniqueProjectId;
        this.dashboard = dashboard;
        multiOpStubs = new LinkedList<Pair<StubDefinition, Set<String>>>();
        operationMap = new HashMap<String, Pair<String,String>>();
        // If several projects carry the same identifier, the last one in the list wins; none
        // leaves project null until caseProjectMetadata.
        for (Project project : dashboard.getProjects()) {
            if (project.getUniqueProjectIdentifier().equals(uniqueProjectId)){
                this.project = project;
            }
        }
        // Created here but added to the dashboard only when a top-level database needs it.
        this.virtualDbComponent = FACTORY.createComponent();
        this.virtualDbComponent.setName("Databases");
        this.virtualDbComponent.setType(ComponentType.DB);
    }

    @Override
    public Dashboard caseProjectMetadata(final ProjectMetadata object) {
        final int major = object.getProjectDetails().getVersionMajor();
        final int minor = object.getProjectDetails().getVersionMinor();
        // For example major 2 and minor 5 give "2.5".
        this.version = String.format("%s.%s", major, minor);

        // Version is set only on a newly created project, not on one found in the constructor.
        if (this.project == null){
            this.project = FACTORY.createProject();
            project.setUniqueProjectIdentifier(uniqueProjectId);
            project.setVersion(version);
            this.dashboard.getProjects().add(project);
        }

        final List<com.zaldarex.vie.comms.deployment1.Component> components = object.getComponents();
        for (final com.zaldarex.vie.comms.deployment1.Component component : components) {
            // Dispatches on the concrete component type to caseServiceComponent or
            // caseDatabaseComponent.
            doSwitch(component);
        }

        /**
         * Resolve the links between multi-operation stubs and all their linked operations
         */
        for (final Pair<StubDefinition, Set<String>> multiOpStubDef : multiOpStubs) {
            final StubDefinition stub = multiOpStubDef.getFirst();
            final Set<String> operationIds = multiOpStubDef.getSecond();
            for (final String opId : operationIds) {
                // Null when the uuid was never recorded by caseOperation or no component and
                // operation with the recorded names exist.
                final Operation op = locateOperation(opId);
                if (op != null) {
                    final List<StubLink> stubLinks = op.getStubLinks();
                    // Skips operations the stub is already linked to, comparing definitions by
                    // compareTo rather than identity.
                    if (!stubLinksContain(stubLinks, stub)) {
                        final StubLink link = FACTORY.createStubLink();
                        link.setStubbable(op);
                        link.setStubDefinition(stub);
                        stub.getStubLinks().add(link);
                    }
                } else {
                    logger.warning("Unable to locate operation for operation id: " + opId);
                }
            }
        }

        return this.dashboard;
    }

    private boolean stubLinksContain(final List<StubLink> stubLinks, final StubDefinition stub) {
        for (final StubLink stubLink : stubLinks) {
            if (stubLink.getStubDefinition().compareTo(stub)==0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first operation with the recorded name inside the first component whose name
     * matches.
     */
    private Operation locateOperation(final String opId) {
        final Pair<String, String> opPair = this.operationMap.get(opId);

        if (opPair == null){
            return null;
        }

        final String componentName = opPair.getFirst();
        final String operationName = opPair.getSecond();

        final List<Component> components = this.dashboard.getComponents();
        for (final Component component : components) {
            if (component.getName().equals(componentName)) {
                final List<Operation> operations = component.getOperations();
                for (final Operation op : operations) {
                    if (op.getName().equals(operationName)) {
                        return op;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Dashboard caseServiceComponent(final ServiceComponent object) {
        Component comp = FACTORY.createComponent();
        comp.setName(object.getName());
        comp.setType(ComponentType.SERVICE);
        // If an equal component already exists, that instance is reused and the new one dropped,
        // so later steps must use comp.
        comp = mergeComponent(this.dashboard.getComponents(), comp);
        this.currentComponent = comp;
        this.currentStubbable = comp;
        // Stubs are visited while the component itself is the stubbable, so they link to the
        // component.
        final List<Stub> stubs = object.getStubs();
        for (final Stub stub : stubs) {
            doSwitch(stub);
        }

        final List<com.zaldarex.vie.comms.deployment1.Operation> operations = object.getOperations();
        for (final com.zaldarex.vie.comms.deployment1.Operation operation : operations) {
            doSwitch(operation);
        }

        final List<com.zaldarex.vie.comms.deployment1.Component> children = object.getChildren();
        for (final com.zaldarex.vie.comms.deployment1.Component component : children) {
            doSwitch(component);
            // A nested service component clears currentComponent when it finishes, so it is
            // restored for the remaining children.
            this.currentComponent = comp;
        }

        // Cleared so a database visited later at top level goes to the virtual component.
        this.currentComponent = null;
        this.currentStubbable = null;

        return this.dashboard;
    }

    @Override
    public Dashboard caseDatabaseComponent(final DatabaseComponent object) {
        Operation op = FACTORY.createOperation();
        op.setName(object.getName());
        op.setType(OperationType.DB);

        // A database outside any service component becomes an operation on the shared "Databases"
        // component.
        if (this.currentComponent == null){
            addVirtualDbComponentIfRequired();
            op = mergeOperation(this.virtualDbComponent.getOperations(), op);
        } else {
            op = mergeOperation(this.currentComponent.getOperations(), op);
        }

        this.currentStubbable = op;

        final List<com.zaldarex.vie.comms.deployment1.Component> children = object.getChildren();
        for (final com.zaldarex.vie.comms.deployment1.Component component : children) {
            doSwitch(component);
        }
        // Children may have changed currentStubbable, so it is reset before the database's own
        // stubs are linked.
        this.currentStubbable = op;


        final List<Stub> stubs = object.getStubs();
        for (final Stub stub : stubs) {
            doSwitch(stub);
        }

        this.currentStubbable = null;
        return this.dashboard;
    }

    @Override
    public Dashboard caseOperation(final com.zaldarex.vie.comms.deployment1.Operation object) {
        Operation op = FACTORY.createOperation();
        op.setName(object.getName());
        if (this.currentComponent == null){
            throw new IllegalStateException("No current component to add operation " + object.getName() + " into");
        } else {
            // Recorded under the current component's name before merging, for the multi-operation
            // pass in caseProjectMetadata.
            this.operationMap.put(object.getUuid(), new Pair<String, String>(currentComponent.getName(), object.getName()));
            op = mergeOperation(this.currentComponent.getOperations(), op);
        }

        this.currentStubbable = op;
        this.currentOperationId = object.getUuid();
        final List<Stub> stubs = object.getStubs();
        for (final Stub stub : stubs) {
            doSwitch(stub);
        }
        this.currentStubbable = null;
        this.currentOperationId = null;
        return this.dashboard;
    }

    @Override
    public Dashboard caseStub(final Stub object) {
        // Stubs must appear inside a component, database or operation.
        if (this.currentStubbable == null){
            throw new IllegalStateException("No current Stubbable to put stub: " + object.getName() + " into");
        }

        final StubDefinition stub = FACTORY.createStubDefinition();
        stub.setName(object.getName());
        stub.setUuid(object.getUuid());
        stub.setVersion(this.version);
        stub.setStubReference(object);
        stub.setUniqueProjectIdentifier(uniqueProjectId);

        final List<StubLink> stubLinks = this.currentStubbable.getStubLinks();
        // If the current stubbable is already linked to an equal definition, the method returns
        // before merging, queuing operation ids or copying events, so a repeated visit adds
        // nothing.
        for (final StubLink stubLink : stubLinks) {
            if (stubLink.getStubDefinition().compareTo(stub)==0) {
                return this.dashboard;
            }
        }

        final StubLink link = FACTORY.createStubLink();
        link.setStubbable(this.currentStubbable);
        link.setStubDefinition(stub);
        stub.getStubLinks().add(link);

        // Adds the definition to the project only when no equal one is listed; either way the
        // matching definition gets a project link.
        mergeStubs(this.project.getStubDefinitions(), stub);

        final List<String> operationIds = object.getOperationIds();
        // For example, a stub inside operation "a" listing ids a and b queues only b for linking,
        // while the definition keeps the full list.
        if (operationIds.size() > 0){
            final Set<String> opIds = new HashSet<String>();
            for (final String operationId : operationIds) {
                // Operation IDs will link back to the operation parent of the stub.
                // We ignore those since we already link to those by default above.
                if (!operationId.equals(this.currentOperationId)) {
                    opIds.add(operationId);
                }
            }
            this.multiOpStubs.add(new Pair<StubDefinition, Set<String>>(stub, opIds));
            stub.getOperationIds().addAll(operationIds);
        }

        if (this.currentOperationId != null){
            stub.getOperationIds().add(this.currentOperationId);
        }

        for (final Event event : object.getEvents()) {
            // Events are copied so the deployment model's event objects are not placed into the
            // definition's list.
            stub.getEvents().add(EcoreUtil.copy(event));
        }

        return this.dashboard;
    }

    /**
     * Project found or created for uniqueProjectId; null if none matched and caseProjectMetadata
     * has not run.
     */
    public Project getProject() {
        return project;
    }

    /**
     * An equal existing definition only gains a project link; otherwise the new one is linked and
     * appended.
     */
    private void mergeStubs(final List<StubDefinition> stubs, final StubDefinition stub) {
        for (final StubDefinition stubDefinition : stubs) {
            if (stubDefinition.compareTo(stub) == 0) {
                addProjectLinkIfRequired(stubDefinition);
                return;
            }
        }
        addProjectLinkIfRequired(stub);
        stubs.add(stub);
    }

    /**
     * Returns the instance kept in the list, which callers must use in place of the argument.
     */
    private Component mergeComponent(final List<Component> components, final Component component) {
        for (final Component comp : components) {
            if (comp.compareTo(component) == 0) {
                addProjectLinkIfRequired(comp);
                return comp;
            }
        }
        components.add(component);
        addProjectLinkIfRequired(component);
        return component;
    }

    private void addProjectLinkIfRequired(final ProjectEntity entity) {
        final List<ProjectLink> links = entity.getProjectLinks();
        for (final ProjectLink projectLink : links) {
            // Compares by identity, so each distinct Project object gets at most one link per
            // entity.
            if (projectLink.getProject() == this.project) {
                // Already have a link from this project
                // So do nothing
                return;
            }
        }

        ProjectLink link = Vie1Factory.eINSTANCE.createProjectLink();
        link.setProject(this.project);
        link.setProjectEntity(entity);
        links.add(link);

    }

    /**
     * Same merge rule as mergeComponent: an equal existing operation is linked and returned,
     * otherwise the new one is appended.
     */
    private Operation mergeOperation(final List<Operation> operations, final Operation op) {
        for (final Operation operation : operations) {
            if (operation.compareTo(op) == 0) {
                addProjectLinkIfRequired(operation);
                return operation;
            }
        }
        operations.add(op);
        addProjectLinkIfRequired(op);
        return op;
    }

    private void addVirtualDbComponentIfRequired() {
        if (!this.virtualDbComponentAdded){
            // Yes, we have to loop over the list
            for (final Component component : dashboard.getComponents()) {
                if (this.virtualDbComponent.compareTo(component)==0){
                    // Already exists
                    this.virtualDbComponent = component;
                    this.virtualDbComponentAdded = true;
                    addProjectLinkIfRequired(this.virtualDbComponent);
                    return;
                }
            }

            this.virtualDbComponentAdded = true;
            addProjectLinkIfRequired(this.virtualDbComponent);
            this.dashboard.getComponents().add(this.virtualDbComponent);
        }
    }

}
