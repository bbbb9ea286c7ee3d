/*
 * Creates a new AutomationPlanServiceImpl for each call, bound to one base URL and domain id and
 * sharing the three services passed to this factory's constructor.
 */
package com.zaldarex.server.oslc.server.automation.plan;

import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.oslc.server.automation.DomainNotFoundException;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;

public class AutomationPlanServiceFactory {

	private final DomainService domainService;
	private final ProjectReadService projectService;
	private final ScenarioService scenarioService;

	public AutomationPlanServiceFactory(final DomainService domainService,
			final ProjectReadService projectService, final ScenarioService scenarioService) {
		this.domainService = domainService;
		this.projectService = projectService;
		this.scenarioService = scenarioService;
	}

	/**
	 * Each call runs the implementation's constructor, so a non-numeric or unknown domain id
	 * surfaces here as DomainNotFoundException.
	 */
	public AutomationPlanService getService(final String baseURL,
			final String domainId) throws DomainNotFoundException {
		return new AutomationPlanServiceImpl(projectService, domainService,
				scenarioService, baseURL, domainId);
	}

}
