/*
 * Serves XML endpoints under /scenarios that list scenarios, describe one scenario with its stubs,
 * start a scenario and stop it. Each endpoint first checks a scenario permission with a null
 * domain id. Reads go through the scenario, stub and project read services, and the results are
 * mapped into REST model objects with links built by buildHref and buildStubDefinitionHref. The
 * link from queryScenarios has the same domainId/env/id/ shape as the paths that the other three
 * endpoints accept. Writes go through the scenario write service, which starts or stops a scenario
 * by its id.
 */
package com.zaldarex.server.vie.server.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.rest.DomainNotFoundRestException;
import com.zaldarex.server.container.server.rest.DomainOrEnvironmentNotFoundRestException;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.rest.scenarios.Scenarios;
import com.zaldarex.server.vie.server.rest.scenarios.StartScenario;
import com.zaldarex.server.vie.server.rest.stubs.Agent;
import com.zaldarex.server.vie.server.rest.stubs.AgentAttribute;
import com.zaldarex.server.vie.server.rest.stubs.BehaviourInstance;
import com.zaldarex.server.vie.server.rest.stubs.DisablePerformanceOptimisationsState;
import com.zaldarex.server.vie.server.rest.stubs.Distribution;
import com.zaldarex.server.vie.server.rest.stubs.Engine;
import com.zaldarex.server.vie.server.rest.stubs.ResponseTime;
import com.zaldarex.server.vie.server.rest.stubs.WorkerThreadCount;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioState;
import com.zaldarex.server.vie.server.scenario.ScenarioWriteService;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.server.vie.shared.datamodel.ScenarioStatus;

import jakarta.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriUtils;

@Controller
@RequestMapping(value = "/scenarios", produces = { MediaType.APPLICATION_XML_VALUE })
public class ScenariosRestServiceController
{

	private static final Logger logger = Logger.getLogger(ScenariosRestServiceController.class.getName());

	// Translates internal scenario states into the status reported to clients: STARTING and
	// REPAIRING both show as DEPLOYING, and BROKEN shows as ERROR. A state with no entry gives a
	// null status in getScenarioDefinition.
	private static final Map<ScenarioState, ScenarioStatus> statuses = ImmutableMap
			.<ScenarioState, ScenarioStatus> builder()
			.put(ScenarioState.STOPPED, ScenarioStatus.STOPPED).put(ScenarioState.STARTING, ScenarioStatus.DEPLOYING)
			.put(ScenarioState.RUNNING, ScenarioStatus.RUNNING).put(ScenarioState.REPAIRING, ScenarioStatus.DEPLOYING)
			.put(ScenarioState.STOPPING, ScenarioStatus.STOPPING).put(ScenarioState.BROKEN, ScenarioStatus.ERROR)
			.build();

	private final ScenarioWriteService scenarioWriteService;
	private final ScenarioReadService scenarioReadService;
	private final StubReadService stubReadService;
	private final ProjectReadService projectReadService;
	private final DomainService domainService;
	private final PermissionCheckService permissionCheckService;

	public ScenariosRestServiceController(
			ScenarioWriteService scenarioWriteService,
			ScenarioReadService scenarioReadService,
			StubReadService stubReadService,
			ProjectReadService projectReadService,
			DomainService domainService,
			PermissionCheckService permissionCheckService)
	{
		this.scenarioWriteService = scenarioWriteService;
		this.scenarioReadService = scenarioReadService;
		this.stubReadService = stubReadService;
		this.projectReadService = projectReadService;
		this.domainService = domainService;
		this.permissionCheckService = permissionCheckService;
	}

	// Every parameter is optional, but the domain must resolve to an existing domain, otherwise
	// DomainNotFoundRestException is thrown.
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public @ResponseBody Scenarios queryScenarios(
			@RequestParam(required = false) final String domain,
			@RequestParam(required = false) final String env,
			@RequestParam(required = false) final String scenarioName,
			@RequestParam(required = false) final String scenarioId,
			@RequestParam(required = false) final String owner)
	{
		if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_QUERY,
				(DomainId) null))
			throw new ForbiddenException();

		logger.finest("Get Scenarios for parameters: " + domain + ", " + env + ", " + scenarioName + ", " + scenarioId + ", " + owner);
		Domain dom = domainService.getDomain(domain);
		if (dom == null) throw new DomainNotFoundRestException(domain);
		// The environment is checked only when one is given.
		if (env != null && domainService.getEnvironment(dom, env) == null)
			throw new DomainOrEnvironmentNotFoundRestException(VieNLSResources.getInstance().get(
					"ScenariosRestServiceController_EnvNotFound", env));

		Scenarios scenarios = new Scenarios();
		// Without a scenarioId, the filter searches by domain, env, owner and name; with one, a
		// single scenario is read by its id.
		if (Strings.isNullOrEmpty(scenarioId))
		{
			final ScenarioReadService.ScenarioFilter.Builder filter = ScenarioReadService.ScenarioFilter.builder()
					.domainId(dom.getId());
			filter.environmentName(env);
			filter.owner(owner);
			filter.scenarioName(scenarioName);
			for (final Scenario scenario : scenarioReadService.find(filter.build()))
				scenarios.addScenario(new com.zaldarex.server.vie.server.rest.scenarios.Scenario(scenario.id,
						scenario.name, Scenario.findOwner.apply(scenario), buildHref(dom.getId(),
								scenario.environmentName, scenario.id)));
		}
		else
		{
			final Scenario scenario = scenarioReadService.readScenario(scenarioId);
			// A scenario from another domain or environment is left out rather than reported, so a
			// wrong id gives an empty list. The environment match ignores case, so 'dev' matches
			// 'Dev'.
			if (scenario != null && Objects.equals(dom.getId(), scenario.domainId)
					&& (env == null || env.equalsIgnoreCase(scenario.environmentName)))
				scenarios.addScenario(new com.zaldarex.server.vie.server.rest.scenarios.Scenario(scenario.id,
						scenario.name, Scenario.findOwner.apply(scenario), buildHref(dom.getId(),
								scenario.environmentName, scenario.id)));
		}
		return scenarios;
	}

	// Builds a relative link 'domainId/env/scenarioId/' from encoded segments; for example, domain
	// 7, env 'Dev Env' and id 'abc' give '7/Dev%20Env/abc/'. On any encoding failure it logs the
	// error and returns null, so the scenario gets a null href.
	private String buildHref(final Long domainId, final String environmentName, final String scenarioId)
	{
		try
		{
			final StringBuilder builder = new StringBuilder();
			builder.append(UriUtils.encodePathSegment(String.valueOf(domainId), "utf-8"));
			builder.append("/");
			builder.append(UriUtils.encodePathSegment(environmentName, "utf-8"));
			builder.append("/");
			builder.append(UriUtils.encodePathSegment(scenarioId, "utf-8"));
			builder.append("/");
			return builder.toString();
		}
		catch (final Exception e)
		{
			logger.log(Level.SEVERE, "Could not encode URI for scenario", e);
			return null;
		}
	}

	// Checks run in this order: the scenario exists, domainId is numeric, the domain exists, the
	// scenario belongs to it, the environment exists, and the scenario is in that environment,
	// ignoring case. An unknown scenario or a mismatch gives NotFoundException, while an unknown
	// domain or environment gets its own exception.
	@RequestMapping(value = "/{domainId}/{envName}/{id}/", method = RequestMethod.GET)
	public @ResponseBody com.zaldarex.server.vie.server.rest.scenarios.Scenario getScenarioDefinition(
			@PathVariable String domainId, @PathVariable String envName, @PathVariable String id)
			throws UnsupportedEncodingException
	{
		if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_QUERY,
				(DomainId) null))
			throw new ForbiddenException();

		logger.finest("Get Scenario with id " + id);
		// Decode the env name, in case of spaces etc
		envName = UriUtils.decode(envName, "UTF-8");
		final Scenario scenario = scenarioReadService.readScenario(id);
		final Domain domain;
		if (scenario == null)
			throw new NotFoundException();
		else
		{
			try
			{
				// Long.valueOf throws NumberFormatException for input like 'abc', and the catch
				// below turns that into UnexpectedErrorException (400).
				domain = domainService.getDomainById(Long.valueOf(domainId));
				if (domain == null)
					throw new DomainNotFoundRestException(new DomainId(Long.valueOf(domainId)));
				// The ids are compared as Long objects with equals, so a scenario with a null
				// domain id never matches.
				if (!Long.valueOf(domainId).equals(scenario.domainId))
					throw new NotFoundException();

				if (domainService.getEnvironment(domain, envName) == null)
					throw new DomainOrEnvironmentNotFoundRestException(
							VieNLSResources.getInstance().get("ScenariosRestServiceController_EnvNotFound", envName));

				if (!envName.equalsIgnoreCase(scenario.environmentName))
					throw new NotFoundException();
			}
			catch (final NumberFormatException e)
			{

				// Because this line always throws, the compiler treats the final domain as
				// assigned after the try block.
				throw new UnexpectedErrorException(VieNLSResources.getInstance().get(
						"ScenariosRestServiceController_DomainIdNotNumber"));
			}
		}

		final ArrayList<com.zaldarex.server.vie.server.rest.stubs.Stub> restStubs = new ArrayList<>();
		for (final com.zaldarex.server.vie.server.stub.Stub stub : stubReadService.readStubs(scenario.stubs))
		{
			// Stubs whose definition can no longer be found are left out of the result
			final StubDefinition definition = projectReadService.findStub(stub.domainId, stub.environmentName,
					stub.artifactId, stub.stubDefinitionId).orNull();
			if (definition == null)
			{
				continue;
			}
			final com.zaldarex.server.vie.server.rest.stubs.Configuration config = mapConfiguration(stub.configuration);

			final ArrayList<Agent> agents = new ArrayList<>();
			List<AgentAttribute> attributes = new ArrayList<>();
			// All of the stub's agent tags go into one Agent entry as attributes; an empty tag
			// list still yields that entry, with no attributes.
			for (String tag : stub.configuration.agentTags)
				attributes.add(new AgentAttribute(tag));
			agents.add(new Agent(1, attributes ));
			Engine engine = new Engine();
			// A stub without a dedicated engine keeps a default Engine with nothing set; JVM
			// arguments are passed on only for a dedicated engine.
			if (stub.configuration.dedicatedEngine)
			{
				engine.setIsDedicated(true);
				engine.setJvmOptions(stub.configuration.jvmArguments);
			}

			// The stub's own name is used when set, otherwise the definition's name. This link
			// uses the domain name, whereas buildHref uses the numeric domain id.
			restStubs.add(new com.zaldarex.server.vie.server.rest.stubs.Stub(stub.stubDefinitionId,
					Optional.ofNullable(stub.name).orElse(definition.name), definition.version.toDotSeparatedString(),
					buildStubDefinitionHref(domain.getName(), scenario.environmentName, definition), config, agents,
					engine));
		}

		ScenarioStatus status = statuses.get(scenario.state);

		return new com.zaldarex.server.vie.server.rest.scenarios.Scenario(scenario.id, scenario.name,
				Scenario.findOwner.apply(scenario), status, restStubs);

	}

	// Converts stored stub settings into the REST Configuration. Inputs go into a HashMap, so of
	// two inputs with the same name only the later one is kept, and the behaviour list is always
	// empty. Optional settings that are absent become null fields.
	private static com.zaldarex.server.vie.server.rest.stubs.Configuration mapConfiguration(
			StubConfiguration stubConfiguration)
	{
		Map<String, String> inputs = new HashMap<>();
		for (StubConfiguration.Input input : stubConfiguration.inputs)
			inputs.put(input.name, input.value);
		List<BehaviourInstance> behaviourConfig = new ArrayList<>();

		com.zaldarex.server.vie.server.rest.stubs.Level logLevel;
		// DEBUG and NORMAL map across by name; every other level becomes NONE.
		switch (stubConfiguration.logLevel)
		{
			case DEBUG:
				logLevel = com.zaldarex.server.vie.server.rest.stubs.Level.DEBUG;
				break;
			case NORMAL:
				logLevel = com.zaldarex.server.vie.server.rest.stubs.Level.NORMAL;
				break;
			default:
				logLevel = com.zaldarex.server.vie.server.rest.stubs.Level.NONE;
		}

		ResponseTime responseTime = null;
		if (stubConfiguration.responseTimeDistribution.isPresent())
		{
			StubInstance.ResponseTimeDistribution distribution = stubConfiguration.responseTimeDistribution.get();
			Integer value = distribution.value;
			Integer min = distribution.min;
			Integer max = distribution.max;

			// FIXED uses its single value for both bounds, so a value of 250 gives (FIXED, 250,
			// 250). GAUSSIAN and UNIFORM pass min and max. Any other type becomes NO_DELAY with
			// bounds 0 and 0.
			switch (distribution.distributionType)
			{
				case FIXED:
					responseTime = new ResponseTime(Distribution.FIXED, value, value);
					break;
				case GAUSSIAN:
					responseTime = new ResponseTime(Distribution.GAUSSIAN, min, max);
					break;
				case UNIFORM:
					responseTime = new ResponseTime(Distribution.UNIFORM, min, max);
					break;
				default:
					responseTime = new ResponseTime(Distribution.NO_DELAY, 0, 0);
					break;
			}
		}

		DisablePerformanceOptimisationsState disableOptimisations = null;
		if (stubConfiguration.disablePerformanceOptimisations.isPresent())
		{
			disableOptimisations = new DisablePerformanceOptimisationsState(
					stubConfiguration.disablePerformanceOptimisations.get());
		}

		WorkerThreadCount workerThreadCount = null;
		if (stubConfiguration.workerThreadCount.isPresent())
		{
			// The count is sent as its toString() text.
			workerThreadCount = new WorkerThreadCount(stubConfiguration.workerThreadCount.get().toString());
		}

		return new com.zaldarex.server.vie.server.rest.stubs.Configuration(inputs, behaviourConfig, logLevel,
				responseTime, disableOptimisations, workerThreadCount);
	}

	// Builds 'domain/env/artifactId/definitionId/' from encoded segments; for example, domain
	// 'Sales Team' gives the first segment 'Sales%20Team'. On failure, the partial text is cleared
	// and an empty string is returned, unlike buildHref, which returns null.
	private String buildStubDefinitionHref(String domain, String env, final StubDefinition def)
	{
		final StringBuilder href = new StringBuilder();

		try
		{
			href.append(UriUtils.encodePathSegment(domain, "utf-8")).append('/');
			href.append(UriUtils.encodePathSegment(env, "utf-8")).append('/');
			href.append(UriUtils.encodePathSegment(def.artifactId, "utf-8")).append('/');
			href.append(UriUtils.encodePathSegment(def.id, "utf-8")).append('/');
		}
		catch (final Exception ex)
		{
			logger.warning("Could not encode URI for stub definition");
			href.setLength(0);
		}

		return href.toString();
	}

	// Answers 202 Accepted once the start succeeds and the scenario, read back afterwards, is not
	// broken. The scenario is chosen by its id alone.
	@RequestMapping(value = "/{domainId}/{envName}/{id}/", method = RequestMethod.POST)
	@ResponseStatus(value = HttpStatus.ACCEPTED)
	public void startScenario(
			@PathVariable final String domainId,
			@PathVariable final String envName,
			@PathVariable final String id,
			@RequestBody final StartScenario startScenario,
			final HttpServletRequest request) throws UnsupportedEncodingException
	{

		if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_START,
				(DomainId) null))
			throw new ForbiddenException();

		logger.finest("Starting Scenario: " + id);

		// A false result from startScenario is reported as the scenario already running.
		if (!scenarioWriteService.startScenario(id))
		{
			throw new ScenarioAlreadyRunningRestException();
		}
		else
		{
			// Reading the scenario back right after starting catches one that has vanished or gone
			// BROKEN. It is stopped before the no-agents error is thrown, because throwing first
			// would skip the stop.
			final Scenario resolved = scenarioReadService.readScenario(id);

			if (resolved == null || resolved.state == ScenarioState.BROKEN)
			{
				scenarioWriteService.stopScenario(id);
				throw new NoAgentsAvailableRestException(VieNLSResources.getInstance().get(
						"ScenariosRestServiceController_NoAgentsFound"));
			}
		}
	}

	// Both the plain scenario path and its '/instance' form stop the scenario by id, and 202
	// Accepted is returned without checking the result of the stop.
	@RequestMapping(value = { "/{domainId}/{envName}/{id}/", "/{domainId}/{envName}/{id}/instance" }, method = RequestMethod.DELETE)
	@ResponseStatus(value = HttpStatus.ACCEPTED)
	public void stopScenario(
			@PathVariable final String domainId,
			@PathVariable final String envName,
			@PathVariable final String id) throws UnsupportedEncodingException
	{

		if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_STOP,
				(DomainId) null))
			throw new ForbiddenException();

		logger.finest("Stopping Scenario: " + id);
		scenarioWriteService.stopScenario(id);
	}

}
