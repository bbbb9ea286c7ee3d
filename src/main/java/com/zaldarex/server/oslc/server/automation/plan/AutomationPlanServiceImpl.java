/*
 * Answers OSLC automation plan queries for one domain by combining stub definitions from
 * ProjectReadService with scenarios from ScenarioService. The constructor parses and checks the
 * domain id once, and every later lookup filters on it. A plan id string is parsed by
 * UniqueId.from, and its subtype picks the source: a stub id is looked up by environment, artifact
 * and stub id, and a scenario id by scenario id. Stub plans are built by createPlan and scenario
 * plans by the transformer, and each plan's about URI is baseURL with the id token appended as a
 * path.
 */
package com.zaldarex.server.oslc.server.automation.plan;

import com.google.common.base.Optional;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.oslc.server.automation.DomainNotFoundException;
import com.zaldarex.server.oslc.server.automation.Transformer;
import com.zaldarex.server.oslc.server.automation.id.InvalidIdTokenException;
import com.zaldarex.server.oslc.server.automation.id.ScenarioUniqueId;
import com.zaldarex.server.oslc.server.automation.id.StubUniqueId;
import com.zaldarex.server.oslc.server.automation.id.UniqueId;
import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationPlanReference;
import com.zaldarex.server.oslc.shared.datamodel.OslcScenarioReference;
import com.zaldarex.server.oslc.shared.datamodel.OslcStubDefinitionReference;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.UriBuilder;

import org.eclipse.lyo.oslc4j.automation.AutomationPlan;

/**
 * 
 * AutomationPlan service implementation.
 * 
 *
 */
public class AutomationPlanServiceImpl implements AutomationPlanService {

	private static final Logger LOG = Logger
			.getLogger(AutomationPlanServiceImpl.class.getName());

	/**
	 * Numeric domain id, fixed at construction and applied to every stub filter and scenario
	 * query.
	 */
	private final Long domainId;
	private final Transformer<ScenarioReference, AutomationPlan> scenarioTransformer;
	private final String baseURL;

	private final ScenarioService scenarioService;

	private final ProjectReadService projectService;

	public AutomationPlanServiceImpl(
			ProjectReadService projectService,
			DomainService domainService,
			ScenarioService scenarioService, 
			String baseURL, String domainId)
			throws DomainNotFoundException {
		this.projectService = projectService;
		this.scenarioService = scenarioService;
		this.baseURL = baseURL;
		this.scenarioTransformer = new ScenarioReferenceToAutomationPlanTransformer();
		// A non-numeric id such as "abc" fails parsing, and a number with no matching domain gets
		// null from getDomainById. Both cases raise DomainNotFoundException, so a built instance
		// always refers to an existing domain.
		try {
			this.domainId = Long.parseLong(domainId);
			if (domainService.getDomainById(this.domainId) == null) {
				throw new DomainNotFoundException(domainId);
			}
		} catch (NumberFormatException e) {
			throw new DomainNotFoundException(domainId);
		}
	}

	@Override
	public AutomationPlan get(String uniqueId) throws URISyntaxException,
			InvalidIdTokenException {
		// A null string throws InvalidIdTokenException. An unknown prefix gives null, which fails
		// both instanceof checks and ends in the IllegalStateException below.
		UniqueId identifier = UniqueId.from(uniqueId);
		AutomationPlan plan;
		
		if (identifier instanceof StubUniqueId) {
			plan = getPlan((StubUniqueId) identifier);
		} else if (identifier instanceof ScenarioUniqueId) {
			plan = getPlan((ScenarioUniqueId) identifier);
		}else{
			throw new IllegalStateException("Unknown id");
		}
		return plan;
	}

	@Override
	public List<AutomationPlan> find(String where) throws URISyntaxException {
		// Stub plans come first, in the order findStubs returns them, and scenario plans are
		// appended after them.
		List<AutomationPlan> plans = new ArrayList<>();
		for (StubDefinition stub : projectService.findStubs(ProjectReadService.StubDefinitionFilter.builder()
				.domainId(domainId).build())) {
			// Each stub's own environment name and artifact id form its token. createPlan returns
			// null when the token cannot be built, and that null is added to the list as it is.
			plans.add(createPlan(stub.environmentName,
					stub.artifactId, stub));
		}
		List<AutomationPlan> scenarioPlans = getPlans(where);
		plans.addAll(scenarioPlans);
		return plans;
	}
	
	@Override
	public List<OslcScenarioReference> findOslcScenarioReferences(EnvironmentReference environment) {
		// Scenarios are looked up by the environment's logical identifier, not by this instance's
		// domain id.
		List<ScenarioReference> scenarioReferences = scenarioService.findScenarioReferences(environment.getLogicalIdentifier());
		return CollectionUtils.transform(scenarioReferences, new Function<ScenarioReference, OslcScenarioReference>() {
			@Override
			public OslcScenarioReference apply(ScenarioReference input) {
				String scenarioUri = null;
				// A failure to build the URI is logged and leaves scenarioUri null, and the
				// reference is still returned.
				try {
					scenarioUri = ScenarioReferenceToAutomationPlanTransformer.createUniqueURI(baseURL, input).toString();
				} catch (Exception e) { // TODO handle this better
					LOG.log(Level.WARNING, "Cannot create identifier for scenario: " + input.name, e);
				}
				return new OslcScenarioReference(input.id, input.name, input.owner,
						input.environmentReference, input.status, scenarioUri);
			}
		});
	}
	
	@Override
	public List<OslcStubDefinitionReference> findOslcStubDefinitionReferences(
			EnvironmentReference environmentReference, String componentName,
			String operationName) {
		// Filters on domain, environment name, component and operation.
		ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder();
		filter.domainId(domainId);
		filter.environmentName(environmentReference.name);
		filter.componentName(componentName);
		filter.operationName(operationName);
		
		List<OslcStubDefinitionReference> stubs = new LinkedList<OslcStubDefinitionReference>();
		for (StubDefinition stub : projectService.findStubs(filter.build())) {
			stubs.add(createStub(stub));
		}
		return stubs;
	}
	
	@Override
	public List<OslcStubDefinitionReference> findOslcStubDefinitionReferences(
			EnvironmentReference environmentReference, String componentName) {
		// Same lookup as the overload above, but no operation name is set on the filter.
		ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder();
		filter.domainId(domainId);
		filter.environmentName(environmentReference.name);
		filter.componentName(componentName);
		
		List<OslcStubDefinitionReference> stubs = new LinkedList<OslcStubDefinitionReference>();
		for (StubDefinition stub : projectService.findStubs(filter.build())) {
			stubs.add(createStub(stub));
		}
		return stubs;
	}

	@Override
	 public List<OslcStubDefinitionReference> findOslcDatabaseStubDefinitionReferences(EnvironmentReference environmentReference,
			 String componentName, String databaseName) {		
		ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder();
		filter.domainId(domainId);
		filter.environmentName(environmentReference.name);
		filter.componentName(componentName);
		// The database name is placed in the filter's operation name field.
		filter.operationName(databaseName);
		
		List<OslcStubDefinitionReference> stubs = new LinkedList<OslcStubDefinitionReference>();
		for (StubDefinition stub : projectService.findStubs(filter.build())) {
			stubs.add(createStub(stub));
		}
		return stubs;
	}
	
	@Override
	public OslcAutomationPlanReference getOslcAutomationPlanReference(UniqueId identifier) {
		// Uses the same dispatch as get but takes an already parsed id, so a null identifier also
		// ends in IllegalStateException.
		OslcAutomationPlanReference plan;
		
		if (identifier instanceof StubUniqueId) {
			plan = getPlanReference((StubUniqueId) identifier);
		} else if (identifier instanceof ScenarioUniqueId) {
			plan = getPlanReference((ScenarioUniqueId) identifier);
		}else{
			throw new IllegalStateException("Unknown id");
		}
		return plan;
	}

	private AutomationPlan getPlan(ScenarioUniqueId identifier) throws URISyntaxException, InvalidIdTokenException {

		// The reference returned here goes straight to the transformer without a null check.
		ScenarioReference scenarioReference = scenarioService
				.getScenarioReference(identifier.getScenarioId());
		return scenarioTransformer.transform(baseURL,
				scenarioReference);
	}

	private AutomationPlan getPlan(StubUniqueId identifier) throws URISyntaxException, InvalidIdTokenException {
		// Stub lookup needs all four keys. An absent stub yields null rather than an exception.
		Optional<StubDefinition> stub = projectService.findStub(domainId, identifier.getEnvName(), 
				identifier.getUniqueProjectIdentifier(), identifier.getId());
		if (stub.isPresent()) {
			return createPlan(identifier.getEnvName(), identifier.getUniqueProjectIdentifier(),
					stub.get());
		}
		return null;
	}

	private List<AutomationPlan> getPlans(String where)
			throws URISyntaxException {
		// Scenario plans cover the whole domain, not one environment.
		final List<ScenarioReference> scenarioReferences = scenarioService
				.findScenarioReferences(new DomainId(domainId));
		final List<AutomationPlan> plans = new ArrayList<>(
				scenarioReferences.size());

		for (final ScenarioReference scenarioReference : scenarioReferences) {
			// A scenario whose token is invalid is logged at SEVERE and skipped, so the result can
			// be shorter than scenarioReferences.
			try {
				final AutomationPlan plan = scenarioTransformer.transform(
						baseURL, scenarioReference);
				plans.add(plan);
			} catch (InvalidIdTokenException e) {
				LOG.severe("Unable to create unique ID due to invalid token: "
						+ e.getToken());
			}
		}
		return plans;
	}

	private OslcAutomationPlanReference getPlanReference(ScenarioUniqueId identifier) {
		ScenarioReference scenarioReference = scenarioService.getScenarioReference(identifier.getScenarioId());
		if (scenarioReference == null) {
			return null;
		}
		// The environment comes from the scenario reference, and the id is the caller's token
		// unchanged. The last argument is true here and false in the stub variant.
		return new OslcAutomationPlanReference(scenarioReference.environmentReference.getLogicalIdentifier(),
				identifier.asString(), scenarioReference.name, true);
	}

	private OslcAutomationPlanReference getPlanReference(StubUniqueId identifier) {
		Optional<StubDefinition> stub = projectService.findStub(domainId, identifier.getEnvName(), 
				identifier.getUniqueProjectIdentifier(), identifier.getId());
		if (stub.isPresent()) {
			// The environment id is built from this instance's domain id and the environment name
			// taken from the token, not from the stub found.
			return new OslcAutomationPlanReference(new EnvironmentId(domainId, identifier.getEnvName()),
					identifier.asString(), stub.get().name, false);
		}
		return null;
	}
	
	private AutomationPlan createPlan(String environment, String artifactId, StubDefinition stub) {
		try {
			AutomationPlan plan = new AutomationPlan();
			plan.setDescription(stub.description);
			// created.at and lastUpdated.at go to the Date(long) constructor, which reads them as
			// milliseconds since the epoch.
			plan.setCreated(new Date(stub.created.at));
			plan.setModified(new Date(stub.lastUpdated.at));
			plan.setTitle(stub.name);
			// About and identifier use the same token, built twice from the same inputs. For
			// example, token "stub$dev$p1$s7" appended as a path to baseURL gives the plan URI.
			plan.setAbout(UriBuilder.fromUri(baseURL).path(UniqueId.from(environment, artifactId, stub).asString()).build());
			plan.setIdentifier(UniqueId.from(environment, artifactId, stub).asString());
			return plan;
		} catch (InvalidIdTokenException e) {
			return null;
		}		
	}

	/**
	 * The reference carries the stub's plan token and the plan URI built as in createPlan.
	 */
	private OslcStubDefinitionReference createStub(StubDefinition stub) {
		try {
			// The token comes from the stub's own environment name and artifact id. On
			// InvalidIdTokenException null is returned, and callers add it to their list as it is.
			String id = UniqueId.from(stub.environmentName, stub.artifactId, stub).asString();
			return new OslcStubDefinitionReference(id, stub.name, UriBuilder.fromUri(baseURL).path(id).build().toString());
		} catch (InvalidIdTokenException e) {
			return null;
		}
	}

}
