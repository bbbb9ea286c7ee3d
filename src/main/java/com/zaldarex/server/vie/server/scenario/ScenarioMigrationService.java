/*
 * Moves each legacy scenario into the new scenario and stub stores when the service is
 * constructed, so building the object runs the whole migration. For each legacy entry it creates a
 * stopped scenario, then turns each stored stub configuration whose definition the project service
 * can find into a new stopped stub. It attaches all created stub ids in one update of that
 * scenario, then deletes the legacy scenario. A runtime failure is logged and the loop moves on to
 * the next entry, so the legacy scenario stays in the legacy store.
 */
package com.zaldarex.server.vie.server.scenario;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.agent.api.GwtModel;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenario.store.CreateScenarioCommand;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;
import com.zaldarex.server.vie.server.scenarios.JpaScenarioStore;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates the old-style scenarios into the new scenario and stub stores when constructed,
 * deleting each legacy scenario once it has been migrated.
 */
public class ScenarioMigrationService {
    private static final Logger logger = LoggerFactory.getLogger(ScenarioMigrationService.class);

    /**
     * All work runs here, so the four stores must be usable before this constructor is called.
     */
    public ScenarioMigrationService(JpaScenarioStore legacyStore, ScenarioStore scenarioStore, StubStore stubStore, ProjectReadService projectService) {

        // Entries are keyed by environment id, and one environment can hold several legacy
        // scenarios, each migrated on its own.
        for( Map.Entry<EnvironmentId, com.zaldarex.server.vie.server.model.vie1.Scenario> entry : legacyStore.getScenarios().entries()) {
            com.zaldarex.server.vie.server.model.vie1.Scenario legacy = entry.getValue();

            // The try covers one legacy scenario, so one bad entry does not stop the others.
            try {

                // Create a new scenario based on the legacy scenario
                long domainId = entry.getKey().domainId.id;
                String environmentName = entry.getKey().name;
                CreateScenarioCommand.Builder scenario = CreateScenarioCommand.builder();
                scenario.domainId(domainId);
                scenario.environmentName(environmentName);
                scenario.name(legacy.getName());
                // New scenarios start stopped, whatever the legacy scenario's own run state.
                scenario.state(ScenarioState.STOPPED);
                // The returned scenario supplies the id used by every new stub and the revision
                // checked by the later update.
                Scenario migrated = scenarioStore.createScenario(scenario.build());
                // Stub ids are collected in this builder and applied to the scenario in a single
                // update after the loop.
                UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder( migrated.id);

                // Convert each configuration to a definition and create a stub
                // (and add it to the already saved scenario)
                for(StubConfiguration cfg : legacy.getStubConfigurations()) {

                    String stubDefinitionId = cfg.getTask().getUuid();
                    String artifactId = cfg.getUniqueProjectIdentifier();
                    // The definition is looked up by domain, environment, project artifact id and
                    // the task's uuid, and a missing one comes back as null.
                    StubDefinition definition = projectService.findStub(domainId, environmentName, artifactId, stubDefinitionId).orNull();
                    // A configuration with no matching definition is dropped without a log line,
                    // so the migrated scenario can have fewer stubs than the legacy one.
                    if( definition == null) { continue; }

                    CreateStubCommand.Builder stub = CreateStubCommand.builder();
                    stub.state(StubState.STOPPED);
                    stub.domainId(domainId);
                    stub.environmentName(environmentName);
                    stub.projectId(artifactId);
                    stub.stubDefinitionId(definition.id);
                    stub.scenarioId(migrated.id);
                    stub.description(definition.description);
                    stub.activity(definition.created);
                    stub.activity(definition.lastUpdated);
                    // The definition's version is offered as an alternate version, paired with its
                    // artifact id, and is also set as the current version.
                    stub.alternateVersions(new Stub.StubVersion(definition.version, definition.artifactId));
                    stub.currentVersion(definition.version);
                    stub.operations().addAll(definition.operationIds);
                    stub.components().addAll(definition.componentIds);

                    // Squirrel away the outcome configuration
                    com.zaldarex.server.vie.server.stub.StubConfiguration.Builder configuration = com.zaldarex.server.vie.server.stub.StubConfiguration.builder();
                    // The outcome settings are read from the legacy task and built against the
                    // definition's version.
                    GwtModel.buildConfiguration(configuration, cfg.getTask(), definition.version);
                    stub.configuration(configuration.build());

                    // Create the stub, then add it to the scenario
                    update.stubsToAdd(stubStore.createStub(stub.build()).id);
                }

                // Update the scenario
                scenarioStore.updateScenario(update.build(), migrated.revision, VetoReason.OVERRIDE_ALL);
                // The update used the revision from creation with the override-all veto reason,
                // and this line is reached only after that update returns.
                logger.info("Created scenario {} as a migration for old scenario {}",
                        migrated.id,
                        legacy.getId());

                // Delete the old scenario
                legacyStore.deleteScenario(new ScenarioId(entry.getKey(), legacy.getId()));
                // The legacy scenario is deleted only after the new scenario has been updated.
                logger.info("Deleted legacy scenario {}",
                        legacy.getId());

            } catch(RuntimeException ex) {

                // Keep going!
                logger.error("Unable to migrate scenario", ex);
            }
        }
    }
}
