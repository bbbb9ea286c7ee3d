/*
 * Converts wire projects from the server into client Project objects and remembers which wire
 * project each one came from. Environments are reduced to their names, and stub definitions go
 * through StubDefinitionFactory; toWireProject later reverses the mapping so a project can be sent
 * back to the server.
 */
package com.zaldarex.server.vie.client.presenter;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.Project;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.shared.datamodel.WireProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectFactory {

	private final StubDefinitionFactory stubDefinitionsFactory;
	/**
	 * Entries build up over every create call and are found through the equals and hashCode of
	 * Project.
	 */
	private final Map<Project, WireProject> projectsReverseCache = new HashMap<>();

	public ProjectFactory(StubDefinitionFactory stubDefinitionsFactory) {
		this.stubDefinitionsFactory = stubDefinitionsFactory;
	}

	public List<Project> create(List<WireProject> wireProjects) {
		// Keeps the input order; an empty input gives an empty list.
		List<Project> projects = new ArrayList<Project>(wireProjects.size());
		for (WireProject wireProject : wireProjects) {
			projects.add(create(wireProject));
		}
		return projects;
	}

	public Project create(WireProject wireProject) {
		String name = wireProject.getName();
		String version = wireProject.getVersion();
		List<String> environmentNames = convertEnvironments(wireProject.getEnvironments());
		// Copied into a new ArrayList, so the Project holds its own list rather than the returned
		// collection.
		List<StubDefinition> stubs = new ArrayList<StubDefinition>(
				stubDefinitionsFactory.create(wireProject.getStubs()));
		Project project = new Project(name, version, environmentNames, stubs);
		// Recording the pair here is what lets deleteProject map a displayed row back to its wire
		// project.
		projectsReverseCache.put(project, wireProject);
		return project;
	}

	private List<String> convertEnvironments(
			List<EnvironmentDetails> wireEnvironments) {
		List<String> environments = new ArrayList<String>(
				wireEnvironments.size());
		for (EnvironmentDetails wireEnvironment : wireEnvironments) {
			environments.add(wireEnvironment.name);
		}
		return environments;
	}

	public WireProject toWireProject(Project project) {
		// Returns null when no equal project has been recorded by this factory.
		return projectsReverseCache.get(project);
	}
}
