/*
 * Builds a scenario from whatever stubs are live on a dashboard. It walks the dashboard's
 * projects, each project's stub definitions and each definition's stub instances. For every
 * instance whose status is RUNNING, RESETTING or SETTING, it adds a new stub configuration to the
 * scenario given at construction. The current project is held in a field while its definitions are
 * walked, so each instance can be tagged with its project's identifier. A flag records whether any
 * instance matched, for the caller to read with isAnyStubInstanceFound after the walk.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.ArrayList;
import java.util.List;

public class CreateScenarioVisitor extends Vie1Switch<Scenario> {

	private final Scenario scenario;
	private Project project;
	private boolean stubInstanceFound;

	public CreateScenarioVisitor(Scenario scenario) {
		this.scenario = scenario;
	}

	@Override
	public Scenario caseDashboard(Dashboard dashboard) {

		// Loops over a snapshot of the dashboard's project list rather than the live list.
		List<Project> projects = new ArrayList<Project>(dashboard.getProjects());

		for (Project project : projects) {
			caseProject(project);
		}

		return scenario;
	}

	@Override
	public Scenario caseProject(Project project) {

		// Must be set before this project's instances are visited, since caseStubInstance reads it
		// to tag each configuration.
		this.project = project;

		List<StubDefinition> stubDefinitions = project.getStubDefinitions();

		for (StubDefinition stubDefinition : stubDefinitions) {
			caseStubDefinition(stubDefinition);
		}

		return scenario;
	}

	@Override
	public Scenario caseStubDefinition(StubDefinition stubDefinition) {

		List<StubInstance> instances = stubDefinition.getInstances();

		for (StubInstance stubInstance : instances) {
			caseStubInstance(stubInstance);
		}

		return scenario;
	}

	@Override
	public Scenario caseStubInstance(StubInstance stubInstance) {

		// Instances in any other status are skipped and add nothing to the scenario.
		if (stubInstance.getStatus() == StubInstanceStatus.RUNNING || stubInstance.getStatus() == StubInstanceStatus.RESETTING || stubInstance.getStatus() == StubInstanceStatus.SETTING) {

			// The flag is never reset, so once set it stays true for any later walk with the same
			// visitor.
			stubInstanceFound = true;

			StubConfiguration stubConfiguration = Vie1Factory.eINSTANCE.createStubConfiguration();
			stubConfiguration.setTask(stubInstance.getTaskReference());
			stubConfiguration.setUniqueProjectIdentifier(project.getUniqueProjectIdentifier());

			scenario.getStubConfigurations().add(stubConfiguration);
		}

		return scenario;
	}

	public boolean isAnyStubInstanceFound() {
		return stubInstanceFound;
	}
}
