/*
 * Keeps persisted stub requests matched to stub instances placed on agents, engines and
 * deployments in the in-memory agent store. The constructor registers listeners on both stores and
 * rebuilds the instance-to-request map. It then resets request states left over from shutdown and,
 * when a scheduler exists, holds back placement for 60 seconds so agents can reconnect.
 * restartInstance is the single placement path: it asks the capacity service for candidates,
 * creates an instance, deployment or engine, and records the result on the request. The listener
 * callbacks drive request and instance transitions from store events, sharing the instance map,
 * the unsatisfied set and the startup flag.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.net.HostAndPort;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.nls.NLSResources;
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

import java.util.Arrays;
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
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Spring service that receives the stores, capacity service, scheduler and activity log through
 * its autowired constructor.
 */
@Service
public class StubRequestLifecycleService {
	private static final Logger logger = LoggerFactory.getLogger(
			StubRequestLifecycleService.class);

	private final StubRequestStore requestStore;
	private final InMemoryAgentStore agentStore;
	private final AgentCapacityService capacityService;
	private final ActivityLogService logService;
	/**
	 * Maps each instance id created or recorded for a request to that request's id. An instance id
	 * missing here is treated as not managed: it is stopped when created and ignored when updated
	 * or deleted.
	 */
	private Map<String, String> requestIdByInstanceId = new HashMap<>();
	/**
	 * Ids of requests that currently lack a placed instance. They are retried when startup
	 * completes, when an agent is created and when a lost agent becomes active again.
	 */
	private Set<String> unsatisfied = new HashSet<>();
	/**
	 * While true, restartInstance only queues requests in unsatisfied instead of placing them. It
	 * is set by the constructor when a scheduler is given and cleared by ServerStartupComplete.
	 */
	private boolean serverStarting;

	public StubRequestLifecycleService(
			InMemoryAgentStore agentStore,
			StubRequestStore requestStore,
			AgentCapacityService capacityService)
	{
		// Without a scheduler, restarts are never blocked at startup. With a null logService,
		// failure messages from instance startup are not written to the activity log.
		this(agentStore, requestStore, capacityService, null, null);
	}

	@Autowired
	public StubRequestLifecycleService(
			InMemoryAgentStore agentStore,
			StubRequestStore requestStore,
			AgentCapacityService capacityService,
			@Qualifier("taskScheduler") TaskScheduler scheduler,
			ActivityLogService logService)
	{
		this.agentStore = agentStore;
		this.requestStore = requestStore;
		this.capacityService = capacityService;
		this.logService = logService;

		// Add observers before we make changes so we don't lose any events.
		requestStore.addListener(new LifecycleServiceStubRequestObserver());
		agentStore.addListener(new LifecycleServiceAgentObserver());

		// Reset all stubs updating their state to reflect that the RTCP isn't
		// up.
		Set<StubRequest> all = requestStore.readAll();
		// The map is filled for all requests before the second loop issues any update, so
		// callbacks raised while states are being reset can already resolve every recorded
		// instance id.
		for (StubRequest request : all) {
			if (request.instanceId != null) {
				requestIdByInstanceId.put(request.instanceId, request.id);
			}
		}
		for (StubRequest request : all) {
			// States not listed here, such as STOPPED and ABORTED, are left unchanged.
			switch (request.state) {
				case WAITING:
				case BROKEN: {
					// Restart these as there might be capacity now.
					logger.info("Stub was waiting/broken when RTCP " +
							"shutdown so adding to restart list: {}", request);
					unsatisfied.add(request.id);
					break;
				}
				case STOPPING: {
					logger.info("Stub was stopping when RTCP shutdown so " +
							"moving to stopped: {}", request);
					requestStore.update(
							stubStateUpdate(request.id, StubRequestState.STOPPED).build(),
							request.revision);
					break;
				}
				case STARTING:
				case RESTARTING:
				case RUNNING:
				case RECONFIGURING: {
					// The engines may still be alive. These are moved to
					// broken and then listed for restart.
					logger.info("Stub was starting/running when RTCP " +
							"shutdown so adding to restart list pending " +
							"possible updates from engine: {}", request);
					// BROKEN keeps the request active. A returning agent that still runs its
					// instance can move it back to RUNNING through onAgentUpdated or
					// onStubInstanceCreated before the queued restart happens.
					requestStore.update(
							stubStateUpdate(request.id, StubRequestState.BROKEN)
									.error("Pending possible update from engine")
									.build(),
							request.revision);
					unsatisfied.add(request.id);
					break;
				}
			}
		}

		// Schedule restart of broken stubs once a reasonable maximum time for
		// all agents to reconnect has passed.
		if (scheduler != null) {
			// ServerStartupComplete runs once, 60 000 ms after construction, and only then lets
			// queued requests be placed.
			serverStarting = true;
			logger.info("Blocking stub restarts until all agents are online " +
					"(60 seconds)");
			scheduler.schedule(new ServerStartupComplete(), new Date(
					System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60)));
		} else {
			serverStarting = false;
			logger.info("Not blocking stub restarts as no task scheduler was " +
					"available");
		}
	}

	/**
	 * Checks run in a fixed order: done requests are dropped from the queue, and during startup
	 * the request is only queued. A request with zero restarts left is aborted, and one with no
	 * candidates is marked BROKEN and queued. Otherwise the candidates are tried until one accepts
	 * the new instance. For example, a BROKEN request with remainingRestarts 3 that is placed
	 * becomes RESTARTING with 2 remaining.
	 */
	private void restartInstance(
			StubRequest request)
	{
		if (request.state.isDone()) {
			unsatisfied.remove(request.id);
			return;
		}
		if (serverStarting) {
			unsatisfied.add(request.id);
			return;
		}
		// Only a remaining count of exactly zero aborts the request; reaching RUNNING later resets
		// the count in onStubInstanceUpdated.
		if (request.remainingRestarts == 0) {
			unsatisfied.remove(request.id);
			UpdateStubRequestCommand.Builder cmd =
					stubStateUpdate(request.id, StubRequestState.ABORTED);
			cmd.error("Aborted as all allowed automatic restarts have already " +
					"been used.");
			requestStore.update(cmd.build(), request.revision);
			return;
		}
		List<AgentCapacityService.CandidateGroup> candidateGroups =
				capacityService.findCandidates(new AgentCapacityService.Criteria(request));
		if (candidateGroups.isEmpty()) {
			unsatisfied.add(request.id);
			requestStore.update(
					stubStateUpdate(request.id, StubRequestState.BROKEN).build(),
					request.revision);
			return;
		}
		// The deployment command embeds this same creation command, so creating a deployment or an
		// engine also requests the instance under the same instance id.
		CreateStubInstanceCommand createStub = buildCreationCommand(request);
		CreateDeploymentCommand deployProject = buildDeployCommand(request,
				createStub);
		// Register instance before creation so that creation events can find
		// its request.
		requestIdByInstanceId.put(createStub.instanceId, request.id);
		String agentId = null;
		groups:
		for (AgentCapacityService.CandidateGroup group : candidateGroups) {
			for (AgentCapacityService.Candidate candidate : group.candidates) {
				try {
					// There are three placement shapes. With an existing engine and deployment,
					// only the instance is added. With an engine but no usable deployment, any
					// deployment marked for replacement is deleted first and a new deployment
					// carrying the instance is created. With no engine, a new engine with that
					// deployment is created on the agent.
					if (candidate.engine.isPresent() &&
							candidate.deploymentId.isPresent())
					{
						agentStore.createStubInstance(
								candidate.engine.get().id,
								candidate.deploymentId.get(),
								createStub);
					} else if (candidate.engine.isPresent()) {
						if (candidate.deploymentIdToReplace.isPresent()) {
							agentStore.deleteDeployment(
									candidate.deploymentIdToReplace.get());
						}
						agentStore.createDeployment(
								candidate.engine.get().id,
								deployProject);
					} else {
						CreateEngineCommand.Builder newEngine =
								CreateEngineCommand.builder();
						// The name must not clash with the agent's existing engine names, which
						// createEngineName reads from the store.
						newEngine.name(createEngineName(candidate.agent.id));
						newEngine.deployment(deployProject);
						agentStore.createEngine(
								candidate.agent.id,
								newEngine.build());
					}
					agentId = candidate.agent.id;
					break groups;
				} catch (StoreConflictException ignore) {}
			}
		}
		// On success the request records the agent and instance and uses up one restart. WAITING
		// becomes STARTING, STARTING stays as it is, and any other state, for example BROKEN or
		// RUNNING, becomes RESTARTING.
		if (agentId != null) {
			unsatisfied.remove(request.id);
			UpdateStubRequestCommand.Builder cmd = stubUpdate(request.id);
			cmd.instanceId(agentId, createStub.instanceId);
			cmd.remainingRestarts(request.remainingRestarts - 1);
			if (request.state == StubRequestState.WAITING) {
				cmd.state(StubRequestState.STARTING);
			} else if (request.state != StubRequestState.STARTING) {
				cmd.state(StubRequestState.RESTARTING);
			}
			requestStore.update(cmd.build(), request.revision);
		} else {
			// Remove again if we didn't succeed.
			requestIdByInstanceId.remove(createStub.instanceId, request.id);
			// A request that every candidate rejected is treated the same as one with no
			// candidates: it is marked BROKEN and stays queued.
			unsatisfied.add(request.id);
			requestStore.update(
					stubStateUpdate(request.id, StubRequestState.BROKEN).build(),
					request.revision);
		}
	}

	/**
	 * A RUNNING instance is asked to stop by moving it to STOPPING. One already STOPPING is left
	 * alone, and any other state, for example REQUESTED or FAILED, is deleted outright. An unknown
	 * id is ignored.
	 */
	private void stopInstance(
			String instanceId)
	{
		StubInstance instance = agentStore.readStubInstance(instanceId);
		if (instance != null) {
			switch (instance.state) {
				case RUNNING: {
					agentStore.updateStubInstance(
							instanceStateUpdate(instanceId, StubInstanceState.STOPPING).build());
					break;
				}
				case STOPPING: {
					// Nothing to do.
					break;
				}
				default: {
					agentStore.deleteStubInstance(instanceId);
					break;
				}
			}
		}
	}

	/**
	 * Only the response time distribution is pushed to the instance, and only while the instance
	 * is REQUESTED or RUNNING. A RUNNING request goes to RECONFIGURING until onStubInstanceUpdated
	 * sees that the instance no longer has a pending distribution.
	 */
	private void reconfigureInstance(
			StubRequest request)
	{
		StubInstance instance = agentStore.readStubInstance(request.instanceId);
		if (instance == null) {
			return;
		}
		switch (instance.state) {
			case REQUESTED:
			case RUNNING: {
				if (request.state == StubRequestState.RUNNING) {
					requestStore.update(
							stubStateUpdate(request.id, StubRequestState.RECONFIGURING).build(),
							request.revision);
				}
				UpdateStubInstanceCommand.Builder cmd =
						UpdateStubInstanceCommand.builder(instance.id);
				// An absent distribution in the configuration is sent as null.
				cmd.requestedResponseTimeDistribution(
						request.configuration.responseTimeDistribution.orNull());
				agentStore.updateStubInstance(cmd.build());
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Returns the localized prefix followed by the smallest positive number not already used by
	 * this agent's engines. For example, with engines named prefix1 and prefix3 the result is
	 * prefix2.
	 */
	private String createEngineName(
			String agentId)
	{
		Set<String> used = new HashSet<>();
		Agent agent = agentStore.readAgent(agentId);
		for (Engine engine : agent.engines) {
			used.add(engine.name);
		}
		String prefix = NLSResources.getInstance().get("agentServiceImpl_instance");
		int i = 1;
		while (used.contains(prefix + i)) i++;
		return prefix + i;
	}

	/**
	 * Reacts to request store events by recording instance ids, queueing new requests, stopping
	 * instances and forwarding configuration changes.
	 */
	private class LifecycleServiceStubRequestObserver
			implements StubRequestStoreListener
	{
		@Override
		public void onStubRequestCreated(
				StubRequest request)
		{
			// A request created without an instance is queued and placed straight away. During
			// startup, or with no candidate, it stays queued for the next retry trigger.
			if (request.instanceId != null) {
				// A request created with an instance already set is only recorded, so later events
				// for that instance find it. No placement is attempted.
				requestIdByInstanceId.put(request.instanceId, request.id);
			} else {
				unsatisfied.add(request.id);
				restartInstance(request);
			}
		}

		@Override
		public void onStubRequestUpdated(
				StubRequestUpdate update)
		{
			if (update.changed(1)) {
				// Only the instance is stopped here. The request becomes STOPPED later, when
				// onStubInstanceDeleted or a lost agent reports that the instance is gone.
				if (update.after.state == StubRequestState.STOPPING &&
						update.after.instanceId != null)
				{
					logger.info("Stopping instance {} as request {} is " +
									"stopping", update.after.instanceId,
							update.stubRequestId);
					stopInstance(update.after.instanceId);
				}
			}
			// Finished requests are never reconfigured or queued again.
			if (!update.after.state.isDone()) {
				if (update.after.instanceId != null &&
						update.changed(16) &&
						update.configurationChange.get().changed(64))
				{
					logger.debug("Reconfiguring instance {} as request " +
									"{} configuration changed",
							update.after.instanceId,
							update.stubRequestId);
					// The new snapshot is passed so reconfigureInstance uses the updated
					// configuration and the current revision.
					reconfigureInstance(update.after);
				} else if (update.changed(2) &&
						update.after.instanceId == null)
				{
					// Instance has been removed so satisfy it again.
					unsatisfied.add(update.stubRequestId);
				}
			}
		}

		@Override
		public void onStubRequestDeleted(
				StubRequest request)
		{
			// The request is removed from both structures before its instance is stopped, so an
			// event for that instance afterwards no longer maps to the deleted request.
			unsatisfied.remove(request.id);
			requestIdByInstanceId.remove(request.instanceId);
			// If not complete then stop what is running.
			if (!request.state.isDone()) {
				logger.info("Stopping instance {} as request {} has been " +
						"deleted", request.instanceId, request.id);
				stopInstance(request.instanceId);
			}
		}
	}

	/**
	 * Reacts to agent store events. Deletions and creations cascade from agent to engine to
	 * deployment to each instance, so the instance handlers make the actual decisions.
	 */
	private class LifecycleServiceAgentObserver
			extends AgentStoreListener.Adapter
	{
		@Override
		public void onAgentCreated(
				Agent agent)
		{
			// Replaying the engines makes instances already present on a newly registered agent
			// either update their request or get stopped as not managed.
			for (Engine engine : agent.engines) {
				onEngineCreated(engine);
			}
			// The new agent may allow unsatisfied stubs to start.
			for (StubRequest request : requestStore.read(unsatisfied)) {
				restartInstance(request);
			}
		}

		@Override
		public void onAgentUpdated(
				AgentStoreListener.AgentMetadataUpdate update)
		{
			// When an agent becomes LOST, each managed instance on it is settled. Finished
			// requests are ignored and a STOPPING request is completed as STOPPED, because its
			// instance cannot be reached. Any other request is placed again, which only queues it
			// during startup.
			if (update.stateChange && update.after.state == AgentState.LOST) {
				for (Engine engine : update.after.engines) {
					if (engine.deployment.isPresent()) {
						for (StubInstance instance :
								engine.deployment.get().stubInstances)
						{
							String requestId =
									requestIdByInstanceId.get(instance.id);
							if (requestId == null) {
								//instance is not managed
								continue;
							}
							StubRequest request =
									requestStore.read(requestId);
							switch (request.state) {
								case STOPPED:
								case ABORTED: {
									break;
								}
								case STOPPING: {
									requestStore.update(
											stubStateUpdate(requestId,
													StubRequestState.STOPPED).build(),
											request.revision);
									break;
								}
								default: {
									logger.info("Restarting stub {} as agent " +
													"was lost (and thus " +
													"instance {})", requestId,
											instance.id);
									restartInstance(request);
									break;
								}
							}
						}
					}
				}
			}
			// When a LOST agent becomes ACTIVE again, its surviving instances are reconciled with
			// their requests, and then every queued request is retried.
			if (update.stateChange && update.before.state == AgentState.LOST) {
				if (update.after.state == AgentState.ACTIVE) {
					for (Engine engine : update.after.engines) {
						if (engine.deployment.isPresent()) {
							for (StubInstance instance :
									engine.deployment.get().stubInstances)
							{
								String requestId =
										requestIdByInstanceId.get(instance.id);
								if (requestId == null) {
									//instance is not managed
									continue;
								}
								StubRequest request =
										requestStore.read(requestId);
								// Instance may have been replaced.
								if (!instance.id.equals(
										request.instanceId))
								{
									// The request has since been given another instance, so this
									// older one is stopped.
									stopInstance(instance.id);
									continue;
								}
								// Request may have finished.
								if (!request.state.isDone()) {
									UpdateStubRequestCommand.Builder cmd =
											UpdateStubRequestCommand.builder(
													requestId);
									// REQUESTED resumes the startup as STARTING and RUNNING
									// restores RUNNING, and both remove the request from the
									// queue. Any other instance state leads to a new placement.
									switch (instance.state) {
										case REQUESTED:
											// Startup interrupted by disconnect.
											logger.debug("Updating request to " +
													"starting as requested " +
													"instance is back: " +
													"{}", request);
											unsatisfied.remove(requestId);
											cmd.state(StubRequestState.STARTING);
											requestStore.update(cmd.build(),
													request.revision);
											break;
										case RUNNING:
											unsatisfied.remove(requestId);
											logger.debug("Updating request to " +
													"running as running " +
													"instance is back: " +
													"{}", request);
											cmd.state(StubRequestState.RUNNING);
											requestStore.update(cmd.build(),
													request.revision);
											break;
										default: {
											logger.debug("Restarting instance " +
													"as previous instance is back " +
													"but stopped/failed");
											restartInstance(request);
										}
									}
								}
							}
						}
					}
					// Retrying happens after reconciliation, so requests just settled by a
					// returning instance have already left the queue.
					for (StubRequest request : requestStore.read(unsatisfied)) {
						restartInstance(request);
					}
				}
			}
		}

		@Override
		public void onAgentDeleted(
				Agent agent)
		{
			// A LOST agent's instances were already handled when it became lost, so only the
			// deletion of an agent that was not lost cascades through its engines.
			if (agent.state == AgentState.LOST) {
				// Only stop deployments if the agent wasn't lost.
			} else {
				for (Engine engine : agent.engines) {
					onEngineDeleted(engine);
				}
			}
		}

		@Override
		public void onEngineCreated(
				Engine engine)
		{
			if (engine.deployment.isPresent()) {
				onDeploymentCreated(engine.deployment.get());
			}
		}

		@Override
		public void onEngineDeleted(
				Engine engine)
		{
			if (engine.deployment.isPresent()) {
				onDeploymentDeleted(engine.deployment.get());
			}
		}

		/**
		 * Each instance in the deployment is passed to onStubInstanceCreated.
		 */
		@Override
		public void onDeploymentCreated(
				Deployment deployment)
		{
			for (StubInstance instance : deployment.stubInstances) {
				onStubInstanceCreated(instance);
			}
		}

		@Override
		public void onDeploymentUpdated(
				AgentStoreListener.DeploymentUpdate update)
		{
			for (AgentStoreListener.StubInstanceUpdate instanceUpdate : update.stubInstances) {
				onStubInstanceUpdated(instanceUpdate);
			}
		}

		@Override
		public void onDeploymentDeleted(
				Deployment deployment)
		{
			for (StubInstance instance : deployment.stubInstances) {
				onStubInstanceDeleted(instance);
			}
		}

		@Override
		public void onStubInstanceCreated(
				StubInstance instance)
		{
			// A missing mapping marks an instance that was not created or recorded for any
			// request, and it is stopped.
			String requestId = requestIdByInstanceId.get(instance.id);
			if (requestId == null) {
				// Not our instance.
				logger.info("Stopping rogue instance {}", instance.id);
				stopInstance(instance.id);
				return;
			}
			StubRequest request = requestStore.read(requestId);
			// A REQUESTED instance of an active request waits for its state update. For a finished
			// request it falls through to the RUNNING case and is stopped. A RUNNING instance
			// marks an active request RUNNING. FAILED, CANCELLED, COMPLETE and STOPPING lead to a
			// new placement for an active request. Any other instance state is ignored.
			switch (instance.state) {
				case REQUESTED:
					if (!request.state.isDone()) {
						break;
					}
					// Fall-through.
				case RUNNING: {
					if (!request.state.isDone()) {
						// Suggests confirmed deployment.
						unsatisfied.remove(requestId);
						logger.debug("Updating request {} to running as " +
										"running instance {} was found",
								request.id, instance.id);
						requestStore.update(
								stubStateUpdate(requestId, StubRequestState.RUNNING).build(),
								request.revision);
					} else {
						logger.debug("Stopping instance {} as request {} is " +
										"{}", instance.id, request.id,
								request.state.name().toLowerCase());
						stopInstance(instance.id);
					}
					break;
				}
				case FAILED:
				case CANCELLED:
				case COMPLETE:
				case STOPPING: {
					// The instance ID is known and we have requested it.
					// Everything involved may have changed since.
					if (!request.state.isDone()) {
						logger.debug("Starting new instance for request {} as " +
										"instance {} was found to be {}",
								request.id, instance.id,
								instance.state.name().toLowerCase());
						restartInstance(request);
					}
					break;
				}
				// Other states - nothing left to do.
			}
		}

		@Override
		public void onStubInstanceUpdated(
				AgentStoreListener.StubInstanceUpdate update)
		{
			// Check instance is ours.
			String requestId = requestIdByInstanceId.get(update.instanceId);
			if (requestId == null) {
				// Not our instance.
				return;
			}
			// React to instance state changes.
			if (update.changed(1)) {
				StubRequest request =
						requestStore.read(requestId);
				// The first transition out of REQUESTED is the startup result. Later transitions
				// of an instance that had started go to the else branch, which places an active
				// request again.
				if (update.before.state == StubInstanceState.REQUESTED) {
					// Outcome of the initial startup.
					switch (update.after.state) {
						case FAILED: {
							// The failure message goes to the activity log together with the
							// agent's host. The host is "unknown" when the agent is no longer in
							// the store or has no address, and both time arguments get the same
							// timestamp.
							if (logService != null &&
									update.after.error.isPresent())
							{
								Agent agent = agentStore.readAgent(
										update.after.agentId);
								String host;
								if (agent != null) {
									host = agent.hostAndPort
											.transform(HostAndPort::getHost)
											.or("unknown");
								} else {
									host = "unknown";
								}
								long time = System.currentTimeMillis();
								logService.log(
										time,
										time,
										"NORMAL",
										"AGENT",
										host,
										update.before.agentId,
										update.after.error.get(),
										null);
							}
							// A failed first startup aborts the request instead of retrying.
							// Failures after a restart (RESTARTING or other active states) retry,
							// each placement using one restart. Once the count reaches zero,
							// restartInstance aborts the request.
							if (request.state == StubRequestState.STARTING) {
								logger.debug("Aborting request {} as first " +
										"instance ({}) failed", request.id,
										update.instanceId);
								UpdateStubRequestCommand.Builder cmd =
										UpdateStubRequestCommand.builder(
												requestId);
								cmd.state(StubRequestState.ABORTED);
								cmd.error(update.after.error.orNull());
								requestStore.update(cmd.build(),
										request.revision);
								break;
							}
							if (!request.state.isDone()) {
								logger.debug("Starting new instance for " +
												"request {} as instance {} " +
												"failed",
										request.id, update.instanceId);
								restartInstance(request);
							}
							break;
						}
						case RUNNING: {
							if (!request.state.isDone()) {
								logger.debug("Updating request {} to running as " +
										"instance {} has started", request.id,
										update.instanceId);
								UpdateStubRequestCommand.Builder newState =
										stubStateUpdate(requestId, StubRequestState.RUNNING);
								// Reset the restart allowance once started.
								newState.remainingRestarts(5);
								requestStore.update(newState.build(),
										request.revision);
							}
							break;
						}
						default: {
							if (!request.state.isDone()) {
								logger.debug("Starting new instance for request " +
												"{} as instance {} stopped",
										request.id, update.instanceId);
								restartInstance(request);
							}
							break;
						}
					}
				} else if (!request.state.isDone()) {
					logger.info("Starting instance as previous instance " +
							"stopped/failed");
					restartInstance(request);
				}
			}
			// This closes a reconfiguration: a RECONFIGURING request returns to RUNNING once the
			// instance has no pending distribution left.
			if (update.changed(8) &&
					!update.after.requestedResponseTimeDistribution.isPresent())
			{
				StubRequest request = requestStore.read(requestId);
				if (request.state == StubRequestState.RECONFIGURING) {
					logger.debug("Updating request {} to running as instance " +
							"{} no longer has a pending response time " +
							"distribution", request.id, update.instanceId);
					requestStore.update(stubStateUpdate(requestId, StubRequestState.RUNNING)
							.build(), request.revision);
				}
			}
		}

		@Override
		public void onStubInstanceDeleted(
				StubInstance instance)
		{
			// The mapping is removed and read in one step, so a repeated deletion event for the
			// same instance is ignored.
			String requestId = requestIdByInstanceId.remove(instance.id);
			if (requestId == null) {
				// Not our instance.
				return;
			}
			StubRequest request = requestStore.read(requestId);
			switch (request.state) {
				case STOPPED:
				case ABORTED: {
					// Not our business, the request became final by some
					// other route.
					break;
				}
				// The stop requested through stopInstance has finished, so the request is
				// completed.
				case STOPPING: {
					requestStore.update(
							stubStateUpdate(requestId, StubRequestState.STOPPED).build(),
							request.revision);
					break;
				}
				// For any other request state, restartInstance decides: done requests are only
				// dropped from the queue, and active ones are placed again or queued.
				default: {
					logger.debug("Starting instance as previous instance " +
							"deleted");
					restartInstance(request);
					break;
				}
			}
		}
	}

	/**
	 * Scheduled once by the constructor. It clears the startup flag before retrying, so the
	 * retries below place instances instead of queueing them again.
	 */
	private class ServerStartupComplete implements Runnable {
		@Override
		public void run() {
			logger.info("Unblocking stub restarts, triggering restart of {} " +
					"stubs(s)", unsatisfied.size());
			serverStarting = false;
			for (StubRequest request : requestStore.read(unsatisfied)) {
				restartInstance(request);
			}
		}
	}

	/**
	 * Copies the request's definition, ids and configuration into an instance creation command in
	 * state REQUESTED. Absent optional settings become null, and each configured input is added by
	 * name.
	 */
	private static CreateStubInstanceCommand buildCreationCommand(
			StubRequest request)
	{
		CreateStubInstanceCommand.Builder command =
				CreateStubInstanceCommand.builder();
		command.stubDefinitionId(request.stubDefinitionId);
		command.stubRequestId(request.id);
		command.managedStubId(request.managedStubId.orNull());
		command.groupId(request.groupId);
		command.state(StubInstanceState.REQUESTED);
		command.disablePerformanceOptimisations(
				request.configuration.disablePerformanceOptimisations.orNull());
		command.workerThreadCount(
				request.configuration.workerThreadCount.orNull());
		command.logLevel(request.configuration.logLevel);
		command.responseTimeDistribution(
				request.configuration.responseTimeDistribution.orNull());
		for (StubConfiguration.Input input : request.configuration.inputs) {
			command.inputs().put(input.name, input.value);
		}
		command.passthroughEvents(request.configuration.passthroughEvents);
		return command.build();
	}

	/**
	 * Builds a REQUESTED deployment of the request's executable with its engine settings, JVM
	 * arguments, environment tag overrides and optional database descriptor, carrying the given
	 * instance commands.
	 */
	private static CreateDeploymentCommand buildDeployCommand(
			StubRequest request,
			CreateStubInstanceCommand ... stubs)
	{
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

	private static UpdateStubRequestCommand.Builder stubUpdate(
			String id)
	{
		return UpdateStubRequestCommand.builder(id);
	}

	/**
	 * Returns an unbuilt builder with the state already set, so callers can add an error or other
	 * fields before calling build.
	 */
	private static UpdateStubRequestCommand.Builder stubStateUpdate(
			String id,
			StubRequestState state)
	{
		return stubUpdate(id).state(state);
	}

	private static UpdateStubInstanceCommand.Builder instanceUpdate(
			String id)
	{
		return UpdateStubInstanceCommand.builder(id);
	}

	/**
	 * Same pattern as stubStateUpdate, for stub instance commands.
	 */
	private static UpdateStubInstanceCommand.Builder instanceStateUpdate(
			String id,
			StubInstanceState state)
	{
		return instanceUpdate(id).state(state);
	}
}
