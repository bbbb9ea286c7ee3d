/*
 * Contract for reading a domain's automation plans, either as OSLC AutomationPlan resources,
 * fetched by unique id token or by a where filter, or as lighter reference objects listing an
 * environment's scenarios and stubs.
 */
package com.zaldarex.server.oslc.server.automation.plan;

import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.oslc.server.automation.id.InvalidIdTokenException;
import com.zaldarex.server.oslc.server.automation.id.UniqueId;
import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationPlanReference;
import com.zaldarex.server.oslc.shared.datamodel.OslcScenarioReference;
import com.zaldarex.server.oslc.shared.datamodel.OslcStubDefinitionReference;

import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.lyo.oslc4j.automation.AutomationPlan;

/**
 * The automation plans (stubs and scenarios) of one domain.
 */
public interface AutomationPlanService {

	/**
	 * InvalidIdTokenException signals a token that cannot be parsed; URISyntaxException signals a
	 * plan URI that cannot be built.
	 */
	AutomationPlan get(String uniqueId) throws URISyntaxException, InvalidIdTokenException;

	List<AutomationPlan> find(String where) throws URISyntaxException;

	List<OslcScenarioReference> findOslcScenarioReferences(EnvironmentReference environment);

	/**
	 * Stub lookups narrow by component and, in this overload, also by operation; the database
	 * variant narrows by database name instead.
	 */
	List<OslcStubDefinitionReference> findOslcStubDefinitionReferences(EnvironmentReference environmentReference,
			String componentName, String operationName);

	List<OslcStubDefinitionReference> findOslcStubDefinitionReferences(EnvironmentReference environmentReference,
			String componentName);

	List<OslcStubDefinitionReference> findOslcDatabaseStubDefinitionReferences(EnvironmentReference environmentReference,
			String componentName, String databaseName);

	OslcAutomationPlanReference getOslcAutomationPlanReference(UniqueId identifier);
}
