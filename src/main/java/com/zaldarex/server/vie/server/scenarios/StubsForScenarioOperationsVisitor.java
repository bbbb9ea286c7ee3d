package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Visitor class that finds all {@link StubInstance} that are associated with
 * the stub configurations of a given scenario, on components and their
 * operations
 */
public class StubsForScenarioOperationsVisitor extends Vie1Switch<Boolean> {

    /** Used to indicate that the visitation has been fulfilled */
    private static final Boolean DONE = Boolean.TRUE;

    /** The resulting set of stub instances - filled on visitation */
    private final Set<StubInstance> stubInstances;

    /**
     * A map from unique project id to a set of Stub UUIDs associated to it.
     */
    private final Map<String, Set<String>> projectIdToStubUUIDMap = new HashMap<String, Set<String>>();

    /**
     * Constructs a {@link StubsForScenarioOperationsVisitor}.
     * 
     * @param scenario
     *            The scenario to process in order to determine which stubs are
     *            used
     */
    public StubsForScenarioOperationsVisitor(final Scenario scenario) {
        this.stubInstances = new HashSet<StubInstance>();

        List<StubConfiguration> stubConfigurations = scenario
                .getStubConfigurations();
        for (StubConfiguration stubConfiguration : stubConfigurations) {

            String uniqueProjectIdentifier = stubConfiguration
                    .getUniqueProjectIdentifier();
            String uuid = stubConfiguration.getTask().getUuid();

            // Configurations are grouped by project id so processStubLink can test the project and
            // uuid pair together. Repeated pairs collapse in the set, and HashMap accepts a null
            // project id as an ordinary key.
            Set<String> projectUuids = projectIdToStubUUIDMap
                    .get(uniqueProjectIdentifier);

            if (projectUuids == null) {
                projectUuids = new HashSet<String>();
                projectIdToStubUUIDMap.put(uniqueProjectIdentifier, projectUuids);
            }

            projectUuids.add(uuid);
        }
    }

    /**
     * @return The {@link Collection} of {@link StubInstance}s - only valid post
     *         visitation.
     */
    public Collection<StubInstance> getStubInstances() {
        // This is the live set, not a copy. It fills only as elements are visited and keeps
        // growing if the visitor is reused.
        return stubInstances;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch#
     * caseDashboard(com.zaldarex.server.vie.server.model.vie1.Dashboard)
     */
    @Override
    public Boolean caseDashboard(final Dashboard dashboard) {
        List<Component> components = dashboard.getComponents();
        for (Component component : components) {
            // This is called directly rather than through doSwitch, and its result is ignored
            // because every case returns DONE.
            caseComponent(component);
        }
        return DONE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch#
     * caseComponent(com.zaldarex.server.vie.server.model.vie1.Component)
     */
    @Override
    public Boolean caseComponent(final Component component) {
        List<StubLink> stubLinks = component.getStubLinks();
        for (StubLink stubLink : stubLinks) {
            // if the stub definition is acceptable then
            // add all the stub instances linked to this component.
            if (processStubLink(component, stubLink)) {
                // One match means addAllInstances has already added the instances of every link on
                // this component. The remaining links and all of the component's operations are
                // then skipped, so operation links are collected only when no component link
                // matches.
                return DONE;
            }
        }

        List<Operation> operations = component.getOperations();
        for (Operation operation : operations) {
            // Dispatch through doSwitch so caseOperation handles each operation.
            doSwitch(operation);
        }
        return DONE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch#
     * caseOperation(com.zaldarex.server.vie.server.model.vie1.Operation)
     */
    @Override
    public Boolean caseOperation(final Operation operation) {
        List<StubLink> stubLinks = operation.getStubLinks();
        for (StubLink stubLink : stubLinks) {
            // if the stub definition is acceptable then
            // add all the stub instances linked to this operation.
            if (processStubLink(operation, stubLink)) {
                // Stop at the first match, since every link's instances were already added.
                return DONE;
            }
        }
        return DONE;
    }

    /**
     * process a the {@link StubLink} for a {@link Stubbable} element.
     * 
     * @param stubbable
     *            The {@link Stubbable} element
     * @param stubLink
     *            The {@link StubLink} associated to the element
     * @return <code>true</code> if the stub instances for the elements link are
     *         required for processing
     */
    private boolean processStubLink(final Stubbable stubbable,
            final StubLink stubLink) {
        StubDefinition stubDefinition = stubLink.getStubDefinition();
        String uuid = stubDefinition.getUuid();
        String projectId = stubDefinition.getUniqueProjectIdentifier();

        Set<String> uuidsForProject = projectIdToStubUUIDMap.get(projectId);
        // A definition counts only when both its project id and its uuid match one configuration.
        // The same uuid under another project is not a match.
        if (uuidsForProject != null && uuidsForProject.contains(uuid)) {
            // This takes instances from every link of the stubbable, not only the matching one, so
            // one matching definition also pulls in its sibling links' instances.
            addAllInstances(stubbable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add all the {@link StubInstance} associated to the {@link Stubbable}'s
     * {@link StubLink} to the total result set.
     * 
     * @param stubbable
     *            The {@link Stubbable} element
     */
    private void addAllInstances(final Stubbable stubbable) {
        List<StubLink> stubLinks = stubbable.getStubLinks();
        for (StubLink stubLink : stubLinks) {
            StubDefinition stubDefinition = stubLink.getStubDefinition();
            List<StubInstance> instances = stubDefinition.getInstances();
            for (StubInstance stubInstance : instances) {
                // The set drops instances reached through more than one link or element.
                stubInstances.add(stubInstance);
            }
        }
    }
}
