/*
 * Builds a copy of a dashboard's projects, components, operations, stub links, stub definitions
 * and stub instances, linking each new object to the target Dashboard or to its copied parent.
 * Calling doSwitch on the original dashboard first visits every project, filling a map from each
 * original project to its copy, and then walks the components depth first. The cursor fields hold
 * the copy being built, so nested cases can attach their copies to it; most are reset when their
 * nested walk finishes. A stub definition is copied the first time a link reaches it and is then
 * shared by later links, so the copy keeps the original's sharing.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The dashboard copy visitor will create a copy of a Dashboard model in which
 * all references to Objects in the original Dashboard will be copied to the new
 * dashboard.
 * 
 */
public class DashboardCopyVisitor extends Vie1Switch<Dashboard> {

    private static final Logger logger = Logger.getLogger(DashboardCopyVisitor.class.getName());
    private static final Vie1Factory FACTORY = Vie1Factory.eINSTANCE;
    /**
     * Target dashboard. Every case returns it, so doSwitch on the original yields the filled copy.
     */
    private final Dashboard dashboard;
    private Component currentComponent;
    /**
     * The component or operation copy that new stub links belong to.
     */
    private Stubbable currentStubbable;
    private StubLink currentLink;
    private final Map<Project, Project> existingProjectToCopyProject = new HashMap<Project, Project>();
    private StubDefinition currentStubDefinition;
    /**
     * Maps each original definition to its copy, so a definition reached from several links is
     * copied once, together with its instances.
     */
    private final Map<StubDefinition, StubDefinition> existingDefinitionToCopyDefinition = new HashMap<StubDefinition, StubDefinition>();

    public DashboardCopyVisitor(final Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public Dashboard caseDashboard(final Dashboard original) {

        // Projects must be copied before components, because copying a stub definition looks up
        // its project's copy in existingProjectToCopyProject.
        List<Project> projects = original.getProjects();
        Iterator<Project> it = projects.iterator();
        while (it.hasNext()) {
            Project project = it.next();
            doSwitch(project);
        }

        List<Component> components = original.getComponents();
        Iterator<Component> componentIterator = components.iterator();
        while (componentIterator.hasNext()) {
            Component component = componentIterator.next();
            doSwitch(component);
        }
        return dashboard;
    }

    @Override
    public Dashboard caseStubDefinition(final StubDefinition original) {
        StubDefinition existing = existingDefinitionToCopyDefinition.get(original);
        // Example: operations X and Y both link definition D. X's link creates D' and copies D's
        // instances; Y's link finds D' here and points to it without copying again.
        if (existing != null) {
            currentLink.setStubDefinition(existing);
            return dashboard;
        }
        StubDefinition copy = FACTORY.createStubDefinition();
        // The copy is registered before its instances are visited, so the map entry exists for any
        // later link to the same definition.
        existingDefinitionToCopyDefinition.put(original, copy);
        copy.setName(original.getName());
        // This yields null if the definition's project was not among the original dashboard's
        // projects, since no copy was recorded for it.
        copy.setProject(existingProjectToCopyProject.get(original.getProject()));
        copy.setStubReference(original.getStubReference());
        copy.setUniqueProjectIdentifier(original.getUniqueProjectIdentifier());
        copy.setUuid(original.getUuid());
        copy.setVersion(original.getVersion());
        // Valid only while caseStubLink is running. Visiting a definition directly leaves
        // currentLink null and throws NullPointerException. A definition reached from two links is
        // copied once, and both links share that copy.
        currentLink.setStubDefinition(copy);
        // caseStubInstance reads this field to set each copied instance's definition. It is set
        // only here and is never cleared.
        currentStubDefinition = copy;
        List<StubInstance> instances = original.getInstances();
        Iterator<StubInstance> instanceIterator = instances.iterator();
        while (instanceIterator.hasNext()) {
            StubInstance stubInstance = instanceIterator.next();
            doSwitch(stubInstance);
        }
        return dashboard;
    }

    @Override
    public Dashboard caseComponent(final Component original) {
        Component copy = FACTORY.createComponent();
        copy.setName(original.getName());
        copy.setParent(dashboard);
        copy.setType(original.getType());
        currentComponent = copy;
        currentStubbable = copy;
        List<Operation> operations = original.getOperations();
        Iterator<Operation> operationIterator = operations.iterator();
        while (operationIterator.hasNext()) {
            Operation operation = operationIterator.next();
            doSwitch(operation);
        }
        currentComponent = null;
        currentStubbable = null;
        return dashboard;
    }

    @Override
    public Dashboard caseOperation(final Operation original) {
        Operation copy = FACTORY.createOperation();
        copy.setName(original.getName());
        copy.setParent(currentComponent);
        copy.setType(original.getType());
        // The outer stubbable is saved and then restored, so after this operation the cursor again
        // points at the enclosing component copy.
        Stubbable tempStubbable = currentStubbable;
        currentStubbable = copy;
        List<StubLink> links = original.getStubLinks();
        Iterator<StubLink> linkIterator = links.iterator();
        while (linkIterator.hasNext()) {
            StubLink stubLink = linkIterator.next();
            doSwitch(stubLink);
        }
        currentStubbable = tempStubbable;
        return dashboard;
    }

    @Override
    public Dashboard caseStubInstance(final StubInstance original) {
        StubInstance instance = FACTORY.createStubInstance();
        instance.setStatus(original.getStatus());
        // The new instance is tied to the copy only by this setter. It takes its definition from
        // currentStubDefinition, so it must run inside the instance loop of caseStubDefinition.
        instance.setStubDefinition(currentStubDefinition);
        instance.setStubInstanceUUID(original.getStubInstanceUUID());
        instance.setTaskReference(original.getTaskReference());
        instance.setUniqueProjectString(original.getUniqueProjectString());
        return dashboard;
    }

    @Override
    public Dashboard caseProject(final Project original) {
        Project copy = FACTORY.createProject();
        copy.setDashboard(dashboard);
        copy.setUniqueProjectIdentifier(original.getUniqueProjectIdentifier());
        copy.setVersion(original.getVersion());
        existingProjectToCopyProject.put(original, copy);
        return dashboard;
    }

    @Override
    public Dashboard caseStubLink(final StubLink original) {
        StubLink copy = FACTORY.createStubLink();
        copy.setStubbable(currentStubbable);
        currentLink = copy;
        // the stub definition copy attaches itself to the current link
        doSwitch(original.getStubDefinition());
        currentLink = null;
        return dashboard;

    }

}
