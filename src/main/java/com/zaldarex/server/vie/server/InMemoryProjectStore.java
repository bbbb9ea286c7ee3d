/*
 * Keeps published projects in memory, indexed two ways: by artifact id, and by the combination of
 * domain, environment, external project id and version. Creating an artifact whose combination is
 * already indexed replaces the older artifact, and listeners are told of a replacement rather than
 * a creation. Deletion removes both index entries. Reads rebuild a Project from the stored record
 * each time, so callers never get the mutable record itself.
 */
package com.zaldarex.server.vie.server;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.project.CreateProjectCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An in memory implementation of the project store.
 */
public class InMemoryProjectStore implements ProjectService {

    private static final Logger logger = LoggerFactory.getLogger(InMemoryProjectStore.class);

    /**
     * Primary storage; each record is the mutable form of a Project and is only exposed through
     * getProjectByArtifactId.
     */
    private final Map<String, ArtifactRecord> projectsByArtifactId = new HashMap<>();
    /**
     * Secondary index holding at most one artifact id per domain, environment, external project id
     * and version; it is what drives replacement in createProjectArtifact.
     */
    private final Map<ProjectIdentifier, String> artifactIdByProjectIdentifier = new HashMap<>();
    private final ProjectServiceListener.FairDelegate listeners;

    @Autowired
    public InMemoryProjectStore(final NotificationService notificationService) {
        listeners = new ProjectServiceListener.FairDelegate(notificationService);
    }

    public Project createProjectArtifact(final CreateProjectCommand cmd) {
        // Reusing an artifact id fails with IllegalStateException before anything is changed, so
        // even a replacement needs a new artifact id.
        Preconditions.checkState(!projectsByArtifactId.containsKey(cmd.artifact.artifactId),
                "Project artifact already exists: " + cmd.artifact.artifactId);
        ArtifactRecord project = new ArtifactRecord();
        project.domainId = cmd.domainId;
        project.environmentName = cmd.environmentName;
        project.name = cmd.name;
        project.description = cmd.description;
        project.externalProjectId = cmd.externalProjectId;
        project.artifact = cmd.artifact;
        project.publication = cmd.publication;
        // Each stub builder is stamped with the command's environment, artifact id and artifact
        // version before it is built, so every stored stub definition records its origin whatever
        // the command's builders held; stubs are keyed by builder id.
        for (StubDefinition.Builder stub : cmd.stubs.values()) {
            stub.environmentName(cmd.environmentName);
            stub.artifactId(cmd.artifact.artifactId);
            stub.version(cmd.artifact.version);
            project.stubs.put(stub.id, stub.build());
        }
        project.components.putAll(cmd.components);
        project.operations.putAll(cmd.operations);

        // Map.put returns the artifact id previously indexed under the same key, or null. Example:
        // artifact a1 is indexed for domain 1, environment dev, project p, version v; creating a2
        // with those same four values returns a1 here.
        String existing = artifactIdByProjectIdentifier.put(new ProjectIdentifier(cmd.domainId,
                cmd.environmentName, cmd.externalProjectId, cmd.artifact.version),
                cmd.artifact.artifactId);
        projectsByArtifactId.put(cmd.artifact.artifactId, project);

        // The previous project must be built before its record is removed, otherwise
        // getProjectByArtifactId would return null and the replacement could not be reported. In
        // the example, a1 is read and then dropped, leaving only a2.
        Project previous;
        if (existing != null) {
            previous = getProjectByArtifactId(existing);
            projectsByArtifactId.remove(existing);
        } else {
            previous = null;
        }
        Project created = getProjectByArtifactId(cmd.artifact.artifactId);

        // Listeners get one event per create: replaced when an older artifact shared the key,
        // created otherwise.
        if (previous != null) {
            logger.info("{} replaced with {}", previous, created);
            listeners.onProjectReplaced(previous, created);
        } else {
            logger.info("Project created: {}", created);
            listeners.onProjectCreated(created);
        }
        return created;
    }

    public Project deleteProjectArtifact(final String artifactId) {
        // An unknown artifact id returns null and fires no event.
        Project deleted = getProjectByArtifactId(artifactId);
        if (deleted == null)
            return null;

        projectsByArtifactId.remove(artifactId);
        // The index key is rebuilt from the deleted project's own fields, which come from the same
        // record that was indexed at creation.
        artifactIdByProjectIdentifier.remove(new ProjectIdentifier(deleted.domainId,
                deleted.environmentName, deleted.externalProjectId, deleted.artifact.version));
        logger.info("Project deleted: {}", deleted);
        listeners.onProjectDeleted(deleted);
        return deleted;
    }

    @Override
    public Project getProjectByArtifactId(final String artifactId) {
        ArtifactRecord record = projectsByArtifactId.get(artifactId);
        if (record == null)
            return null;

        // Copies every record field into a new builder; stubs, components and operations are
        // passed as the values of the record's maps.
        Project.Builder project = Project.builder();
        project.artifact(record.artifact);
        project.domainId(record.domainId);
        project.environmentName(record.environmentName);
        project.name(record.name);
        project.description(record.description);
        project.externalProjectId(record.externalProjectId);
        project.publication(record.publication);
        project.stubs(record.stubs.values());
        project.components(record.components.values());
        project.operations(record.operations.values());
        return project.build();
    }

    @Override
    public Set<Project> getProjects() {
        // Builds a new immutable set on each call, with every project rebuilt from its record.
        ImmutableSet.Builder<Project> builder = ImmutableSet.builder();
        for (String artifactId : projectsByArtifactId.keySet())
            builder.add(getProjectByArtifactId(artifactId));
        return builder.build();
    }

    @Override
    public void addListener(final ProjectServiceListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(final ProjectServiceListener listener) {
        listeners.removeListener(listener);
    }

    // ---------------------------------------------------------------------

    private static class ArtifactRecord {
        private Long domainId;
        private String environmentName;
        private String externalProjectId;
        private String name;
        private String description;
        private ProjectArtifact artifact;
        private Activity publication;
        private final Map<String, StubDefinition> stubs = new HashMap<>();
        private final Map<String, Component> components = new HashMap<>();
        private final Map<String, Operation> operations = new HashMap<>();
    }

    /**
     * Key of the secondary index. equals and hashCode cover all four fields and accept null in any
     * of them, so two identifiers are equal exactly when each field is null on both sides or
     * equal.
     */
    private static class ProjectIdentifier {

        private final Long domainId;
        private final String environmentName;
        private final String externalProjectId;
        private final Version version;

        public ProjectIdentifier(final Long domainId, final String environmentName,
                final String externalProjectId, final Version version) {
            this.domainId = domainId;
            this.environmentName = environmentName;
            this.externalProjectId = externalProjectId;
            this.version = version;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination in which a null field contributes 0, keeping
            // hashCode consistent with equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((domainId == null) ? 0 : domainId.hashCode());
            result = prime * result
                    + ((environmentName == null) ? 0 : environmentName.hashCode());
            result = prime * result
                    + ((externalProjectId == null) ? 0 : externalProjectId.hashCode());
            result = prime * result + ((version == null) ? 0 : version.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ProjectIdentifier other = (ProjectIdentifier) obj;
            if (domainId == null) {
                if (other.domainId != null)
                    return false;
            } else if (!domainId.equals(other.domainId))
                return false;
            if (environmentName == null) {
                if (other.environmentName != null)
                    return false;
            } else if (!environmentName.equals(other.environmentName))
                return false;
            if (externalProjectId == null) {
                if (other.externalProjectId != null)
                    return false;
            } else if (!externalProjectId.equals(other.externalProjectId))
                return false;
            if (version == null) {
                if (other.version != null)
                    return false;
            } else if (!version.equals(other.version))
                return false;
            return true;
        }
    }

}
