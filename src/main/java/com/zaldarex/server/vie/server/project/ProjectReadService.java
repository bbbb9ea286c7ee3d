/*
 * Answers read queries about projects, their components, operations and stub definitions, using
 * in-memory indexes that a listener keeps in step with the project store. The listener fills the
 * indexes from every stored project when it is built, then adds or removes entries on each create,
 * replace or delete event. The indexes hold only lowercased names and ids, and every hit is turned
 * back into an object by looking its project up by artifact id in the store. Stub queries first
 * narrow the projects by domain, environment, artifact id and version, then narrow each project's
 * stubs by id, component, operation and name filters.
 */
package com.zaldarex.server.vie.server.project;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.ProjectServiceListener;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.Version;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A finder service for projects, components, operations and stub definitions,
 * backed by indexes kept up to date from the {@link ProjectService}.
 */
public class ProjectReadService {

  private static final Logger logger = LoggerFactory.getLogger(ProjectReadService.class);

  /**
   * Source of project objects; the indexes below store only ids, which are resolved through this
   * store on each query, and an id whose project is gone is logged and skipped.
   */
  private final ProjectService projectStore;

  /**
   * Row is domain id, column is the environment name lowercased with the English locale, and the
   * value is the set of artifact ids in that cell; the set keeps insertion order and stays in the
   * table, even when empty, after its last project is deleted.
   */
  private final Table<Long, String, Set<String>> projectsByEnvironment = HashBasedTable.create();
  /**
   * Lowercased component, operation and stub names to their ids, across all projects;
   * ArrayListMultimap keeps duplicate pairs, so a pair put twice needs two removals.
   */
  private final Multimap<String, String> componentsByLowercaseName = ArrayListMultimap.create();
  private final Multimap<String, String> operationsByLowercaseName = ArrayListMultimap.create();
  private final Multimap<String, String> stubsByLowercaseName = ArrayListMultimap.create();
  /**
   * Component id and operation id to the ids of stubs linked to them; like the name maps these
   * span every project, so the finders intersect them with the current project's stub ids to drop
   * stubs that belong to other projects.
   */
  private final Multimap<String, String> stubsByComponent = ArrayListMultimap.create();
  private final Multimap<String, String> stubsByOperation = ArrayListMultimap.create();

  public ProjectReadService(final ProjectService projectStore) {
    this.projectStore = projectStore;
    // The indexer's constructor indexes every project already in the store before it is
    // registered, and from then on it receives write events; the index fields are already
    // initialized here, because field initializers run before the constructor body.
    this.projectStore.addListener(new ProjectIndexer());
  }

  public Project findByArtifactId(final String artifactId) {
    return projectStore.getProjectByArtifactId(artifactId);
  }

  /**
   * Looks up the project by artifact id and then the component by its id; the result is absent if
   * either is missing.
   */
  public Optional<Component> findComponent(final String artifactId, final String componentId) {
    Project project = projectStore.getProjectByArtifactId(artifactId);
    if (project == null) {
      return Optional.absent();
    }
    Component component = project.components.get(componentId);
    return Optional.fromNullable(component);
  }

  /**
   * Finds one stub by its id within a domain, environment and project by building a filter with
   * those four fields and running findStubs.
   */
  public Optional<StubDefinition> findStub(
      final long domainId,
      final String environmentName,
      final String artifactId,
      final String stubDefinitionId) {
    StubDefinitionFilter.Builder filter = StubDefinitionFilter.builder();
    filter.domainId(domainId);
    filter.environmentName(environmentName);
    filter.artifactId(artifactId);
    filter.definitionId(stubDefinitionId);
    Set<StubDefinition> found = findStubs(filter.build());
    // getOnlyElement returns the default null for an empty set, giving absent, and throws
    // IllegalArgumentException if more than one stub matched.
    return Optional.fromNullable(Iterables.getOnlyElement(found, null));
  }

  /**
   * Applies the filter in two stages: findProjects picks projects by domain, environment, artifact
   * id and version, then each project's stubs are narrowed. Exactly one branch runs per project,
   * chosen in this order: definition id, component id, component name, operation id, operation
   * name, definition name, else all stubs. Name filters compare ignoring case. Results from all
   * projects are merged into one immutable set.
   */
  public Set<StubDefinition> findStubs(final StubDefinitionFilter filter) {
    Set<Project> projects = findProjects(filter);
    if (projects.isEmpty()) {
      return Collections.emptySet();
    }

    ImmutableSet.Builder<StubDefinition> stubs = ImmutableSet.builder();
    for (Project project : projects) {
      // A definition id is a direct key into the project's stubs; of the other stub filters, only
      // the definition name is checked in this branch.
      if (filter.definitionId.isPresent()) {
        StubDefinition definition = project.stubs.get(filter.definitionId.get());
        if (definition != null) {
          if (filter.definitionName.isPresent()
              && !filter.definitionName.get().equalsIgnoreCase(definition.name)) {
            continue;
          }
          stubs.add(definition);
        }
      } else if (filter.componentId.isPresent()) {
        Component component = project.components.get(filter.componentId.get());
        if (component == null) {
          continue;
        }
        if (filter.componentName.isPresent()
            && !filter.componentName.get().equalsIgnoreCase(component.name)) {
          continue;
        }
        Set<String> stubIds;
        if (filter.operationId.isPresent()) {
          Operation operation = project.operations.get(filter.operationId.get());
          if (operation == null) {
            continue;
          }
          if (filter.operationName.isPresent()
              && !filter.operationName.get().equalsIgnoreCase(operation.name)) {
            continue;
          }
          // Intersects the project's stub ids with the stubs linked to the component and to the
          // operation. Example: project stubs s1, s2, s3; component linked to s1, s2; operation
          // linked to s2, s3; the result is s2.
          stubIds = new HashSet<>(project.stubs.keySet());
          stubIds.retainAll(stubsByComponent.get(component.id));
          stubIds.retainAll(stubsByOperation.get(operation.id));
          if (filter.definitionName.isPresent()) {
            // The name index keys were lowercased when written, so the filter name is lowercased
            // the same way before the lookup.
            stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
          }

        } else if (filter.operationName.isPresent()) {
          // Without an operation id, the operation name maps to ids across all projects; keeping
          // only this project's operations avoids stubs of same-named operations elsewhere, and no
          // match skips the project.
          Set<String> operationIds = new HashSet<>(
              operationsByLowercaseName.get(caseInsensitive(filter.operationName)));
          operationIds.retainAll(project.operations.keySet());
          if (operationIds.isEmpty()) {
            continue;
          }
          stubIds = new HashSet<>(project.stubs.keySet());
          stubIds.retainAll(stubsByComponent.get(component.id));
          // Union of the stubs linked to any matching operation, since one name may map to several
          // operations in a project.
          Set<String> matchingOperationName = new HashSet<>();
          for (String operationId : operationIds) {
            matchingOperationName.addAll(stubsByOperation.get(operationId));
          }
          stubIds.retainAll(matchingOperationName);
          if (filter.definitionName.isPresent()) {
            stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
          }

        } else {
          // Starts from the component's stubs and keeps those owned by this project.
          stubIds = new HashSet<>(stubsByComponent.get(component.id));
          stubIds.retainAll(project.stubs.keySet());
          if (filter.definitionName.isPresent()) {
            stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
          }
        }

        for (String stubId : stubIds) {
          stubs.add(project.stubs.get(stubId));
        }

      } else if (filter.componentName.isPresent()) {
        // A component name can map to several components; the stubs of all of them in this project
        // are unioned before the other filters narrow them.
        Set<String> componentIds = new HashSet<>(
            componentsByLowercaseName.get(caseInsensitive(filter.componentName)));
        componentIds.retainAll(project.components.keySet());
        if (componentIds.isEmpty()) {
          continue;
        }
        Set<String> stubIds;
        if (filter.operationId.isPresent()) {
          Operation operation = project.operations.get(filter.operationId.get());
          if (operation == null) {
            continue;
          }
          if (filter.operationName.isPresent()
              && !filter.operationName.get().equalsIgnoreCase(operation.name)) {
            continue;
          }
          // Union over every matching component, then restricted to this project and to the given
          // operation's stubs.
          stubIds = new HashSet<>();
          for (String componentId : componentIds) {
            stubIds.addAll(stubsByComponent.get(componentId));
          }
          stubIds.retainAll(project.stubs.keySet());
          stubIds.retainAll(stubsByOperation.get(operation.id));
          if (filter.definitionName.isPresent()) {
            stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
          }

        } else if (filter.operationName.isPresent()) {
          Set<String> operationIds = new HashSet<>(
              operationsByLowercaseName.get(caseInsensitive(filter.operationName)));
          operationIds.retainAll(project.operations.keySet());
          if (operationIds.isEmpty()) {
            continue;
          }
          stubIds = new HashSet<>();
          for (String componentId : componentIds) {
            stubIds.addAll(stubsByComponent.get(componentId));
          }
          stubIds.retainAll(project.stubs.keySet());
          Set<String> matchingOperationName = new HashSet<>();
          for (String operationId : operationIds) {
            matchingOperationName.addAll(stubsByOperation.get(operationId));
          }
          stubIds.retainAll(matchingOperationName);
          if (filter.definitionName.isPresent()) {
            stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
          }

        } else {
          stubIds = new HashSet<>();
          for (String componentId : componentIds) {
            stubIds.addAll(stubsByComponent.get(componentId));
          }
          stubIds.retainAll(project.stubs.keySet());
          if (filter.definitionName.isPresent()) {
            stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
          }
        }

        for (String stubId : stubIds) {
          stubs.add(project.stubs.get(stubId));
        }

      } else if (filter.operationId.isPresent()) {
        // Operation id with no component filter: the operation must exist in this project and
        // match any given operation name.
        Operation operation = project.operations.get(filter.operationId.get());
        if (operation == null) {
          continue;
        }
        if (filter.operationName.isPresent()
            && !filter.operationName.get().equalsIgnoreCase(operation.name)) {
          continue;
        }
        Set<String> stubIds = new HashSet<>(stubsByOperation.get(operation.id));
        stubIds.retainAll(project.stubs.keySet());
        if (filter.definitionName.isPresent()) {
          stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
        }
        for (String stubId : stubIds) {
          stubs.add(project.stubs.get(stubId));
        }

      } else if (filter.operationName.isPresent()) {
        // Operation name alone: the union of stubs over this project's operations that carry that
        // name.
        Set<String> operationIds = new HashSet<>(
            operationsByLowercaseName.get(caseInsensitive(filter.operationName)));
        operationIds.retainAll(project.operations.keySet());
        if (operationIds.isEmpty()) {
          continue;
        }
        Set<String> stubIds = new HashSet<>();
        for (String operationId : operationIds) {
          stubIds.addAll(stubsByOperation.get(operationId));
        }
        stubIds.retainAll(project.stubs.keySet());
        if (filter.definitionName.isPresent()) {
          stubIds.retainAll(stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
        }
        for (String stubId : stubIds) {
          stubs.add(project.stubs.get(stubId));
        }

      } else if (filter.definitionName.isPresent()) {
        // Only a stub name: the name index spans all projects, so its ids are restricted to this
        // project's stubs.
        Set<String> stubIds = new HashSet<>(
            stubsByLowercaseName.get(caseInsensitive(filter.definitionName)));
        stubIds.retainAll(project.stubs.keySet());
        for (String stubId : stubIds) {
          stubs.add(project.stubs.get(stubId));
        }
      } else {
        // No stub-level filter: every stub of each selected project is returned.
        stubs.addAll(project.stubs.values());
      }
    }

    return stubs.build();
  }

  /**
   * Collects every artifact id indexed under the domain across all its environments and resolves
   * each through the store.
   */
  public Set<Project> getProjectsInDomain(final Long domainId) {
    Iterable<String> projectIds = Iterables.concat(projectsByEnvironment.row(domainId).values());
    if (projectIds == null) {
      return Collections.emptySet();
    }

    ImmutableSet.Builder<Project> projects = ImmutableSet.builder();
    // Copying into an ImmutableSet drops an artifact id listed under more than one environment, so
    // each project is looked up once.
    for (String projectId : ImmutableSet.copyOf(projectIds)) {
      Project project = projectStore.getProjectByArtifactId(projectId);
      if (project == null) {
        // Index out of sync store
        logger.warn("Index out of sync with store: Project executable not found: {}", projectId);
        continue;
      }
      projects.add(project);
    }
    return projects.build();
  }

  /**
   * Lowercases the environment name to match the column key; the cell is null when never indexed
   * and may be empty after deletes, and both give an empty result.
   */
  public Set<Project> getProjectsInEnvironment(final Long domainId,
      final String environmentName) {
    Set<String> projectIds = projectsByEnvironment.get(domainId, lowercase(environmentName));
    if (projectIds == null || projectIds.isEmpty()) {
      return Collections.emptySet();
    }

    ImmutableSet.Builder<Project> projects = ImmutableSet.builder();
    for (String projectId : ImmutableSet.copyOf(projectIds)) {
      Project project = projectStore.getProjectByArtifactId(projectId);
      if (project == null) {
        // Index out of sync store
        logger.warn("Index out of sync with store: Project executable not found: {}", projectId);
        continue;
      }
      projects.add(project);
    }
    return projects.build();
  }

  /**
   * Scan the index for any project that matches the given filter. Does not search stubs or other
   * metadata, just the Project itself.
   *
   * @return the projects matching the domain/env/artifactId/version elements of the filter
   */
  private Set<Project> findProjects(StubDefinitionFilter filter) {
    // Candidate artifact ids come from the environment table: one cell when both domain and
    // environment are given, a whole row for a domain, a whole column for an environment, or every
    // cell.
    Iterable<String> candidates;
    if (filter.domainId.isPresent() && filter.environmentName.isPresent()) {
      candidates = projectsByEnvironment
          .get(filter.domainId.get(), caseInsensitive(filter.environmentName));
    } else if (filter.domainId.isPresent()) {
      candidates = Iterables
          .concat(projectsByEnvironment.row(filter.domainId.get()).values());
    } else if (filter.environmentName.isPresent()) {
      candidates = Iterables
          .concat(projectsByEnvironment
              .column(caseInsensitive(filter.environmentName)).values());
    } else {
      candidates = Iterables.concat(projectsByEnvironment.values());
    }

    // Table.get returns null for a missing cell, and an empty iterator means nothing is indexed
    // under these keys.
    if (candidates == null || !candidates.iterator().hasNext()) {
      return Collections.emptySet();
    }

    // With an artifact id, only that project is fetched; it counts only if its id is among the
    // candidates and, when a version is given, its artifact version is equal.
    if (filter.artifactId.isPresent()) {
      Project project = projectStore.getProjectByArtifactId(filter.artifactId.get());
      if (project != null && Iterables.contains(candidates, project.artifact.artifactId)
          && (!filter.version.isPresent()
              || filter.version.get().equals(project.artifact.version))) {
        return ImmutableSet.of(project);
      }
      return Collections.emptySet();
    }

    ImmutableSet.Builder<Project> projects = ImmutableSet.builder();
    for (String candidateId : candidates) {
      Project project = projectStore.getProjectByArtifactId(candidateId);
      if (project == null) {
        // Index out of sync store
        logger.warn("Index out of sync with store: Project executable not found: {}", candidateId);
        continue;
      }

      // A version filter compares with equals against the project's artifact version and skips
      // projects that differ.
      if (filter.version.isPresent()
          && !filter.version.get().equals(project.artifact.version)) {
        continue;
      }

      projects.add(project);
    }
    return projects.build();
  }

  /**
   * Precondition: the Optional must be present, since get on an absent one throws
   * IllegalStateException; every caller checks isPresent first.
   */
  private String caseInsensitive(final Optional<String> filter) {
    return filter.get().toLowerCase(Locale.ENGLISH);
  }

  /**
   * The English locale makes lowercasing give the same keys whatever the default locale; index
   * writers and lookups both go through this or caseInsensitive.
   */
  private static String lowercase(final String name) {
    return name.toLowerCase(Locale.ENGLISH);
  }

  /**
   * Immutable set of optional stub-query criteria; an absent field places no constraint on the
   * search.
   */
  public static class StubDefinitionFilter {

    /**
     * Mutable collector for the filter fields; any field never set, or set to null, stays null and
     * becomes absent in build.
     */
    public static class Builder {

      private Long domainId;
      private String definitionId;
      private String definitionName;
      private String artifactId;
      private String environmentName;
      private String componentId;
      private String componentName;
      private String operationId;
      private String operationName;
      private Version version;

      public Builder domainId(final Long domainId) {
        this.domainId = domainId;
        return this;
      }

      public Builder environmentName(final String environmentName) {
        this.environmentName = environmentName;
        return this;
      }

      public Builder componentId(final String componentId) {
        this.componentId = componentId;
        return this;
      }

      public Builder componentName(final String componentName) {
        this.componentName = componentName;
        return this;
      }

      public Builder operationId(final String operationId) {
        this.operationId = operationId;
        return this;
      }

      public Builder operationName(final String operationName) {
        this.operationName = operationName;
        return this;
      }

      public Builder version(final Version version) {
        this.version = version;
        return this;
      }

      public Builder definitionId(final String definitionId) {
        this.definitionId = definitionId;
        return this;
      }

      public Builder definitionName(final String definitionName) {
        this.definitionName = definitionName;
        return this;
      }

      public Builder artifactId(final String artifactId) {
        this.artifactId = artifactId;
        return this;
      }

      public StubDefinitionFilter build() {
        return new StubDefinitionFilter(this);
      }
    }

    public final Optional<Long> domainId;
    public final Optional<String> environmentName;
    public final Optional<String> artifactId;
    public final Optional<String> definitionId;
    public final Optional<String> definitionName;
    public final Optional<String> componentId;
    public final Optional<String> componentName;
    public final Optional<String> operationId;
    public final Optional<String> operationName;
    public final Optional<Version> version;

    /**
     * Wraps each builder field with fromNullable, so the filter never holds a null Optional and
     * later builder calls do not change it.
     */
    private StubDefinitionFilter(final Builder builder) {
      this.domainId = Optional.fromNullable(builder.domainId);
      this.definitionId = Optional.fromNullable(builder.definitionId);
      this.definitionName = Optional.fromNullable(builder.definitionName);
      this.artifactId = Optional.fromNullable(builder.artifactId);
      this.environmentName = Optional.fromNullable(builder.environmentName);
      this.componentId = Optional.fromNullable(builder.componentId);
      this.componentName = Optional.fromNullable(builder.componentName);
      this.operationId = Optional.fromNullable(builder.operationId);
      this.operationName = Optional.fromNullable(builder.operationName);
      this.version = Optional.fromNullable(builder.version);
    }

    public static Builder builder() {
      return new Builder();
    }

  }

  /**
   * Hook into the write-side of the project store, to maintain indexed data.
   * Iterates through existing projects to create the initial index.
   */
  private class ProjectIndexer implements ProjectServiceListener {

    /**
     * Performs the same indexing as onProjectCreated for each project already in the store, giving
     * the initial index.
     */
    ProjectIndexer() {
      for (Project project : projectStore.getProjects()) {
        Set<String> existing = projectsByEnvironment
            .get(project.domainId, lowercase(project.environmentName));
        // A cell's set is created lazily for the first project in that domain and environment.
        if (existing == null) {
          existing = new LinkedHashSet<>();
          projectsByEnvironment
              .put(project.domainId, lowercase(project.environmentName), existing);
        }
        existing.add(project.artifact.artifactId);

        // Each stub name is lowercased without a null check, so stub names must be non-null;
        // component and operation names below may be null and are then left out of the name
        // indexes.
        for (StubDefinition stub : project.stubs.values()) {
          stubsByLowercaseName.put(lowercase(stub.name), stub.id);
          for (String componentId : stub.componentIds) {
            stubsByComponent.put(componentId, stub.id);
          }
          for (String operationId : stub.operationIds) {
            stubsByOperation.put(operationId, stub.id);
          }
        }

        for (Component component : project.components.values()) {
          if (component.name != null) {
            componentsByLowercaseName.put(lowercase(component.name), component.id);
          }
        }

        for (Operation operation : project.operations.values()) {
          if (operation.name != null) {
            operationsByLowercaseName.put(lowercase(operation.name), operation.id);
          }
        }
      }
    }

    /**
     * Adds the project's artifact id to its domain and environment cell and its stubs, components
     * and operations to the id and name maps.
     */
    @Override
    public void onProjectCreated(final Project project) {
      Set<String> existing = projectsByEnvironment
          .get(project.domainId, lowercase(project.environmentName));
      if (existing == null) {
        existing = new LinkedHashSet<>();
        projectsByEnvironment.put(project.domainId, lowercase(project.environmentName), existing);
      }
      existing.add(project.artifact.artifactId);

      for (StubDefinition stub : project.stubs.values()) {
        stubsByLowercaseName.put(lowercase(stub.name), stub.id);
        for (String componentId : stub.componentIds) {
          stubsByComponent.put(componentId, stub.id);
        }
        for (String operationId : stub.operationIds) {
          stubsByOperation.put(operationId, stub.id);
        }
      }

      for (Component component : project.components.values()) {
        if (component.name != null) {
          componentsByLowercaseName.put(lowercase(component.name), component.id);
        }
      }

      for (Operation operation : project.operations.values()) {
        if (operation.name != null) {
          operationsByLowercaseName.put(lowercase(operation.name), operation.id);
        }
      }
    }

    @Override
    public void onProjectReplaced(final Project oldProject, final Project newProject) {
      // Delete must run before create: if both versions share an artifact id, creating first would
      // find the id already in the environment set, and the delete that follows would then remove
      // it, dropping the new project from the index.
      onProjectDeleted(oldProject);
      onProjectCreated(newProject);
    }

    @Override
    public void onProjectDeleted(final Project project) {
      // Assumes the project's cell exists, as it does for any project indexed before; the emptied
      // set stays in the table.
      projectsByEnvironment.get(project.domainId, lowercase(project.environmentName))
          .remove(project.artifact.artifactId);

      for (StubDefinition stub : project.stubs.values()) {
        // remove with a key and value drops one occurrence of the pair, undoing one put made when
        // the project was indexed.
        stubsByLowercaseName.remove(lowercase(stub.name), stub.id);
        for (String componentId : stub.componentIds) {
          stubsByComponent.remove(componentId, stub.id);
        }
        for (String operationId : stub.operationIds) {
          stubsByOperation.remove(operationId, stub.id);
        }
      }

      for (Component component : project.components.values()) {
        if (component.name != null) {
          componentsByLowercaseName.remove(lowercase(component.name), component.id);
        }
      }

      for (Operation operation : project.operations.values()) {
        if (operation.name != null) {
          operationsByLowercaseName.remove(lowercase(operation.name), operation.id);
        }
      }
    }

  }
}
