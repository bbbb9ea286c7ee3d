/*
 * Keeps each stub request matched to a live stub instance on some agent, creating, restarting,
 * reconfiguring and stopping instances as requests and agents change. The constructor rebuilds the
 * instance-to-request map, settles states left from the previous run and may schedule an end to a
 * startup block. Two inner listeners turn request-store and agent-store events into calls to
 * restartInstance, stopInstance and reconfigureInstance. They share requestIdByInstanceId and the
 * unsatisfied queue. While serverStarting is set, placement is only queued until
 * ServerStartupComplete clears it and DeferedStubRequestRetart retries the whole queue.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceState;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentCapacityService;
import com.zaldarex.server.vie.server.agent.alt.AgentState;
import com.zaldarex.server.vie.server.agent.alt.AgentStoreListener;
import com.zaldarex.server.vie.server.agent.alt.DeployableProject;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.DeploymentState;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateDeploymentCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateEngineCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateStubInstanceCommand;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateStubInstanceCommand;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStoreListener;
import com.zaldarex.server.vie.server.stub.request.store.UpdateStubRequestCommand;
import com.zaldarex.server.vie.server.stub.store.StoreConflictException;
import com.zaldarex.server.vie.server.stub.store.StubConfigurationUpdate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Responsible for initial and ongoing instance creation/disposal.
 *
 */
@Service
@DependsOn(value="stubLifecycleService")
public class StubRequestLifecycleService {

	private static final Logger logger = LoggerFactory.getLogger(StubRequestLifecycleService.class);

	private final StubRequestStore requestStore;
	private final InMemoryAgentStore agentStore;
	private final AgentCapacityService capacityService;
	private final ActivityLogService logService;
	private final NotificationService notificationService;

	/**
	 * Maps an instance id to the request it serves. An instance whose id is missing here is
	 * treated as rogue and stopped when it is reported. restartInstance adds the new instance id
	 * before calling the agent store and takes it out again only if every candidate conflicted.
	 */
	private Map<String, String> requestIdByInstanceId = new HashMap<String, String>();
	/**
	 * Ids of requests still waiting for an instance. The queue is retried on agent creation, on an
	 * agent's return from LOST, when an agent's engine count drops, on engine or deployment
	 * deletion, and after the startup block ends.
	 */
	private Set<String> unsatisfied = new HashSet<String>();
	/**
	 * While true, restartInstance only queues requests. It is set only when a scheduler was given,
	 * and ServerStartupComplete clears it.
	 */
	private boolean serverStarting;

	/**
	 * With no scheduler there is no startup block, and with no log service failed first starts
	 * write no activity entry.
	 */
	public StubRequestLifecycleService(final InMemoryAgentStore agentStore,
			final StubRequestStore requestStore,
			final AgentCapacityService capacityService) {
		this(agentStore, requestStore, capacityService, null, null, null);
	}

	@Autowired
	public StubRequestLifecycleService(final InMemoryAgentStore agentStore,
			final StubRequestStore requestStore,
			final AgentCapacityService capacityService,
			@Qualifier(value="taskScheduler") final TaskScheduler scheduler,
			final ActivityLogService logService,
			final NotificationService notificationService) {
		super();
		this.agentStore = agentStore;
		this.requestStore = requestStore;
		this.capacityService = capacityService;
		this.logService = logService;
		this.notificationService = notificationService;
		this.requestStore.addListener(new LifecycleServiceStubRequestObserver());
		this.agentStore.addListener(new LifecycleServiceAgentObserver());

		// This first pass covers every request, done ones included, so instances that agents
		// report later are matched to their request rather than stopped as rogue.
		Set<StubRequest> all = this.requestStore.readAll();
		for (StubRequest request : all) {
			if (request.instanceId != null) {
				this.requestIdByInstanceId.put(request.instanceId, request.id);
			}
		}

		// Settles states left from shutdown. WAITING and BROKEN requests are queued. STOPPING
		// becomes STOPPED. Active states become BROKEN with an error and are queued, so an
		// instance reported back later can return them to STARTING or RUNNING. Done states are
		// left alone.
		for (StubRequest request : all) {
			switch (request.state) {
			case WAITING:
			case BROKEN:
				logger.info("Stub was waiting/broken when RTCP shutdown so adding to restart list: {}", request);
				this.unsatisfied.add(request.id);
				break;
			case STOPPING:
				logger.info("Stub was stopping when RTCP shutdown so moving to stopped: {}", request);
				this.requestStore.update(stubStateUpdate(request.id, StubRequestState.STOPPED).build(), request.revision);
				break;
			case STARTING:
			case RESTARTING:
			case RUNNING:
			case RECONFIGURING:
				logger.info("Stub was starting/running when RTCP shutdown so adding to restart list pending possible updates from engine: {}", request);
				this.requestStore.update(stubStateUpdate(request.id, StubRequestState.BROKEN)
					.error("Pending possible update from engine")
					.build(),
						request.revision);
				this.unsatisfied.add(request.id);
				break;
			default:
				break;
			}
		}

		if (scheduler != null) {
			this.serverStarting = true;
			// Seconds to block restarts. For example, a property value of 60 schedules the unblock
			// at now plus 60000 ms. A value that fails to parse is logged and the default of 300
			// is kept.
			int blockTime = 300;
			try {
				if (System.getProperty("stub.restart.agent.wait") != null) {
					blockTime = Integer.parseInt(System.getProperty("stub.restart.agent.wait"));
				}
			} catch (Exception ex) {
				logger.error("Unable to parse stub restart block time system property 'stub.restart.agent.wait' value {}",
						System.getProperty("stub.restart.agent.wait"));
			}
			logger.info("Blocking stub restarts until all agents are online ({} seconds)", blockTime);
			scheduler.schedule(new ServerStartupComplete(),
					new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(blockTime)));
		} else {
			this.serverStarting = false;
			logger.info("Not blocking stub restarts as no task scheduler was available");
		}
	}

	/**
	 * The checks run in order: an already RESTARTING request is ignored, a done request leaves the
	 * queue, during startup the request is only queued, and a request with no restarts left is
	 * aborted. With no candidates the request is marked BROKEN and queued. Otherwise candidates
	 * are tried until one store call succeeds.
	 */
	private void restartInstance(StubRequest request) {
		if (request.state == StubRequestState.RESTARTING) {
			logger.info("StubRequest {} restart request discarded as already restarting.", request.id);
			return;
		}

		if (request.state.isDone()) {
			this.unsatisfied.remove(request.id);
			return;
		}

		if (this.serverStarting) {
			this.unsatisfied.add(request.id);
			return;
		}

		// Only exactly zero aborts. Each placement lowers the count by one, and an instance
		// reaching RUNNING from REQUESTED resets it to 5. For example, with 1 left the request is
		// placed and drops to 0, so the next restart aborts it.
		if (request.remainingRestarts == 0) {
			this.unsatisfied.remove(request.id);
			UpdateStubRequestCommand.Builder
				cmd = stubStateUpdate(request.id, StubRequestState.ABORTED);

			cmd.error("Aborted as all allowed automatic restarts have already been used.");

			this.requestStore.update(cmd.build(), request.revision);
			return;
		}

		List<AgentCapacityService.CandidateGroup> candidateGroups
			= capacityService.findCandidates(new AgentCapacityService.Criteria(request));

		if (candidateGroups.isEmpty()) {
			this.unsatisfied.add(request.id);

			this.requestStore.update(stubStateUpdate(request.id, StubRequestState.BROKEN).build(), request.revision);

			return;
		}

		// One instance command is built, and the deploy command embeds the same command. Whichever
		// candidate succeeds, the instance id recorded in the map and on the request is
		// createStub.instanceId.
		CreateStubInstanceCommand createStub = buildCreationCommand(request);
		CreateDeploymentCommand deployProject = buildDeployCommand(request, createStub);

		requestIdByInstanceId.put(createStub.instanceId, request.id);

		String agentId = null;
		// Groups are tried in the order the capacity service returned them. A candidate with an
		// engine and a deployment id gets the instance added to that deployment. A candidate with
		// only an engine has any deployment to replace deleted, then gets a new deployment
		// carrying the instance. A candidate with no engine gets a new engine carrying the
		// deployment. A StoreConflictException moves on to the next candidate.
		for (AgentCapacityService.CandidateGroup group : candidateGroups) {
			for (AgentCapacityService.Candidate candidate : group.candidates) {
				try {
					if (candidate.engine.isPresent() && candidate.deploymentId.isPresent()) {
						this.agentStore.createStubInstance(candidate.engine.get().id, candidate.deploymentId.get(), createStub);
					} else if (candidate.engine.isPresent()) {
						logger.info("StubRequest {} attempting to delete the existing deployment and create new one", request.id);

						if (candidate.deploymentIdToReplace.isPresent()) {
	 						this.agentStore.deleteDeployment(candidate.deploymentIdToReplace.get());
						}

						this.agentStore.createDeployment(candidate.engine.get().id, deployProject);
					} else {
						logger.info("StubRequest {} attempting to create a new engine with requisite deployment", request.id);

						CreateEngineCommand.Builder newEngine = CreateEngineCommand.builder();

						newEngine.name(createEngineName(candidate.agent.id));
						newEngine.deployment(deployProject);

						this.agentStore.createEngine(candidate.agent.id, newEngine.build());
					}

					agentId = candidate.agent.id;

					break;
				} catch (StoreConflictException ignored) {
		            // continue
				}
			}

			// Only move on to the next group if every candidate in this one conflicted
			if (agentId != null) {
				break;
			}
		}

		// On success the request records the agent and instance id and uses up one restart.
		// WAITING becomes STARTING, STARTING stays as it is, and any other state becomes
		// RESTARTING. For example, a BROKEN request with 3 restarts becomes RESTARTING with 2.
		if (agentId != null) {
			this.unsatisfied.remove(request.id);

			UpdateStubRequestCommand.Builder
				cmd = stubUpdate(request.id);

			cmd.instanceId(agentId, createStub.instanceId);
			cmd.remainingRestarts(request.remainingRestarts - 1);

			if (request.state == StubRequestState.WAITING) {
				cmd.state(StubRequestState.STARTING);
			} else if (request.state != StubRequestState.STARTING) {
				cmd.state(StubRequestState.RESTARTING);
			}

			this.requestStore.update(cmd.build(), request.revision);
		} else {
			// The two-argument remove drops the entry only while it still maps to this request.
			// The request then goes back to BROKEN and waits in the queue.
			this.requestIdByInstanceId.remove(createStub.instanceId, request.id);
			this.unsatisfied.add(request.id);

			this.requestStore.update(stubStateUpdate(request.id, StubRequestState.BROKEN).build(), request.revision);
		}
	}

	/**
	 * A RUNNING instance is asked to stop by setting it to STOPPING. One already STOPPING is left
	 * alone. Any other state is deleted outright. An id with no stored instance does nothing.
	 */
	private void stopInstance(String instanceId) {
		StubInstance instance = this.agentStore.readStubInstance(instanceId);
		if (instance != null) {
			switch (instance.state) {
			case RUNNING:
				this.agentStore.updateStubInstance(instanceStateUpdate(instanceId, StubInstanceState.STOPPING).build());
				break;
			case STOPPING:
				// Already stopping
				break;
			default:
				this.agentStore.deleteStubInstance(instanceId);
				break;
			}
		}
	}

	/**
	 * Only instances in REQUESTED or RUNNING are touched, and the caller has already checked that
	 * the configuration changed. Only the changed fields are copied into the instance's requested
	 * values. The instance update that later clears the pending values moves a RECONFIGURING
	 * request back to RUNNING.
	 */
	private void reconfigureInstance(StubRequestUpdate update) {
		StubRequest request = update.after;
		StubInstance instance = this.agentStore.readStubInstance(request.instanceId);

		if (instance == null) {
			return;
		}

		switch (instance.state) {
		case REQUESTED:
		case RUNNING:
			if (request.state == StubRequestState.RUNNING) {
				this.requestStore.update(stubStateUpdate(request.id, StubRequestState.RECONFIGURING).build(), request.revision);
			}

			UpdateStubInstanceCommand.Builder cmd = UpdateStubInstanceCommand.builder(instance.id);

			// response time distribution
			if (update.configurationChange.get().changed(StubConfigurationUpdate.RESPONSE_TIME_DIST)) {
				cmd.requestedResponseTimeDistribution(request.configuration.responseTimeDistribution.orNull());
			}

			// log level
			if (update.configurationChange.get().changed(StubConfigurationUpdate.LOG_LEVEL)) {
				cmd.requestedLogLevel(request.configuration.logLevel);
			}

			// inputs
			if (update.configurationChange.get().changed(StubConfigurationUpdate.INPUTS)) {
				cmd.requestedInputs(request.configuration.inputs);
			}

			this.agentStore.updateStubInstance(cmd.build());

			break;
		default:
			break;
		}
	}

	/**
	 * Returns the prefix followed by the smallest positive number not already used as an engine
	 * name on the agent. For example, with engines named prefix1 and prefix3 it returns prefix2.
	 * The agent is read without a null check.
	 */
	private String createEngineName(final String agentId) {

		Set<String> used = new HashSet<String>();

		Agent agent = this.agentStore.readAgent(agentId);

		for (Engine engine : agent.engines) {
			used.add(engine.name);
		}

		String prefix = NLSResources.getInstance().get("agentServiceImpl_instance");

		int i = 1;
		while (used.contains(prefix + i)) {
			i++;
		}

		return prefix + i;
	}

	private class LifecycleServiceStubRequestObserver implements StubRequestStoreListener {

		/**
		 * Registers a request that already carries an instance id so its instance is recognised.
		 */
		@Override
		public void onStubRequestCreated(StubRequest request) {
			// A new request without an instance is queued and placed straight away. During startup,
			// or with no candidate, it stays queued for the next event that re-runs unsatisfied.
			if (request.instanceId != null) {
				StubRequestLifecycleService.this.requestIdByInstanceId.put(request.instanceId, request.id);
			} else {
				StubRequestLifecycleService.this.unsatisfied.add(request.id);
				restartInstance(request);
			}
		}

		@Override
		public void onStubRequestUpdated(StubRequestUpdate update) {
			// state changed
			if (update.changed(StubRequestUpdate.STATE)) {
				if (update.after.state == StubRequestState.STOPPING && update.after.instanceId != null) {
					logger.info("Stopping instance {} as request {} is stopping", update.after.instanceId, update.stubRequestId);
					stopInstance(update.after.instanceId);
				}
			}

			// For a request that is not done, a change to the response time distribution, log
			// level or inputs pushes a reconfiguration to the instance. Otherwise, a cleared
			// instance id only queues the request and does not place it now.
			if (!update.after.state.isDone()) {
				if (update.after.instanceId != null &&
						update.changed(StubRequestUpdate.CONFIGURATION) &&
						(update.configurationChange.get().changed(StubConfigurationUpdate.RESPONSE_TIME_DIST) ||
								update.configurationChange.get().changed(StubConfigurationUpdate.LOG_LEVEL) ||
								update.configurationChange.get().changed(StubConfigurationUpdate.INPUTS))) {
					logger.info("Reconfiguring instance {} as request {} configuration changed", update.after.instanceId, update.stubRequestId);
					reconfigureInstance(update);
				} else if (update.changed(StubRequestUpdate.INSTANCE) && update.after.instanceId == null) {
					unsatisfied.add(update.stubRequestId);
				}
			}
		}

		@Override
		public void onStubRequestDeleted(StubRequest request) {
			// Both entries are dropped before stopping. For an active request, its instance is
			// then stopped, whether it is running or still requested.
			StubRequestLifecycleService.this.unsatisfied.remove(request.id);
			StubRequestLifecycleService.this.requestIdByInstanceId.remove(request.instanceId);

			if (!request.state.isDone()) {
				logger.info("Stopping instance {} as request {} has been deleted", request.instanceId, request.id);
				stopInstance(request.instanceId);
			}
		}
	}

	private class LifecycleServiceAgentObserver extends AgentStoreListener.Adapter {
		/**
		 * Existing engines are replayed as created so their instances are matched or stopped. The
		 * new capacity is then offered to every queued request.
		 */
		@Override
		public void onAgentCreated(Agent agent) {
			for (Engine engine : agent.engines) {
				onEngineCreated(engine);
			}

			logger.info("New agent registered, attempting (re)start of {} pending requests.", StubRequestLifecycleService.this.unsatisfied.size());

			for (StubRequest request : StubRequestLifecycleService.this.requestStore.read(StubRequestLifecycleService.this.unsatisfied)) {
				restartInstance(request);
			}
		}

		@Override
		public void onAgentUpdated(AgentStoreListener.AgentMetadataUpdate update) {
			// If the agent was lost, restart the stubs whose instances ran on it
			if (update.stateChange && update.after.state == AgentState.LOST) {
				for (Engine engine : update.after.engines) {
					if (engine.deployment.isPresent()) {
						for (StubInstance instance : engine.deployment.get().stubInstances) {
							String requestId = requestIdByInstanceId.get(instance.id);
							if (requestId == null) {
								continue;
							}

							StubRequest request = requestStore.read(requestId);
							switch (request.state) {
							case STOPPED:
							case ABORTED:
								break;
							case STOPPING:
								requestStore.update(stubStateUpdate(requestId, StubRequestState.STOPPED).build(), request.revision);
								break;
							default:
								logger.info("Restarting stub {} as agent was lost (and thus instance {})", requestId, instance.id);
								restartInstance(request);
								break;
							}
						}
					}
				}
			}

            // If agent appears again we must not accidentally keep old instance ids unless they are good and running.
			if (update.stateChange && update.before.state == AgentState.LOST &&
					update.after.state == AgentState.ACTIVE) {
				for (Engine engine : update.after.engines) {
					if (engine.deployment.isPresent()) {
						for (StubInstance instance : engine.deployment.get().stubInstances) {
							String requestId = requestIdByInstanceId.get(instance.id);
							if (requestId == null) {
								continue;
							}

							StubRequest request = requestStore.read(requestId);

							// An instance that is no longer the request's current one is stopped.
							// Otherwise the request's state follows the returning instance:
							// REQUESTED gives STARTING, RUNNING gives RUNNING, and any other
							// instance state restarts the request.
							if (!instance.id.equals(request.instanceId)) {
								stopInstance(instance.id);
							} else if (!request.state.isDone()) {
								UpdateStubRequestCommand.Builder
									cmd = UpdateStubRequestCommand.builder(requestId);

								switch (instance.state) {
								case REQUESTED:
									logger.info("Updating request to starting as requested instance is back: {}", request);
									unsatisfied.remove(requestId);
									cmd.state(StubRequestState.STARTING);
									requestStore.update(cmd.build(), request.revision);
									break;
								case RUNNING:
									unsatisfied.remove(requestId);
									logger.info("Updating request to running as running instance is back: {}", request);
									cmd.state(StubRequestState.RUNNING);
									requestStore.update(cmd.build(), request.revision);
									break;
								default:
									logger.info("Restarting instance as previous instance is back but stopped/failed");
									restartInstance(request);
									break;
								}
							}
						}
					}
				}

				// Try to r-init any outstanding requests.
				//
				for (StubRequest request : requestStore.read(unsatisfied)) {
					restartInstance(request);
				}
			}

			// Fewer engines than before means freed capacity, so the queue is retried.
			if (update.after.engines.size() < update.before.engines.size()) {
				for (StubRequest request : requestStore.read(unsatisfied)) {
					restartInstance(request);
				}
			}
		}

		@Override
		public void onAgentDeleted(Agent agent) {
			// Lost agents are skipped because their instances are already handled on the change to
			// LOST in onAgentUpdated.
			if (agent.state != AgentState.LOST) {
				for (Engine engine : agent.engines) {
					onEngineDeleted(engine);
				}
			}
		}

		@Override
		public void onEngineCreated(Engine engine) {
			if (engine.deployment.isPresent()) {
				onDeploymentCreated(engine.deployment.get());
			}
		}

		@Override
		public void onEngineDeleted(Engine engine) {
			if (engine.deployment.isPresent()) {
				onDeploymentDeleted(engine.deployment.get());
			}

			// Removing an engine frees capacity, so the queue is retried after its instances have
			// been handled.
			for (StubRequest request : requestStore.read(unsatisfied)) {
				restartInstance(request);
			}
		}

		@Override
		public void onDeploymentCreated(Deployment deployment) {
			for (StubInstance instance : deployment.stubInstances) {
				onStubInstanceCreated(instance);
			}
		}

		@Override
		public void onDeploymentUpdated(AgentStoreListener.DeploymentUpdate update) {
			for (AgentStoreListener.StubInstanceUpdate instanceUpdate : update.stubInstances) {
				onStubInstanceUpdated(instanceUpdate);
			}
		}

		@Override
		public void onDeploymentDeleted(Deployment deployment) {
			for (StubInstance instance : deployment.stubInstances) {
				onStubInstanceDeleted(instance);
			}

			// Retried after each instance's request has been settled or restarted.
			for (StubRequest request : requestStore.read(unsatisfied)) {
				restartInstance(request);
			}
		}

		/**
		 * An unknown instance is stopped. A REQUESTED instance serving an active request is left
		 * to finish starting. A REQUESTED instance serving a done request falls through to the
		 * RUNNING branch, which stops it. A RUNNING instance marks an active request RUNNING and
		 * removes it from the queue. A finished or stopping instance serving an active request
		 * causes a restart.
		 */
		@Override
		public void onStubInstanceCreated(StubInstance instance) {
			String requestId = requestIdByInstanceId.get(instance.id);
			if (requestId == null) {
				// Stop unrecognised instances
				logger.info("Stopping rogue instance {}", instance.id);
				stopInstance(instance.id);
				return;
			}

			StubRequest request = requestStore.read(requestId);
			switch (instance.state) {
			case REQUESTED:
				if (!request.state.isDone()) {
					break;
				}
				// Intentionally fall through
			case RUNNING:
				if (!request.state.isDone()) {
					unsatisfied.remove(requestId);
					logger.info("Updating request {} to running as running instance {} was found", request.id, instance.id);
					requestStore.update(stubStateUpdate(requestId, StubRequestState.RUNNING).build(), request.revision);
				} else {
					logger.info("Stopping instance {} as request {} is {}", instance.id, request.id, request.state.name().toLowerCase());
					stopInstance(instance.id);
				}
				break;
			case FAILED:
			case CANCELLED:
			case COMPLETE:
			case STOPPING:
				if (!request.state.isDone()) {
					logger.info("Starting new instance for request {} as instance {} was found to be {}",
							request.id, instance.id, instance.state.name().toLowerCase());
					restartInstance(request);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onStubInstanceUpdated(AgentStoreListener.StubInstanceUpdate update) {
			String requestId = requestIdByInstanceId.get(update.instanceId);
			if (requestId == null) {
				return;
			}

			// state changed
			if (update.changed(AgentStoreListener.StubInstanceUpdate.STATE)) {
				StubRequest request = requestStore.read(requestId);
				// A change out of REQUESTED decides the first outcome. FAILED aborts a request
				// still STARTING without any retry, and otherwise restarts it. RUNNING marks the
				// request RUNNING and resets restarts to 5. Any other result restarts an active
				// request.
				if (update.before.state == StubInstanceState.REQUESTED) {
					switch (update.after.state) {
					case FAILED:
						if (logService != null && update.after.error.isPresent()) {
							Agent agent = agentStore.readAgent(update.after.agentId);

							// The host falls back to unknown when the agent is missing or has no
							// host and port.
							String host = (agent != null) ?
									(agent.hostAndPort.isPresent() ? agent.hostAndPort.get().getHost() : "unknown") : "unknown";
							long time = System.currentTimeMillis();
							logService.log(time,
									time,
									"NORMAL",
									"AGENT",
									host,
									update.before.agentId,
									update.after.error.get(),
									null);
						}
						if (request.state == StubRequestState.STARTING) {
							logger.info("Aborting request {} as first instance ({}) failed", request.id, update.instanceId);
							UpdateStubRequestCommand.Builder
								cmd = UpdateStubRequestCommand.builder(requestId);
							cmd.state(StubRequestState.ABORTED);
							cmd.error(update.after.error.orNull());
							requestStore.update(cmd.build(), request.revision);
						} else {
							if (!request.state.isDone()) {
								logger.info("Starting new instance for request {} as instance {} failed", request.id, update.instanceId);
								restartInstance(request);
							}
						}
						break;
					case RUNNING:
						if (!request.state.isDone()) {
							logger.info("Updating request {} to running as instance {} has started", request.id, update.instanceId);
							UpdateStubRequestCommand.Builder
								newState = stubStateUpdate(requestId, StubRequestState.RUNNING);
							newState.remainingRestarts(5);
							requestStore.update(newState.build(), request.revision);
						}
						break;
					default:
						if (!request.state.isDone()) {
							logger.info("Starting new instance for request {} as instance {} stopped", request.id, update.instanceId);
							restartInstance(request);
						}
						break;
					}
				} else if (!request.state.isDone()) {
					logger.info("Starting instance as previous instance stopped/failed");
					restartInstance(request);
				}
			}

			// After a change under any of these flags, a request in RECONFIGURING returns to
			// RUNNING only once the instance has no pending response time distribution and no
			// pending log level.
			if (update.changed(8)
					|| update.changed(256)
					|| update.changed(512)) {
				if (update.after.requestedResponseTimeDistribution.isPresent() ||
						update.after.requestedLogLevel.isPresent()) {
					// Do Nothing: Current state is reconfiguring
				} else {
					StubRequest request = requestStore.read(requestId);
					if (request.state == StubRequestState.RECONFIGURING) {
						logger.info("Updating request {} to running as instance {} no longer has a pending response time distribution or log level",
								request.id, update.instanceId);
						requestStore.update(stubStateUpdate(requestId, StubRequestState.RUNNING).build(), request.revision);
					}
				}
			}
		}

		@Override
		public void onStubInstanceDeleted(StubInstance instance) {
			// remove both looks up the request and drops the stale mapping, so a deleted instance
			// can be handled only once.
			String requestId = requestIdByInstanceId.remove(instance.id);
			if (requestId == null) {
				return;
			}

			StubRequest request = requestStore.read(requestId);
			// Same handling as for an instance on a lost agent: a STOPPING request is finished as
			// STOPPED, and an active one is restarted.
			switch (request.state) {
			case STOPPED:
			case ABORTED:
				break;
			case STOPPING:
				requestStore.update(stubStateUpdate(requestId, StubRequestState.STOPPED).build(), request.revision);
				break;
			default:
				logger.info("Starting instance as previous instance deleted");
				restartInstance(request);
				break;
			}
		}
	}

	/**
	 * Ends the block on automatic stub restarts once the server startup wait has passed.
	 *
	 */
	private class ServerStartupComplete implements Runnable {

		@Override
		public void run() {
			// The flag is cleared first; otherwise every restartInstance call below would only
			// queue the request again.
			StubRequestLifecycleService.this.serverStarting = false;
			if (StubRequestLifecycleService.this.notificationService != null) {
				// Queue up a restart for deferred processing
				//
				logger.info("Unblocking stub restarts, queuing potential restart of {} stubs(s)",
						StubRequestLifecycleService.this.unsatisfied.size());
				// With a notification service the retry runs later as a queued task, and otherwise
				// it runs on this thread.
				StubRequestLifecycleService.this.notificationService.addAndNotify(
						Collections.singleton(new DeferedStubRequestRetart()));
			} else {
				// No notification service available, so restart directly.
				//
				logger.info("Unblocking stub restarts, triggering potential restart of {} stubs(s)",
						StubRequestLifecycleService.this.unsatisfied.size());
				new DeferedStubRequestRetart().run();
			}
		}
	}

	/**
	 * Calls restartInstance for each queued request. The count is of attempts made, not of
	 * requests that got an instance.
	 */
	private class DeferedStubRequestRetart implements Runnable {

		@Override
		public void run() {
			logger.info("Processing queued restart request of {} stub(s)",
					StubRequestLifecycleService.this.unsatisfied.size());
			int restartCount = 0;

			for (StubRequest request : StubRequestLifecycleService.this.requestStore.read(StubRequestLifecycleService.this.unsatisfied)) {
				logger.info("Request {} is in state {}", request.id, request.state);
				logger.info("Restarting stub request {}", request);
				restartInstance(request);
				restartCount++;
			}

			logger.info("Completed restart processing for {} stub(s)", restartCount);
		}
	}

	/**
	 * Builds a REQUESTED instance from the request's definition, ids and configuration. Inputs are
	 * put into the map by name, so a repeated name keeps its last value.
	 */
	private static CreateStubInstanceCommand buildCreationCommand(final StubRequest request) {
		CreateStubInstanceCommand.Builder command =
				CreateStubInstanceCommand.builder();
		command.stubDefinitionId(request.stubDefinitionId);
		command.stubRequestId(request.id);
		command.managedStubId(request.managedStubId.orNull());
		command.groupId(request.groupId);
		command.state(StubInstanceState.REQUESTED);
		command.disablePerformanceOptimisations(request.configuration.disablePerformanceOptimisations.orNull());
		command.workerThreadCount(request.configuration.workerThreadCount.orNull());
		command.logLevel(request.configuration.logLevel);
		command.responseTimeDistribution(request.configuration.responseTimeDistribution.orNull());
		for (StubConfiguration.Input input : request.configuration.inputs) {
			command.inputs().put(input.name, input.value);
		}
		command.passthroughEvents(request.configuration.passthroughEvents);

		return command.build();
	}

	/**
	 * Wraps the given instance commands in a REQUESTED deployment whose project comes from the
	 * request's executable, engine settings, environment tags and database descriptor.
	 */
	private static CreateDeploymentCommand buildDeployCommand(final StubRequest request,
			final CreateStubInstanceCommand... stubs) {
		CreateDeploymentCommand.Builder command =
				CreateDeploymentCommand.builder();

		command.state(DeploymentState.REQUESTED);

		DeployableProject.Builder project = DeployableProject.builder();

		project.artifact(request.executable);
		project.dedicated(request.configuration.dedicatedEngine);
		project.jvmArgs(request.configuration.jvmArguments);
		project.environmentTags(request.environmentTagOverrides);
		project.databaseDescriptor(request.databaseDescriptor.orNull());

		command.project(project.build());
		command.stubInstances(Arrays.asList(stubs));

		return command.build();
	}

	private static UpdateStubRequestCommand.Builder stubUpdate(String id) {
		return UpdateStubRequestCommand.builder(id);
	}

	/**
	 * Returns the builder rather than a command, so callers can add an error or other fields
	 * before build.
	 */
	private static UpdateStubRequestCommand.Builder stubStateUpdate(String id, StubRequestState state) {
		return stubUpdate(id).state(state);
	}

	private static UpdateStubInstanceCommand.Builder instanceUpdate(String id) {
		return UpdateStubInstanceCommand.builder(id);
	}

	private static UpdateStubInstanceCommand.Builder instanceStateUpdate(String id, StubInstanceState state) {
		return instanceUpdate(id).state(state);
	}
}
