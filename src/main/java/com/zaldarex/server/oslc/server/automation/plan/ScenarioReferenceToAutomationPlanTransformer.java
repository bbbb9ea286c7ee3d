/*
 * Builds an OSLC automation plan for a scenario, deriving both the identifier and the about URI
 * from the scenario's unique id token, so the two match.
 */
package com.zaldarex.server.oslc.server.automation.plan;

import com.zaldarex.server.oslc.server.automation.Transformer;
import com.zaldarex.server.oslc.server.automation.id.InvalidIdTokenException;
import com.zaldarex.server.oslc.server.automation.id.UniqueId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.core.UriBuilder;

import org.eclipse.lyo.oslc4j.automation.AutomationPlan;

/**
 * Makes the automation plan of a scenario: its name as title, its unique id token as identifier
 * and baseURL/token as the resource URI.
 */
public class ScenarioReferenceToAutomationPlanTransformer implements Transformer<ScenarioReference, AutomationPlan> {

	public static URI createUniqueURI(String baseURL, ScenarioReference scenarioReference) throws InvalidIdTokenException {
		// UriBuilder appends the token as a path segment and adds a slash where needed: base
		// /plans and token T give /plans/T.
		return UriBuilder.fromUri(baseURL).path(UniqueId.from(scenarioReference).asString()).build();
	}

	@Override
	public AutomationPlan transform(String baseURL, ScenarioReference from) throws URISyntaxException, InvalidIdTokenException {
		AutomationPlan plan = new AutomationPlan();
		plan.setTitle(from.name);
		// A reference that cannot form a token throws InvalidIdTokenException here, before any URI
		// is built.
		plan.setIdentifier(UniqueId.from(from).asString());
		plan.setAbout(createUniqueURI(baseURL, from));
		return plan;
	}
}
