/*
 * Keeps the stubs in the stub store in line with the projects, domains and environments that
 * exist. The constructor registers listeners on the project and domain services and then
 * reconciles stored stubs against the current projects. With no projects, every stub is deleted.
 * With an empty store, stubs are built from each project's stub definitions. Stubs whose versions
 * name artifacts that no project has are then deleted or trimmed. Later project events add,
 * replace or remove stub versions and inputs, while domain and environment deletions delete every
 * stub that matches them.
 */
package com.zaldarex.server.vie.server.stub;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.ProjectServiceListener;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StubCoordinationService {

    private static final Logger logger = LoggerFactory.getLogger(StubCoordinationService.class);

    /**
     * The only state this service holds; every read and write of stubs goes through this store.
     */
    private final StubStore stubStore;

    /**
     * Listeners are registered before the startup reconciliation runs, so project and domain
     * events from then on are handled by the observer classes below.
     */
    @Autowired
    public StubCoordinationService(
            final ProjectService projectService,
            final DomainService domainService,
            final StubStore stubStore) {
        this.stubStore = stubStore;

        projectService.addListener(new ProjectServiceObserver());
        domainService.addListener(new DomainServiceObserver());

        final Set<Project> projects = projectService.getProjects();
        if (projects.isEmpty()) {
            logger.info("No projects found on startup so no stubs created.");
            // With no projects, every stored stub is deleted and vetoes are overridden. The
            // do-while runs only after hasNext has returned true, so the deletion message is
            // logged only when at least one stub exists.
            final Iterator<Stub> stubs = stubStore.readStubs().iterator();
            if (stubs.hasNext()) {
                logger.info("Deleting stubs as there are no projects");
                do {
                    stubStore.deleteStub(stubs.next().id, VetoReason.OVERRIDE_ALL);
                } while (stubs.hasNext());
            }
        } else {

            logger.info("Synchronising {} project(s)", projects.size());
            final Set<String> knownArtifactIds;
            // Stubs are built from definitions only when the store holds no stubs at all.
            // Otherwise the existing stubs are kept and only pruned by the loop below. Both
            // branches fill knownArtifactIds with the artifact id of every project.
            if (stubStore.readStubs().isEmpty()) {

                knownArtifactIds = new HashSet<>();
                for (final Project project : projects) {
                    knownArtifactIds.add(project.artifact.artifactId);
                    for (final StubDefinition stubDefinition : project.stubs.values()) {
                        synchroniseStubDefinition(project, stubDefinition);
                    }
                    logger.info("Synchronisation completed for {} in domain {} and environment {}",
                            project, project.domainId, project.environmentName);
                }

            } else {

                knownArtifactIds = projects.stream()
                        .map(p -> p.artifact.artifactId)
                        .collect(Collectors.toSet());

            }

            // The store is read again here, so stubs just created in the empty-store branch are
            // checked as well.
            for (final Stub stub : stubStore.readStubs()) {
                final Set<String> artifactsUsedByStub = stub.availableVersions.stream()
                        .map(sv -> sv.artifactId)
                        .collect(Collectors.toSet());
                // Example: a stub has versions from artifacts {a, b} and the known ids are {a, c}.
                // The check fails, the stub has two versions so it is not deleted, and retainAll
                // leaves {a}, which is not empty. The update then removes the version whose
                // artifact is b.
                if (knownArtifactIds.containsAll(artifactsUsedByStub)) {
                    continue;
                }
                // A stub with a single version whose artifact is unknown is deleted outright
                // rather than left with no versions.
                if (stub.availableVersions.size() == 1) {
                    logger.info("Deleting stub {} because of unknown artifact {}", stub.id, stub.artifactId);
                    stubStore.deleteStub(stub.id, VetoReason.OVERRIDE_ALL);
                    continue;
                }
                // retainAll changes only this local set, leaving the known artifacts the stub
                // still uses. If the set ends up empty, every version's artifact is unknown.
                artifactsUsedByStub.retainAll(knownArtifactIds);
                if (artifactsUsedByStub.isEmpty()) {
                    logger.info("Deleting stub {} because no artifacts exist for the all versions", stub.id);
                    stubStore.deleteStub(stub.id, VetoReason.OVERRIDE_ALL);
                    continue;
                }
                logger.info("Updating stub {} because it references at least one unknown artifact", stub.id);
                // Versions are removed by version string, one for each entry whose artifact id is
                // not known.
                final UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
                for (final Stub.StubVersion entry : stub.availableVersions) {
                    if (!knownArtifactIds.contains(entry.artifactId)) {
                        update.versionsToRemove(entry.version);
                    }
                }
                stubStore.updateStub(update.build());
            }

            logger.info("Synchronisation of project(s) completed");
        }
    }

    /**
     * Handles a deleted project. For each stub matched to the project that has a version from the
     * project's artifact, it deletes the stub if that is its only version. Otherwise it removes
     * the project's version from the stub. Matched stubs with no version from this artifact are
     * left alone.
     */
    private void deleteStubsForProject(final Project project) {
        final Set<Stub> existing = stubStore.readStubs().stream()
                .filter(matchProject(project))
                .collect(Collectors.toSet());

        logger.info("Deleting {} stub(s) from deleted project {}", existing.size(), project.artifact.artifactId);

        for (final Stub stub : existing) {
            if (!stub.hasVersionWithArtifactId(project.artifact.artifactId)) {
                continue;
            }
            if (stub.availableVersions.size() == 1) {
                logger.info("Deleting stub {} as the project was deleted", stub.id);
                stubStore.deleteStub(stub.id, VetoReason.OVERRIDE_ALL);
                continue;
            }
            logger.info("Updating stub {} to remove version {} as the project was deleted",
                    stub.id, project.artifact.version);
            final UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
            update.versionsToRemove(project.artifact.version);
            stubStore.updateStub(update.build());
        }
    }

    /**
     * Deletes every stub whose domain id equals the deleted domain's id, whatever its versions,
     * with vetoes overridden.
     */
    private void deleteStubsForDomain(Domain domain) {
        final Set<Stub> existing = stubStore.readStubs().stream()
                .filter(matchDomain(domain))
                .collect(Collectors.toSet());

        logger.info("Deleting {} stub(s) from deleted domain {}", existing.size(), domain.getId());

        for (final Stub stub : existing) {
            stubStore.deleteStub(stub.id, VetoReason.OVERRIDE_ALL);
        }
    }

    /**
     * Deletes every stub in the given domain whose environment name equals the deleted
     * environment's name, ignoring case, with vetoes overridden.
     */
    private void deleteStubsForEnvironment(Domain domain, Environment env) {
        final Set<Stub> existing = stubStore.readStubs().stream()
                .filter(matchEnvironment(domain, env))
                .collect(Collectors.toSet());

        logger.info(
                "Deleting {} stub(s) from deleted environment {} in domain {}",
                existing.size(),
                env.getName(),
                domain.getId());

        for (final Stub stub : existing) {
            stubStore.deleteStub(stub.id, VetoReason.OVERRIDE_ALL);
        }
    }

    /**
     * Called only during startup, when the store was empty. If no stub of this definition matches
     * the project, it falls through to addStubDefinition. Otherwise each matching stub is checked
     * for a version equal to the project's version. If none exists, the version is added with the
     * project's artifact. If one exists but names another artifact, it is replaced by removing and
     * re-adding the same version. Example: the stub has 1.0 from artifact x and the project is 1.0
     * of artifact y, so the update removes 1.0 and adds (1.0, y).
     */
    private void synchroniseStubDefinition(final Project project, final StubDefinition definition) {

        final Set<Stub> existing = stubStore
                .readStubsByDefinitionId(Collections.singleton(definition.id)).stream()
                .filter(matchProject(project))
                .collect(Collectors.toSet());

        if (existing.isEmpty()) {
            addStubDefinition(project, definition);
            return;
        }

        for (final Stub stub : existing) {
            final String stubId = stub.id;
            final String stubArtifactId = stub.availableVersions.stream()
                    .filter(v -> v.version.equals(project.artifact.version))
                    .findFirst()
                    .map(v -> v.artifactId)
                    .orElse(null);
            // Only the first version entry equal to the project's version is looked at, and its
            // artifact id decides which of the two updates applies. If the artifact ids are equal,
            // nothing is changed.
            if (stubArtifactId == null) {
                logger.info("Updating stub {} to include version {} as a project was found",
                        stubId, project.artifact.version);
                final UpdateStubCommand.Builder update = UpdateStubCommand.builder(stubId);
                update.versionsToAdd(new Stub.StubVersion(project.artifact.version, project.artifact.artifactId));
                stubStore.updateStub(update.build());
                continue;
            }
            if (!stubArtifactId.equals(project.artifact.artifactId)) {
                logger.info("Updating stub {} as a replacement for version {} was found",
                        stubId, project.artifact.version);
                final UpdateStubCommand.Builder update = UpdateStubCommand.builder(stubId);
                update.versionsToRemove(project.artifact.version);
                update.versionsToAdd(new Stub.StubVersion(project.artifact.version, project.artifact.artifactId));
                stubStore.updateStub(update.build());
            }
        }
    }

    /**
     * Used both when a project is created and when a replaced project brings a definition its old
     * version lacked. It either creates a new stub or adds the project's version to the existing
     * matching stubs and merges their inputs.
     */
    private void addStubDefinition(final Project project, final StubDefinition definition) {
        
        /* A stub could already exist for this stub definition in the
         * project's domain and environment; such stubs get the new
         * version added instead of a new stub being created. */
        final Set<Stub> existing = stubStore
                .readStubsByDefinitionId(Collections.singleton(definition.id))
                .stream()
                .filter(matchProject(project))
                .collect(Collectors.toSet());

        // A new stub starts STOPPED. It gets three activity entries, from the definition's
        // creation, its last update and the project's publication. The project's version is both
        // its only version and its current version, and it copies the definition's operations,
        // components and configuration.
        if (existing.isEmpty()) {
            final CreateStubCommand.Builder stub = CreateStubCommand.builder();
            stub.state(StubState.STOPPED);
            stub.domainId(project.domainId);
            stub.environmentName(project.environmentName);
            stub.projectId(project.externalProjectId);
            stub.stubDefinitionId(definition.id);
            stub.description(definition.description);
            stub.activity(definition.created);
            stub.activity(definition.lastUpdated);
            stub.activity(project.publication);
            stub.alternateVersions(new Stub.StubVersion(project.artifact.version, project.artifact.artifactId));
            stub.currentVersion(project.artifact.version);
            stub.operations().addAll(definition.operationIds);
            stub.components().addAll(definition.componentIds);
            stub.configuration(definition.configuration);
            logger.info("Creating stub {} as a project was added", stub.id);
            stubStore.createStub(stub.build());
            return;
        }
        
        for (final Stub stub : existing) {
            logger.info("Updating stub {} to include version {} as a project was added",
                    stub.id, project.artifact.version);
            final UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
            update.versionsToAdd(new Stub.StubVersion(project.artifact.version, project.artifact.artifactId));
            // Unlike a new stub, an existing stub records only the definition's published
            // activity.
            update.activity(definition.published);

            /* Declared values of the new project version overwrite the
             * values of existing inputs with the same name; inputs not
             * yet present are added for this version. */
            for (final StubConfiguration.Input declared : definition.configuration.inputs) {
                // For a declared input whose name matches an existing input, the update carries
                // the declared value and adds this version to that input's applicable versions.
                // Example: input port applies to 1.0 and project 2.0 declares port, so port gets
                // the new value and applies to 1.0 and 2.0. Names are compared with
                // Objects.equals, so two null names match, and only the first match is updated.
                boolean updated = false;
                for (final StubConfiguration.Input existingInput : stub.configuration.inputs) {
                    if (Objects.equals(existingInput.name, declared.name)) {
                        update.inputsToUpdate(existingInput.name, UpdateStubCommand.InputUpdate.builder()
                                .value(declared.value)
                                .applicableVersionsToAdd(project.artifact.version)
                                .build());
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    update.inputsToAdd(new StubConfiguration.Input(declared.name, declared.value, project.artifact.version));
                }
            }
            stubStore.updateStub(update.build());
        }
    }

    /**
     * Used when a definition exists in both the old and the new project. Only stubs already
     * matched to the project are updated; none is created. The project's version is removed and
     * re-added with the new artifact id. Unlike addStubDefinition, an input update here sets only
     * the value and does not add this version to the input's applicable versions.
     */
    private void replaceStubDefinition(final Project project, final StubDefinition definition) {
        final Set<Stub> existing = stubStore.readStubsByDefinitionId(Collections.singleton(definition.id)).stream()
                .filter(matchProject(project))
                .collect(Collectors.toSet());
        for (final Stub stub : existing) {
            logger.info("Updating stub {} as project version {} was replaced",
                    stub.id, project.artifact.version);
            final UpdateStubCommand.Builder update = UpdateStubCommand.builder(stub.id);
            update.versionsToRemove(project.artifact.version);
            update.versionsToAdd(new Stub.StubVersion(project.artifact.version, project.artifact.artifactId));

            /* Declared values of the new project version overwrite the
             * values of existing inputs with the same name; inputs not
             * yet present are added for this version. */
            for (final StubConfiguration.Input declared : definition.configuration.inputs) {
                boolean updated = false;
                for (final StubConfiguration.Input existingInput : stub.configuration.inputs) {
                    if (Objects.equals(existingInput.name, declared.name)) {
                        update.inputsToUpdate(existingInput.name, UpdateStubCommand.InputUpdate.builder()
                                .value(declared.value)
                                .build());
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    update.inputsToAdd(new StubConfiguration.Input(declared.name, declared.value, project.artifact.version));
                }
            }

            // Inputs no longer declared by the definition are removed, or only stop applying to
            // this version when other versions still use them
            for (final StubConfiguration.Input existingInput : stub.configuration.inputs) {
                boolean found = false;
                for (final StubConfiguration.Input declared : definition.configuration.inputs) {
                    if (Objects.equals(existingInput.name, declared.name)) {
                        found = true;
                        break;
                    }
                }
                // allMatch is true for an empty applicableVersions, so an undeclared input that
                // applies to no version is also removed. Example with project version 2.0: an
                // input applying to {2.0} is removed, while one applying to {1.0, 2.0} only has
                // 2.0 taken off.
                if (!found && existingInput.applicableVersions.stream().allMatch(project.artifact.version::equals)) {
                    update.inputsToRemove(existingInput.name);
                } else if (!found) {
                    update.inputsToUpdate(existingInput.name, UpdateStubCommand.InputUpdate.builder()
                            .applicableVersionsToRemove(project.artifact.version)
                            .build());
                }
            }

            update.activity(definition.published);
            stubStore.updateStub(update.build());
        }
    }

    /**
     * A stub matches a project when the domain ids are equal, the environment names are equal
     * ignoring case, and the external project ids are equal. project.environmentName must not be
     * null, because equalsIgnoreCase is called on it.
     */
    private Predicate<? super Stub> matchProject(final Project project) {
        return new Predicate<Stub>() {

            @Override
            public boolean test(final Stub stub) {
                if (project.domainId != stub.domainId) {
                    return false;
                }
                if (!project.environmentName.equalsIgnoreCase(stub.environmentName)) {
                    return false;
                }
                // Either project id may be null
                return Objects.equals(project.externalProjectId, stub.projectId);
            }
        };
    }

    /**
     * Matches every stub whose domain id equals the domain's id, whatever its environment.
     */
    private Predicate<? super Stub> matchDomain(final Domain domain) {
        return new Predicate<Stub>() {

            @Override
            public boolean test(final Stub stub) {
                return (domain.getId() == stub.domainId);
            }
        };
    }

    /**
     * Matches stubs in the given domain whose environment name equals the environment's name,
     * ignoring case. env.getName() must not be null.
     */
    private Predicate<? super Stub> matchEnvironment(final Domain domain, final Environment env) {
        return new Predicate<Stub>() {

            @Override
            public boolean test(final Stub stub) {
                return (domain.getId() == stub.domainId &&
                        env.getName().equalsIgnoreCase(stub.environmentName));
            }
        };
    }

    /**
     * Turns project events into stub changes: creation adds a version for each definition,
     * replacement adds or replaces per definition, and deletion removes the project's versions.
     */
    private class ProjectServiceObserver implements ProjectServiceListener {

        @Override
        public void onProjectCreated(final Project project) {
            for (final StubDefinition stubDefinition : project.stubs.values()) {
                addStubDefinition(project, stubDefinition);
            }
        }

        @Override
        public void onProjectReplaced(final Project oldProject, final Project newProject) {
            // Only definitions of the new project are visited, so a definition that the new
            // project dropped leaves its stubs unchanged here.
            for (final String stubDefinitionId : newProject.stubs.keySet()) {
                if (oldProject.stubs.containsKey(stubDefinitionId)) {
                    replaceStubDefinition(newProject, newProject.stubs.get(stubDefinitionId));
                } else {
                    addStubDefinition(newProject, newProject.stubs.get(stubDefinitionId));
                }
            }
        }

        @Override
        public void onProjectDeleted(final Project project) {
            deleteStubsForProject(project);
        }
    }

    /**
     * Only domain and environment deletions lead to stub changes. The domain is always reported as
     * not in use and environments as always ready for deletion, so stubs never hold up either
     * deletion.
     */
    private class DomainServiceObserver implements DomainServiceListener {

        public void environmentAdded(final Domain domain, final Environment env) {
            // Nothing to do
        }

        @Override
        public void environmentDeleted(final Domain domain, final Environment env) {
            deleteStubsForEnvironment(domain, env);
        }

        @Override
        public void domainAdded(final Domain domain) {
            // Nothing to do
        }

        @Override
        public void domainDeleted(final Domain domain) {
            deleteStubsForDomain(domain);
        }

        @Override
        public void onLockChanged(Domain domain, Environment env) {
            // Nothing to do
        }

        @Override
        public DomainInUseResponse isDomainInUse(final Domain domain) {
            return DomainNotInUseResponse.INSTANCE;
        }

        @Override
        public DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
            return DeletionReadinessMonitor.ALWAYS_READY;
        }
    }
}
