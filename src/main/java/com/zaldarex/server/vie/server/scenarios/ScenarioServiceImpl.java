/*
 * Keeps saved scenarios, which are named snapshots of the stubs running in an environment, and
 * lets callers save, overwrite, list, start, stop and delete them. The stubsByScenario table holds
 * the last known state of each stub started for a scenario. The constructor rebuilds it from the
 * persisted stub instances, startScenario adds to it, and the StubStateTracker listener keeps it
 * current, so scenario status is worked out from it rather than stored. Starting takes the domain
 * service lock, checks the environment and the user's lock, optionally stops conflicting stubs,
 * starts one stub request per stored configuration and writes the resulting instance ids back to
 * the scenario. Saving turns the environment's currently RUNNING stub requests into stub
 * configurations.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentExistsResponse;
import com.zaldarex.server.container.server.domains.landscape.DomainNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.AgentResultService;
import com.zaldarex.server.vie.server.agent.StubInstanceRequest;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.agent.api.GwtModel;
import com.zaldarex.server.vie.server.agent.selection.DeploymentPattern;
import com.zaldarex.server.vie.server.agent.selection.StubDeploymentDescriptorGrouper;
import com.zaldarex.server.vie.server.dashboard.StubConfigurationConverter;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService.StubDefinitionFilter;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService.StubRequestFilter;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.DeploymentPatternStatus;
import com.zaldarex.server.vie.shared.datamodel.ScenarioDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.ScenarioStatus;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioServiceImpl implements ScenarioService {

	private static final Logger logger = LoggerFactory.getLogger(ScenarioServiceImpl.class);

	private final ScenarioStore scenarioStore;
	private final DomainService domainService;
	private final ContextService contextService;
	private final ServerLogger serverLogger;
	private final PermissionsServiceFactory permissionsServiceFactory;
	/**
	 * Both helpers are created per service instance instead of being passed in; getScenarioDetails
	 * uses them to turn stored configurations into grouped descriptors.
	 */
	private final StubConfigurationConverter stubConfigurationConverter = new StubConfigurationConverter();
	private final StubDeploymentDescriptorGrouper stubDescriptorGrouper = new StubDeploymentDescriptorGrouper();
	private final AgentResultService agentResultService;
	private final ProjectReadService projectReadService;
	private final StubRequestWriteService stubWriteService;
	private final StubRequestReadService stubReadService;
	private final StubControlService stubControlService;
	
	/**
	 * Row is the scenario, column is the stub request id, and the value is that stub's last seen
	 * state. One stub id can sit in several rows, which is why the listener updates and clears
	 * whole columns. A scenario with an empty row resolves to STOPPED.
	 */
	private final Table<ScenarioId, String, StubRequestState> stubsByScenario = HashBasedTable.create();

	public ScenarioServiceImpl(final ScenarioStore scenarioStore, final DomainService domainService,
			ProjectReadService projectReadService,
			final StubRequestStore stubStore,
			final StubRequestWriteService stubWriteService, StubRequestReadService stubReadService,
			final ContextService contextService, final ServerLogger serverLogger,
			final AgentResultService agentResultService, final PermissionsServiceFactory permissionsServiceFactory,
			final StubControlService stubControlService) {
		this.scenarioStore = scenarioStore;
		this.domainService = domainService;
		this.projectReadService = projectReadService;
		this.stubWriteService = stubWriteService;
		this.stubReadService = stubReadService;
		this.contextService = contextService;
		this.serverLogger = serverLogger;
		this.agentResultService = agentResultService;
		this.permissionsServiceFactory = permissionsServiceFactory;
		this.stubControlService = stubControlService;
		
		// The listener is registered before the table is loaded, so updates that arrive from now
		// on change the rows added below.
		stubStore.addListener(new StubStateTracker());
		
		// Rebuilds the table from each stored scenario's stub instance ids; the states come from
		// the stub request store, not from the scenario.
		Collection<Entry<EnvironmentId, Scenario>> entries = scenarioStore.getScenarios().entries();
		logger.info("Read {} scenarios from store", entries.size());
		for (Entry<EnvironmentId, Scenario> e : entries) {
			ScenarioId scenarioId = new ScenarioId(e.getKey(), e.getValue().getId());

			logger.info("Read scenario: {}: {}", scenarioId, e.getValue().getStubInstances());
			for (StubInstance stubId : e.getValue().getStubInstances()) {
				StubRequest stub = stubReadService.read(stubId.getInstanceId());
				// An instance whose request no longer exists is left out, so it does not count
				// toward the scenario's status.
				if (stub == null) {
					logger.info("Stub not found: {}", stubId);
					continue;
				}
				logger.info("Stub found: {}", stub);
				stubsByScenario.put(scenarioId, stub.id, stub.state);
			}
		}
	}

	@Override
	public ScenarioReference getScenarioReference(final ScenarioId scenarioId) {
		// A null id gives null, but an id whose domain or environment is missing throws from the
		// check below.
		if (scenarioId == null) {
			return null;
		}

		checkEnvironmentExistsAndThrowException(scenarioId.environmentId);

		Scenario scenario = scenarioStore.getScenario(scenarioId);
		if (scenario == null) {
			return null;
		}

		return createScenarioReference(scenarioId.environmentId, scenario);
	}

	@Override
	public ScenarioDetails getScenarioDetails(final ScenarioId scenarioId) {
		if (scenarioId == null) {
			return null;
		}

		checkEnvironmentExistsAndThrowException(scenarioId.environmentId);

		Scenario scenario = scenarioStore.getScenario(scenarioId);
		if (scenario == null) {
			return null;
		}

		// Unlike createScenarioReference, the status here is the scenario's own persisted status
		// converted, not the one worked out from stubsByScenario.
		EnvironmentReference environmentRef = domainService.getEnvironmentReference(scenarioId.environmentId);
		List<StubDeploymentDescriptor> stubs = stubConfigurationConverter.convert(scenarioId.environmentId,
				scenario.getStubConfigurations());
		Collection<StubDeploymentDescriptorGroup> stubGroups = stubDescriptorGrouper
				.groupStubDeploymentDescriptors(stubs);

		ScenarioDetails details = new ScenarioDetails(scenario.getId(), scenario.getName(), scenario.getOwner(),
				environmentRef, scenario.getStatus().convert(), stubGroups);

		return details;
	}

	@Override
	public List<ScenarioReference> findScenarioReferences(final DomainId domainId) {
		// Checks the domain only; each environment id is rebuilt from the domain id and the
		// environment name, and a null environment set yields an empty list.
		Domain domain = domainService.getDomain(domainId);
		if (domain == null) {
			throw new DomainNotFoundException(domainId);
		}

		List<ScenarioReference> result = new LinkedList<>();
		Set<Environment> environments = domainService.getEnvironments(domain);
		if (environments != null) {
			for (Environment environment : environments) {
				EnvironmentId environmentId = new EnvironmentId(domainId, environment.getName());
				List<Scenario> scenarios = scenarioStore.findScenarios(environmentId);
				for (Scenario scenario : scenarios) {
					result.add(createScenarioReference(environmentId, scenario));
				}
			}
		}
		return result;
	}

	@Override
	public List<ScenarioReference> findScenarioReferences(final EnvironmentId environmentId) {
		checkEnvironmentExistsAndThrowException(environmentId);

		List<Scenario> scenarios = scenarioStore.findScenarios(environmentId);
		return CollectionUtils.transform(scenarios, new Function<Scenario, ScenarioReference>() {
			@Override
			public ScenarioReference apply(final Scenario scenario) {
				return createScenarioReference(environmentId, scenario);
			}
		});
	}

	@Override
	public List<ScenarioReference> findScenarioReferencesByExample(final ScenarioReference example) {
		// Each result is tied to the example's environment rather than to one read back from the
		// store.
		List<Scenario> scenarios = scenarioStore.findScenariosByExample(example);
		return CollectionUtils.transform(scenarios, new Function<Scenario, ScenarioReference>() {
			@Override
			public ScenarioReference apply(final Scenario scenario) {
				return createScenarioReference(example.environmentReference.getLogicalIdentifier(), scenario);
			}
		});
	}

	@Override
	public List<ScenarioReference> findScenariosRunningInEnvironment(final EnvironmentId environmentId) {
		checkEnvironmentExistsAndThrowException(environmentId);
		List<ScenarioReference> running = new ArrayList<>();
		// Only scenarios that have a row in the table are considered. A row whose stubs all
		// stopped has been cleared by the listener and is not looked at. Scenarios deleted from
		// the store are skipped by the null check.
		for (ScenarioId id : stubsByScenario.rowKeySet()) {
			if (!id.environmentId.equals(environmentId) || resolveStatus(id) == ScenarioStatus.STOPPED) {
				continue;
			}
			Scenario scenario = scenarioStore.getScenario(id);
			if (scenario == null) {
				continue;
			}
			ScenarioReference ref = createScenarioReference(environmentId, scenario);
			running.add(ref);
		}
		return running;
	}

	/**
	 * Returns a summary of how many requested stub instances were started plus the id of the
	 * recorded start result. If a stub is rejected and overrideErrors is false, the stubs already
	 * started are stopped again and the scenario ends up with no instances.
	 */
	@Override
	public StartScenarioResponse startScenario(final ScenarioId scenarioId, final StopStubsChoice stopStubsChoice,
			final boolean overrideErrors)
					throws ServerSideException, ScenarioNotFoundException, ScenarioAlreadyRunningInEnvironmentException,
					DomainOrEnvironmentNotFoundException {

		// Thrown with a null id, so callers get the same exception type as for an unknown
		// scenario.
		if (scenarioId == null) {
			throw new ScenarioNotFoundException(scenarioId);
		}

		EnvironmentId environmentId = scenarioId.environmentId;

		// The whole start runs under the domain service lock, so the lock-status check, the
		// stopping and the starting are not interleaved with stopScenario, which takes the same
		// lock.
		synchronized (domainService.getLockObject()) {
			checkEnvironmentExistsAndThrowException(environmentId);
			Scenario scenario = scenarioStore.getScenario(scenarioId);
			if (scenario == null) {
				throw new ScenarioNotFoundException(scenarioId);
			}

			Domain domain = domainService.getDomain(environmentId.domainId);
			Environment environment = domainService.getEnvironment(environmentId);
			// Throws when the current user is not allowed to change the environment, before
			// anything is stopped or logged.
			domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);

			log(VieNLSResources.getInstance().get("ScenarioServiceImpl_starting", scenario.getName()), domain,
					environment);

			// Stopping and the conflict check happen together under the store lock, so the
			// conflict list reflects the stops just requested.
			synchronized (scenarioStore) {
				optionallyStopStubs(domain, environment, scenario, stopStubsChoice);
				List<ScenarioReference> conflict = findScenariosRunningInEnvironment(environmentId);
				if (!conflict.isEmpty()) {
					// With ALL, conflicts are ignored, since the stops have only been requested
					// and the stubs may still show as running or stopping. For any other choice
					// the first conflicting scenario is reported.
					if (!StopStubsChoice.ALL.equals(stopStubsChoice)) {
						ScenarioId runningScenarioId = conflict.get(0).getLogicalIdentifier();
						throw new ScenarioAlreadyRunningInEnvironmentException(getScenarioReference(runningScenarioId));
					}
				}
			}

			// Configurations whose project can't be found are dropped and equal requests collapse
			// in the set, so requests.size() can be smaller than the number of configurations.
			Set<StubInstanceRequest> requests = convert(scenario.getStubConfigurations());
			List<StubInstanceId> started = new ArrayList<>();
			for (StubInstanceRequest request : requests) {
				try {
					StubRequest stub = stubWriteService.start(request);
					// The state is recorded at once so resolveStatus sees the new stub before any
					// listener update arrives.
					stubsByScenario.put(scenarioId, stub.id, stub.state);
					started.add(new StubInstanceId(stub.id));
				} catch (CommandRejectedException ex) {
					if (overrideErrors) {
						logger.debug("Failed to start stub {} as part of scenario {}; Continuing anyway",
								request.stubDefinitionId, scenario.getId());
					} else {
						logger.warn("Failed to start stub {} as part of scenario {}; Aborting scenario",
								request.stubDefinitionId, scenario.getId());
						// Rolls back: each stub started so far is stopped and its table entry
						// removed, then break skips the remaining requests.
						for (StubInstanceId stubToStop: started) {
							stubWriteService.stop(stubToStop.uuid);
							stubsByScenario.remove(scenarioId, stubToStop.uuid);
						}
						started.clear();
						break;
					}
				}
			}
			// The stored instance list is replaced by exactly the stubs started now; after an
			// abort it is left empty.
			scenario.getStubInstances().clear();
			for (StubInstanceId i : started) {
				StubInstance instance = Vie1Factory.eINSTANCE.createStubInstance();
				instance.setInstanceId(i.uuid);
				scenario.getStubInstances().add(instance);
			}
			scenarioStore.updateScenario(scenarioId, scenario);
			logger.info("Updated scenario: {}", scenario.getStubInstances());
			
			// Example: 3 requests with overrideErrors and one rejection gives 2 started, so ERROR
			// with 2 assigned of 3 requested; an abort at the third gives 0 of 3 and ERROR.
			DeploymentPatternStatus status = started.size() == requests.size() ? DeploymentPatternStatus.SUCCESS
					: DeploymentPatternStatus.ERROR;
			// No agent selection problems are reported on this path, even when the status is
			// ERROR.
			List<AgentSelectionProblem> problems = Collections.emptyList();
			int assignedStubInstances = started.size();
			int requestedStubInstances = requests.size();

			DeploymentPattern deployment = new DeploymentPattern();
			deployment.agentSelectionSummary = new AgentSelectionSummary(status, problems, assignedStubInstances,
					requestedStubInstances);
			
			long resultId = agentResultService.recordScenarioStart(environmentId, scenario, Collections.emptyList());
			return new StartScenarioResponse(deployment, new AgentResultId(environmentId, resultId));
		}
	}

	/**
	 * ALL stops every stub that findRunningStubs returns for the environment, which means only
	 * those in RUNNING state. OPERATIONS stops the stubs whose definitions share an operation with
	 * one of the scenario's definitions. Any other choice stops nothing.
	 */
	private void optionallyStopStubs(final Domain domain, final Environment environment, final Scenario scenario,
			final StopStubsChoice stopStubsChoice) {

		EnvironmentId envId = new EnvironmentId(domain.getId(), environment.getName());
		if (stopStubsChoice == StopStubsChoice.ALL) {
			for (StubRequest stub: findRunningStubs(envId)) {
				stubControlService.stopRequest(stub.id, stubReadService, stubWriteService);
			}
		} else if (stopStubsChoice == StopStubsChoice.OPERATIONS) {
			// Stop every stub whose definition shares an operation with a
			// stub definition of this scenario.
			Multimap<String, String> definitionsInScenario = HashMultimap.create();
			// Keys are project identifiers and values are task uuids, which are used as stub
			// definition ids.
			for (StubConfiguration cfg: scenario.getStubConfigurations()) {
				definitionsInScenario.put(cfg.getUniqueProjectIdentifier(), cfg.getTask().getUuid());
			}
			Multimap<String, String> operationIds = HashMultimap.create();
			for (Entry<String, String> entry: definitionsInScenario.entries()) {
				StubDefinition definition = projectReadService
						.findStub(
								domain.getId(), environment.getName(), 
								entry.getKey(), entry.getValue())
						.orNull();
				// A definition that can't be found adds no operations and so widens nothing.
				if (definition == null) {
					continue;
				}
				// Operation ids are kept per artifact so the next lookup stays within the same
				// artifact.
				operationIds.putAll(definition.artifactId, definition.operationIds);
			}
			Multimap<String, String> definitionsToStop = HashMultimap.create();
			for (Entry<String, String> entry: operationIds.entries()) {
				StubDefinitionFilter filter = StubDefinitionFilter.builder()
					.artifactId(entry.getKey())
					.operationId(entry.getValue())
					.build();
				// This also matches the scenario's own definitions, because they share their own
				// operations.
				for (StubDefinition definition: projectReadService.findStubs(filter))
				{
					definitionsToStop.put(definition.artifactId, definition.id);
				}
			}
			// A set, because the same stub id can be found through more than one definition.
			Set<String> stubsToStop = new HashSet<String>();
			for (Entry<String, String> entry: definitionsToStop.entries()) {
				// The filter carries only the artifact and definition ids.
				stubsToStop.addAll(
						stubReadService.findIds(StubRequestFilter.builder()
						.artifactId(entry.getKey())
						.definitionId(entry.getValue())
						.build()));
			}
			
			for (String stubId: stubsToStop) {
				stubControlService.stopRequest(stubId, stubReadService, stubWriteService);
			}
		}
	}

	/**
	 * Stops the stubs recorded for the scenario in stubsByScenario, but neither removes their
	 * table entries nor changes the stored scenario; the entries disappear when the listener sees
	 * each stub become STOPPED or deleted.
	 */
	@Override
	public void stopScenario(final ScenarioId scenarioId) throws ScenarioNotFoundException {

		if (scenarioId == null) {
			throw new ScenarioNotFoundException(scenarioId);
		}

		domainService.environmentExists(scenarioId.environmentId);

		Scenario scenario = scenarioStore.getScenario(scenarioId);
		if (scenario == null) {
			throw new ScenarioNotFoundException(scenarioId);
		}

		Domain domain = domainService.getDomain(scenarioId.environmentId.domainId);
		Environment environment = domainService.getEnvironment(scenarioId.environmentId);

		synchronized (domainService.getLockObject()) {
			domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);

			log(VieNLSResources.getInstance().get("ScenarioServiceImpl_stopping", scenario.getName()), domain,
					environment);
			// Iterates over a copy because stop callbacks that reach the listener can clear
			// entries of this row while the loop runs.
			for (String stubId: new HashSet<String>(stubsByScenario.row(scenarioId).keySet())) {
				try {
					stubWriteService.stop(stubId);
				}
				catch (Exception ex) {
					// Failures are only logged so the remaining stubs are
					// still stopped.
					logger.debug("Failed to stop stub", ex);
				}
			}
		}
	}

	/**
	 * Creates a new scenario from the environment's running stubs. A name conflict, whether found
	 * by the lookup or reported by the store on save, becomes ScenarioAlreadyExistsException when
	 * the current user may change the existing scenario, and ScenarioOverwriteNotAllowedException
	 * when they may not.
	 */
	@Override
	public ScenarioId saveScenarioFromCurrentDashboardStatus(final EnvironmentId environmentId,
			final String scenarioName) throws ScenarioAlreadyExistsException, NoStubsRunningException,
			ScenarioOverwriteNotAllowedException, IllegalArgumentException {

		if (StringUtils.isBlank(scenarioName)) {
			throw new IllegalArgumentException(VieNLSResources.getInstance().get("ScenarioServiceImpl_blankName"));
		}

		checkEnvironmentExistsAndThrowException(environmentId);

		// Stays null only on paths that end by throwing, so a normal return carries the new id.
		ScenarioId createdScenarioId = null;

		Scenario conflictingScenario = scenarioStore.getScenario(environmentId, scenarioName);
		if (conflictingScenario == null) {
			try {
				createdScenarioId = createAndSaveScenario(environmentId, scenarioName);
				log(VieNLSResources.getInstance().get("ScenarioServiceImpl_creating", scenarioName), environmentId);
			} catch (ScenarioAlreadyExistsStoreException e) {
				conflictingScenario = e.getScenario();
			}
		}

		if (conflictingScenario != null) {
			ScenarioReference conflictingScenarioReference = createScenarioReference(environmentId,
					conflictingScenario);
			if (userCanChangeScenario(conflictingScenarioReference)) {
				throw new ScenarioAlreadyExistsException(conflictingScenarioReference);
			} else {
				throw new ScenarioOverwriteNotAllowedException(conflictingScenarioReference);
			}
		}

		return createdScenarioId;
	}

	/**
	 * Same as saveScenarioFromCurrentDashboardStatus except that a conflicting scenario the user
	 * may change is replaced by a fresh snapshot under its existing id.
	 */
	@Override
	public ScenarioId saveOrOverwriteScenarioFromCurrentDashboardStatus(final EnvironmentId environmentId,
			final String scenarioName) throws ScenarioOverwriteNotAllowedException, NoStubsRunningException {
		if (StringUtils.isBlank(scenarioName)) {
			throw new IllegalArgumentException(
					VieNLSResources.getInstance().get("ScenarioServiceImpl_blankNameWhenOverwriting"));
		}

		checkEnvironmentExistsAndThrowException(environmentId);

		ScenarioId createdScenarioId = null;

		Scenario conflictingScenario = scenarioStore.getScenario(environmentId, scenarioName);
		if (conflictingScenario == null) {
			try {
				createdScenarioId = createAndSaveScenario(environmentId, scenarioName);
				log(VieNLSResources.getInstance().get("ScenarioServiceImpl_creating", scenarioName), environmentId);
			} catch (ScenarioAlreadyExistsStoreException e) {
				conflictingScenario = e.getScenario();
			}
		}

		if (conflictingScenario != null) {
			ScenarioId scenarioId = new ScenarioId(environmentId, conflictingScenario.getId());
			if (userCanChangeScenario(environmentId, conflictingScenario)) {
				log(VieNLSResources.getInstance().get("ScenarioServiceImpl_updating", scenarioName), environmentId);
				// A fresh snapshot throws NoStubsRunningException when nothing is running, and the
				// existing scenario is then left unchanged.
				Scenario scenario = createScenario(environmentId, scenarioName);
				scenarioStore.updateScenario(scenarioId, scenario);
				return scenarioId;
			} else {
				throw new ScenarioOverwriteNotAllowedException(createScenarioReference(environmentId,
						conflictingScenario));
			}
		}
		return createdScenarioId;
	}

	@Override
	public void deleteScenario(final ScenarioId scenarioId)
			throws ScenarioNotFoundException, ScenarioDeleteNotAllowedException {
		// Gives null for a null id or a missing scenario, both reported as not found; a missing
		// domain or environment throws its own exception from inside the call.
		final ScenarioReference scenarioReference = getScenarioReference(scenarioId);

		if (scenarioReference == null) {
			throw new ScenarioNotFoundException(scenarioId);
		}

		// The same rule as for overwriting applies: SCENARIO_DELETE permission in the domain, or
		// being the owner.
		if (userCanChangeScenario(scenarioReference)) {
			log(VieNLSResources.getInstance().get("ScenarioServiceImpl_deleting", scenarioReference.name),
					scenarioId.environmentId);
			scenarioStore.deleteScenario(scenarioId);
		} else {
			throw new ScenarioDeleteNotAllowedException(scenarioReference);
		}
	}

	private ScenarioReference createScenarioReference(final EnvironmentId environmentId, final Scenario scenario) {
		EnvironmentReference environmentReference = domainService.getEnvironmentReference(environmentId);
		ScenarioId id = new ScenarioId(environmentId, scenario.getId());
		// The status is worked out from the live table, so a scenario with no tracked stubs is
		// reported as STOPPED.
		ScenarioStatus status  = resolveStatus(id);
		return new ScenarioReference(scenario.getId(), scenario.getName(), scenario.getOwner(), environmentReference,
				status);
	}

	private ScenarioId createAndSaveScenario(final EnvironmentId environmentId, final String scenarioName)
			throws ScenarioAlreadyExistsStoreException, NoStubsRunningException {
		Scenario scenario = createScenario(environmentId, scenarioName);
		return scenarioStore.saveScenario(environmentId, scenario);
	}

	/**
	 * The owner is the user of the current command context. NoStubsRunningException is thrown
	 * before anything is saved when no stub in the environment is RUNNING.
	 */
	private Scenario createScenario(final EnvironmentId environmentId, final String scenarioName)
			throws NoStubsRunningException {
		Scenario scenario = Vie1Factory.eINSTANCE.createScenario();
		scenario.setName(scenarioName);
		scenario.setOwner(contextService.getCommandContext().getUser().getName());

		Set<StubRequest> running = findRunningStubs(environmentId);

		if (running.isEmpty()) {
			throw new NoStubsRunningException(domainService.getEnvironmentReference(environmentId));
		}
		scenario.getStubConfigurations().addAll(convert(running));
		return scenario;
	}

	/**
	 * Builds one start request per configuration, pointing at the virtualization project artifact
	 * and version found through the configuration's project identifier. Its task uuid and group
	 * become the definition and group ids, and GwtModel fills in the configuration from the task.
	 */
	private Set<StubInstanceRequest> convert(Collection<? extends StubConfiguration> cfgs) {
		ImmutableSet.Builder<StubInstanceRequest> requests = ImmutableSet.builder();
		for (StubConfiguration cfg: cfgs) {
			StubInstanceRequest.Builder request = StubInstanceRequest.builder();
			
			Project project = projectReadService.findByArtifactId(cfg.getUniqueProjectIdentifier());
			if (project == null) {
				continue;
			}
			ProjectArtifact.Builder artifact = ProjectArtifact.builder();
			artifact.artifactId(project.artifact.artifactId);
			artifact.domainId(project.domainId);
			artifact.environment(project.environmentName);
			artifact.version(project.artifact.version);
			artifact.type(ProjectType.VIRTUALIZATION);
			request.projectArtifact(artifact.build());
			request.stubDefinitionId(cfg.getTask().getUuid());
			request.groupId(cfg.getTask().getGroup());
			GwtModel.buildConfiguration(request, cfg.getTask(), project.artifact.version);
			requests.add(request.build());
		}
		return requests.build();
	}
	
	/**
	 * Does the reverse of the other convert: each running stub request becomes a configuration
	 * whose task carries the definition id, group and configuration properties.
	 */
	private Set<StubConfiguration> convert(Set<? extends StubRequest> stubs) {
		ImmutableSet.Builder<StubConfiguration> cfgs = ImmutableSet.builder();
		for (StubRequest stub: stubs) {
			StubConfiguration cfg = Vie1Factory.eINSTANCE.createStubConfiguration();
			cfg.setUniqueProjectIdentifier(stub.executable.artifactId);
			
			Task task = AgentFactory.eINSTANCE.createTask();
			task.setUuid(stub.stubDefinitionId);
			task.setGroup(stub.groupId);

			task.getProperties().addAll(GwtModel.createProperties(stub.configuration));

			// The managed stub id, when present, is kept as an extra string property on the task.
			if (stub.managedStubId.isPresent()) {
				Property property = AgentFactory.eINSTANCE.createProperty();
				property.setName("stub.rtvs.managedStubId");
				property.setType(PropertyType.STRING);
				property.setValue(stub.managedStubId.get());
				task.getProperties().add(property);
			}
			
			cfg.setTask(task);
			cfgs.add(cfg);
		}
		return cfgs.build();
	}
	
	/**
	 * Combines the row's states with the precedence ERROR, DEPLOYING, RUNNING, STOPPING, STOPPED.
	 * For example {RUNNING, STARTING} gives DEPLOYING, {RUNNING, BROKEN} gives ERROR and an empty
	 * row gives STOPPED; states not listed in the switch have no effect.
	 */
	private ScenarioStatus resolveStatus(ScenarioId id) {
		Map<String, StubRequestState> row = stubsByScenario.row(id);

		boolean anyError = false;
		boolean anyRunning = false;
		boolean anyStopping = false;
		boolean anyDeploying = false;
		for (StubRequestState stubState: row.values()) {
			switch (stubState) {
			
			case WAITING: 
			case STARTING: 
			case RESTARTING: 
				anyDeploying = true;
				break;
				
			case ABORTED: 
			case BROKEN: 
				anyError = true;
				break;
								
			case RUNNING: 
			case RECONFIGURING: 
				anyRunning = true;
				break;

			case STOPPING:
				anyStopping = true;
				break;
			default:
			}
		}
		
		if (anyError) {
			return ScenarioStatus.ERROR;
		}
		if (anyDeploying) {
			return ScenarioStatus.DEPLOYING;
		}
		if (anyRunning) {
			return ScenarioStatus.RUNNING;
		}
		if (anyStopping) {
			return ScenarioStatus.STOPPING;
		}
		return ScenarioStatus.STOPPED;
	}
	
	/**
	 * Filters by domain and environment in the store, then keeps only RUNNING requests, so stubs
	 * that are starting or reconfiguring are neither saved into scenarios nor stopped by the ALL
	 * choice.
	 */
	private Set<StubRequest> findRunningStubs(EnvironmentId environmentId) {
		StubRequestFilter filter = StubRequestFilter.builder()
		.domainId(environmentId.domainId.id)
		.environmentName(environmentId.name)
		.build();
		
		ImmutableSet.Builder<StubRequest> running = ImmutableSet.builder();
		for (StubRequest stub: stubReadService.find(filter)) {
			switch (stub.state) {
			case RUNNING:
				running.add(stub);
				break;
			default:
			}
		}
		return running.build();
	}
	
	/**
	 * Turns a not-found response into the matching exception; any other response returns normally,
	 * and a null environment id gives a DomainNotFoundException with a null domain id.
	 */
	private void checkEnvironmentExistsAndThrowException(final EnvironmentId environmentId) {
		final EnvironmentExistsResponse response = domainService.environmentExists(environmentId);

		switch (response) {
		case DOMAIN_NOT_FOUND:
			throw new DomainNotFoundException(environmentId == null ? null : environmentId.domainId);
		case ENVIRONMENT_NOT_FOUND:
			throw new EnvironmentNotFoundException(environmentId);
		default:
			// Don't need to throw exception, environment exists.
		}
	}

	private boolean userCanChangeScenario(final EnvironmentId envId, final Scenario scenario) {
		// Reloads the reference, which checks the environment again and works out the current
		// status.
		ScenarioReference scenarioRef = getScenarioReference(new ScenarioId(envId, scenario.getId()));
		return userCanChangeScenario(scenarioRef);
	}

	/**
	 * True when the user holds SCENARIO_DELETE in the scenario's domain or when the current user's
	 * name equals the recorded owner.
	 */
	private boolean userCanChangeScenario(final ScenarioReference scenario) {
		String scenarioOwner = scenario.owner;
		SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
		PermissionsService permissionService = permissionsServiceFactory
				.getPermissionService(new SecurityContext(securityToken, scenario.getLogicalIdentifier().environmentId.domainId));
		return permissionService.isPermissioned(Permission.SCENARIO_DELETE)
				|| StringUtils.equals(contextService.getCommandContext().getUser().getName(), scenarioOwner);
	}

	/**
	 * Writes the message to the server log with the domain and environment names under the keys
	 * Domain and Environment.
	 */
	private void log(final String message, final Domain domain, final Environment environment) {
		final Map<String, String> domainAndEnvMap = new HashMap<String, String>();
		domainAndEnvMap.put("Domain", domain.getName());
		domainAndEnvMap.put("Environment", environment.getName());

		serverLogger.info(message, domainAndEnvMap);
	}

	private void log(final String message, final EnvironmentId environmentId) {
		final Map<String, String> domainAndEnvMap = new HashMap<String, String>();
		// Names come from the environment reference, since only ids are at hand here.
		final EnvironmentReference environmentReference = domainService.getEnvironmentReference(environmentId);
		domainAndEnvMap.put("Domain", environmentReference.domain.name);
		domainAndEnvMap.put("Environment", environmentReference.name);

		serverLogger.info(message, domainAndEnvMap);
	}
	
	/**
	 * Keeps stubsByScenario in step with the stub request store. A stub that reaches STOPPED is
	 * handled as if it had been deleted. Any other update overwrites its state in every scenario
	 * row that holds it, and updates for stubs not in the table find an empty column and change
	 * nothing.
	 */
	private class StubStateTracker extends StubRequestStoreListener.Adapter {

		@Override
		public void onStubRequestUpdated(StubRequestUpdate update) {
			if (update.after.state == StubRequestState.STOPPED) {
				onStubRequestDeleted(update.after);
			}
			else {
				for (Entry<ScenarioId, StubRequestState> entry: 
					stubsByScenario.column(update.stubRequestId).entrySet()) {
					entry.setValue(update.after.state);
				}
			}
		}

		@Override
		public void onStubRequestDeleted(StubRequest stubRequest) {
			// Clears the column in every row, so a scenario's row shrinks as its stubs stop and
			// the scenario resolves to STOPPED once the row is empty.
			stubsByScenario.column(stubRequest.id).clear();
		}
		
		
	}
	
	
}
