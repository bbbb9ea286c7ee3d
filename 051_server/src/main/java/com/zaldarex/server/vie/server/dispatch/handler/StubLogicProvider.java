/*
 * Turns stub lifecycle requests into agent command objects: start, stop, property changes and
 * metric resets. The commands are queued on the AgentInstructor under an agent or instance key,
 * and each action is written to the audit log and to the dashboard's per-stub status. Starting a
 * stub runs under the AgentStore lock: it picks or creates an engine instance and, unless the
 * instance is pending, closes any other project and deploys the requested one. It then queues a
 * StartTask tagged with a freshly generated stub instance UUID. Stop, property and reset requests
 * read the agent's reported status, match tasks by that UUID as task instance id, and queue one
 * command per match. A static set of pending instance names keeps a newly generated name from
 * being handed out twice before the agent reports it.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.agent.AgentInstructor;
import com.zaldarex.server.vie.server.agent.AgentInstructorImpl;
import com.zaldarex.server.vie.server.agent.AgentStore;
import com.zaldarex.server.vie.server.agent.AgentStoreTools;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireBehaviourParameter;
import com.zaldarex.server.vie.shared.datamodel.WireResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstanceUUID;
import com.zaldarex.server.vie.shared.datamodel.WireStubTag;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.ResetMetrics;
import com.zaldarex.vie.comms1.agent.SetProperties;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.StopTask;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Holder;

import org.eclipse.emf.common.util.EList;

public class StubLogicProvider {

	private static final Logger logger = Logger.getLogger(StubLogicProvider.class.getName());
	/**
	 * Prepended to each input tag key to form the property name sent to the agent, so a tag with
	 * key "region" becomes the property "tag.region".
	 */
	private static final String TAG_PROPERTY_PREFIX = "tag.";
	protected RepositoryService repositoryService;
	protected DomainService domainService;
	protected AgentInstructor agentInstructor;
	protected AgentStore agentStore;
	protected AgentStoreTools agentStoreTools;
	private final AuditService auditService;
	private final DashboardService dashboardService;

	/**
	 * Names returned by createNewInstanceName that the agent has not yet reported. The set is
	 * static, so every StubLogicProvider object shares it, and a name leaves it only when a later
	 * createNewInstanceName call finds it among the agent's reported instance names.
	 */
	private final static Set<String> pendingInstanceNames = new HashSet<>();

	public StubLogicProvider(DomainService domainService, AgentInstructor agentInstructor, AgentStore agentStore, RepositoryService repositoryService,
							 AuditService auditService, DashboardService dashboardService) {
		this.domainService = domainService;
		this.agentInstructor = agentInstructor;
		this.agentStore = agentStore;
		// Built from the same store and dashboard service held here, so its instance lookups and
		// deployment checks work on the same state.
		this.agentStoreTools = new AgentStoreTools(agentStore, dashboardService);
		this.repositoryService = repositoryService;
		this.auditService = auditService;
		this.dashboardService = dashboardService;
	}

	/**
	 * Returns the stub instance UUID generated inside the locked command. That UUID is the
	 * StartTask's task instance id and the dashboard key, and stop, setProperties and resetMetrics
	 * later match tasks by it. A project the repository cannot give a unique id for fails with
	 * ServerSideException before any lock is taken.
	 */
	public String startStubOnAgent(Domain domain, Environment environment, WireAgentInstance wireAgentInstance,
								   List<WireStubTag> inputTags, final List<Triple<String, WireBehaviourParameter, String>> behaviourParameters,
								   WireResponseTime wireResponseTime, ProjectMetadata project, WireStubDefinition wireStub, final String group,
								   LogLevel logLevel) throws ServerSideException {
		final String uniqueProjectId = repositoryService.getUniqueId(project);
		if (uniqueProjectId == null) {
			throw new ServerSideException("Unable to locate project on disk.");
		}
		// Carries the generated UUID out of the anonymous Runnable, which cannot assign to a local
		// variable. It is set only as the last step of the runnable's try block.
		Holder<String> stubInstanceUuidHolder = new Holder<>();

		// We need to fetch up the agent info and possibly update it - all this needs to be locked.
		Runnable command = new Runnable() {
			@Override
			public void run() {
				Agent agent = new Agent(wireAgentInstance.getId(), "0", wireAgentInstance.getRemoteAddress(), null);

				// Get an instance to run the stub on
				AgentInstance runningInstance = null;
				boolean pending = false;
				// The result is either null or an instance paired with a pending flag; a pending
				// instance skips the deploy checks below.
				Pair<AgentInstance, Boolean> availableInstance = agentStoreTools.findAvailableInstance(domain, environment, agent, uniqueProjectId, wireStub);
				if (availableInstance != null) {
					runningInstance = availableInstance.getFirst();
					pending = availableInstance.getSecond();
				}

				// No usable instance, so a fresh name is reserved in the pending set and the store
				// is asked to create the engine; the new instance counts as not pending, so the
				// deploy logic below runs for it.
				if (runningInstance == null) {
					// none found, create a new instance
					String instanceName = createNewInstanceName(agentStore, agent);
					logger.info("No instance found, creating a new one with name: " + instanceName);
					runningInstance = new AgentInstance(instanceName, null, agent);
					agentStore.createNewEngine(agent.getName(), instanceName);
				}

				// If not a pending instance, check the project is deployed and deploy if necessary.
				if (!pending) {
					logger.info("Not a pending instance, deploying if required");
					// Three cases: the right project is already there and nothing is sent; no
					// project is there and it is only deployed; another project is there and a
					// close command is queued before the deploy.
					if (!agentStoreTools.isProjectDeployed(runningInstance, uniqueProjectId)) {
						if (agentStoreTools.isAnyProjectDeployed(runningInstance)) {
							// Project isn't deployed, but there are other projects so enforce a close first:
							logger.info("Wrong project deployed, closing first");
							closeProject(domain, environment, runningInstance, uniqueProjectId);
						}
						// deployProject returns the AgentInstance from the store, which replaces
						// runningInstance so the StartTask and dashboard entry refer to it.
						runningInstance = deployProject(runningInstance, domain, environment, uniqueProjectId, project.getProjectDetails());
					} else {
						logger.info("Correct project deployed.");
					}
				}
				try {
					String stubInstanceUuid = UUID.randomUUID().toString();

					StartTask startTask = AgentFactory.eINSTANCE.createStartTask();
					startTask.setInstanceName(runningInstance.getInstanceName());
					startTask.setEnvironmentName(environment.getName());
					startTask.setUuid(wireStub.getUuid());
					startTask.setTaskInstanceId(stubInstanceUuid);
					startTask.setGroup(group);
					// Property order on the task is response-time settings (none or three), then
					// one property per input tag, then the optional log level.
					startTask.getBehaviourParameters().addAll(createParameters(behaviourParameters));
					startTask.getProperties().addAll(createProperties(wireResponseTime));
					startTask.getProperties().addAll(createProperties(inputTags));

					// Add a specific log level from the stub
					Property logLevelProperty = AgentFactory.eINSTANCE.createProperty();
					if (logLevel != null) {
						logLevelProperty.setName("stub.log.level");
						logLevelProperty.setType(PropertyType.STRING);
						logLevelProperty.setValue(logLevel.name());
						startTask.getProperties().add(logLevelProperty);
					}

					// Start commands are queued under the instance key, whereas closeProject
					// queues under the agent key.
					String commandKey = AgentInstructorImpl.buildInstanceKey(runningInstance);
					logger.info("Starting stub: " + wireStub.getName() + " on " + commandKey);

					String message = String.format("Starting stub '%s' on Agent %s (%s)", wireStub.getName(),
							runningInstance.getAgent().getRemoteAddress(), runningInstance.getInstanceName());
					auditService.log(Level.INFO, message, "start", domain, environment);

					agentInstructor.addCommand(commandKey, startTask);
					// The dashboard shows the new stub as DEPLOYING only after its StartTask is
					// queued.
					dashboardService.setStubStatus(domain, environment, wireAgentInstance.getId(), runningInstance.getInstanceUUID(),
							uniqueProjectId, stubInstanceUuid, wireStub.getUuid(), group, StubInstanceStatus.DEPLOYING);
					stubInstanceUuidHolder.value = stubInstanceUuid;
				}
				catch (Exception e) {
					// Wraps checked exceptions so they can leave run(); how they surface to the
					// caller depends on executeWithLock.
					throw new RuntimeException(e);
				}
			}
		};
		// Instance selection, any new engine, any close and deploy, and the StartTask all run as
		// one locked step in AgentStore.
		agentStore.executeWithLock(command);
		return stubInstanceUuidHolder.value;
	}

	/**
	 * Finds the agent and instance ids from the dashboard entry, then queues a StopTask for each
	 * reported task whose task instance id matches, marking the entry STOPPING. With no dashboard
	 * entry, no instance status, or no matching task, no stop command is queued and the dashboard
	 * entry is cleared directly.
	 */
	public void stopStubOnAgent(String stubInstanceUuid, String stubName, Domain domain, Environment environment) throws ServerSideException {
		StubInstance stubInstance = dashboardService.getStubInstance(domain, environment, stubInstanceUuid);
		if (stubInstance != null) {
			String agentUuid = stubInstance.getAgentId();
			String agentInstanceUuid = stubInstance.getInstanceId();
			AgentStatus agentStatus = agentStore.getStatus(agentUuid);
			EngineInstanceStatus agentInstanceStatus = agentStore.getStatus(agentUuid, agentInstanceUuid);
			int stubsStopped = 0;
			if (agentInstanceStatus != null) {
				// Loops over a snapshot copy of the reported tasks taken at this point.
				List<Task> runningTasks = new ArrayList<>(agentInstanceStatus.getTasks());
				for (Task task : runningTasks) {
					if (stubInstanceUuid.equals(task.getTaskInstanceId())) {
						int id = task.getId();
						StopTask stopTask = AgentFactory.eINSTANCE.createStopTask();
						stopTask.setId(id);
						String message = String.format("Stopping stub '%s' on Agent %s (%s)", task.getName(), agentStatus.getHost(),
								agentInstanceStatus.getName());
						auditService.log(Level.INFO, message, "stop", domain, environment);
						// Keyed by the agent and instance UUIDs recorded in the dashboard entry,
						// not by anything the caller passed in.
						agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentUuid, agentInstanceUuid), stopTask);
						dashboardService.setStubStatus(domain, environment, agentUuid, agentInstanceUuid,
								stubInstance.getStubDefinition().getUniqueProjectIdentifier(), stubInstanceUuid, stubInstance.getStubDefinition().getUuid(),
								stubInstance.getGroupName(), StubInstanceStatus.STOPPING);
						stubsStopped++;
					}
				}
			}
			if (stubsStopped == 0) {
				dashboardService.clearStubInstance(domain, environment, stubName, stubInstanceUuid);
			}
		} else {
			dashboardService.clearStubInstance(domain, environment, stubName, stubInstanceUuid);
		}
	}

	/**
	 * Queues a SetProperties command with the given properties for each task on the wire agent
	 * instance whose task instance id matches the given UUID. When the instance status is null the
	 * method returns without doing anything; when it exists but no task matches,
	 * ServerSideException is thrown.
	 */
	public void setProperties(WireAgentInstance wireAgentInstance, String stubName, WireStubInstanceUUID taskInstanceId,
							  List<Property> properties, Domain domain, Environment environment) throws ServerSideException {
		AgentStatus agentStatus = agentStore.getStatus(wireAgentInstance.getId());
		EngineInstanceStatus status = agentStore.getStatus(wireAgentInstance.getId(), wireAgentInstance.getInstanceUUID());
		if (status != null) {
			List<Task> runningTasks = status.getTasks();
			int stubsAltered = 0;
			for (Task task : runningTasks) {
				if (taskInstanceId.getStubInstanceUUID().equals(task.getTaskInstanceId())) {
					int id = task.getId();
					SetProperties setPropertiesCommand = AgentFactory.eINSTANCE.createSetProperties();
					setPropertiesCommand.setTaskId(id);
					setPropertiesCommand.setTaskId(task.getId());
					for (Property property : properties) {
						setPropertiesCommand.getProperties().add(property);
					}
					String agentIP = "";
					String message = String.format("Setting response time on stub '%s' on Agent %s (%s)", task.getName(), agentIP,
							status.getName());
					auditService.log(Level.INFO, message, "start", domain, environment);
					// The dashboard is marked SETTING only if the agent's status lists this
					// instance with a deployed project; the command is queued either way.
					String deployedProjectId = getProjectId(agentStatus, wireAgentInstance.getInstanceUUID());
					if (deployedProjectId != null) {
						dashboardService
								.setStubStatus(domain, environment, wireAgentInstance.getId(), status.getUuid(), deployedProjectId,
										taskInstanceId.getStubInstanceUUID(), task.getUuid(), task.getGroup(), StubInstanceStatus.SETTING);
					}
					agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(wireAgentInstance), setPropertiesCommand);
					stubsAltered++;
				}
			}
			if (stubsAltered == 0) {
				throw new ServerSideException("Unable to locate running stub " + stubName + "with task instance id: " + taskInstanceId);
			}
		}
	}

	/**
	 * Queues a ResetMetrics command for each matching task, naming only the since-reset completion
	 * count. Zero matches, including a missing instance status, only logs a warning instead of
	 * throwing.
	 */
	public void resetMetrics(Domain domain, Environment environment, String agentUuid, String agentInstanceUuid,
							 String taskInstanceId) {
		AgentStatus agentStatus = agentStore.getStatus(agentUuid);
		EngineInstanceStatus agentInstanceStatus = agentStore.getStatus(agentUuid, agentInstanceUuid);
		int stubsReset = 0;
		if (agentInstanceStatus != null) {
			List<Task> runningTasks = new ArrayList<>(agentInstanceStatus.getTasks());
			for (Task task : runningTasks) {
				if (taskInstanceId.equals(task.getTaskInstanceId())) {
					ResetMetrics resetCommand = AgentFactory.eINSTANCE.createResetMetrics();
					resetCommand.setTaskId(task.getId());
					// Ask the agent to reset the metric from the last reset.
					// Don't reset the total since the beginning, or the total of modified messages.
					resetCommand.getMetricNames().add("completedSinceResetCount");
					String message =
							String.format("Resetting metrics for stub '%s' on Agent %s (%s)", task.getName(), agentStatus.getHost(),
									agentInstanceStatus.getName());
					// Resolved from the agent's reported instances; when none matches, the
					// RESETTING status is skipped but the reset is still audited and queued.
					String deployedProjectId = getProjectId(agentStatus, agentInstanceUuid);
					if (deployedProjectId != null) {
						dashboardService.setStubStatus(domain, environment, agentUuid, agentInstanceUuid, deployedProjectId, taskInstanceId,
								task.getUuid(), task.getGroup(), StubInstanceStatus.RESETTING);
					}
					auditService.log(Level.INFO, message, "reset", domain, environment);
					agentInstructor.addCommand(AgentInstructorImpl.buildInstanceKey(agentUuid, agentInstanceUuid), resetCommand);
					stubsReset++;
				}
			}
		}
		if (stubsReset == 0) {
			logger.warning("Rest zero stubs");
		}
	}

	/**
	 * Scans the agent's reported instances for the given UUID and returns that instance's deploy
	 * string, which callers pass to the dashboard as the project id. Returns null when no instance
	 * matches, and expects a non-null agentStatus.
	 */
	private String getProjectId(AgentStatus agentStatus, String instanceUUID) {
		EList<Instance> instances = agentStatus.getInstances();
		for (Instance instance : instances) {
			if (instanceUUID.equals(instance.getUuid())) {
				return instance.getDeployedProject().getDeployString();
			}
		}
		return null;
	}

	/**
	 * Picks the first name "instance" plus n, counting from 1, that is neither reported by the
	 * agent nor pending, and reserves it. For example, with instance1 and instance3 reported and
	 * instance2 pending, the candidates 1, 2 and 3 are skipped and instance4 is returned and added
	 * to the pending set. With no agent status, only pending names are skipped.
	 */
	public static String createNewInstanceName(AgentStore agentStore, Agent agent) {
		AgentStatus status = agentStore.getStatus(agent.getName());
		List<String> currentInstanceNames;
		if (status != null)
			currentInstanceNames = status.getInstanceNames();
		else
			currentInstanceNames = new ArrayList<>();
		// Check all instances, remove any 'pending' names if they match the existing once.
		// This means another stub has come in, used this instance and closed it, but
		// we still think it's 'pending'. We need to tidy up.
		for (String instanceName : currentInstanceNames) {
			// A reported name no longer needs to stay pending, because the reported list already
			// keeps it from being reused.
			pendingInstanceNames.remove(instanceName);
		}
		String rootInstanceId = "instance";
		int i = 1;
		String newInstanceId;
		do {
			// Post-increment makes the first candidate instance1.
			newInstanceId = rootInstanceId + i++;
		} while (currentInstanceNames.contains(newInstanceId) || pendingInstanceNames.contains(newInstanceId));
		// Hold a reference to this pending instance name.
		pendingInstanceNames.add(newInstanceId);
		return newInstanceId;
	}

	/**
	 * Queues a CloseWorkspace for the instance's name under the agent key rather than the instance
	 * key. Its deploy string is the project id passed in, which in startStubOnAgent is the project
	 * about to be deployed.
	 */
	private void closeProject(Domain domain, Environment environment, AgentInstance ai, String uniqueProjectId) {
		logger.info("Closing project to instance: " + ai);
		CloseWorkspace closeCommand = AgentFactory.eINSTANCE.createCloseWorkspace();
		closeCommand.setInstanceName(ai.getInstanceName());
		closeCommand.setDeployString(uniqueProjectId);
		String message =
				String.format("Closing project on Agent %s (%s)", ai.getAgent().getRemoteAddress(),
						ai.getInstanceName());
		auditService.log(Level.INFO, message, "close", domain, environment);
		agentInstructor.addCommand(AgentInstructorImpl.buildAgentKey(ai), closeCommand);
	}

	/**
	 * Audits the deploy, then delegates to AgentStore and returns the AgentInstance it produces;
	 * callers must use that instance in place of the one passed in. Declared final so subclasses
	 * cannot replace it.
	 */
	protected final AgentInstance deployProject(AgentInstance ai, Domain domain, Environment environment,
												String uniqueProjectId, ProjectDetails projectDetails) {
		logger.info("Deploying Project: " + uniqueProjectId);
		String message =
				String.format("Deploying project '%s' to Agent %s (%s)", projectDetails.getProjectName(),
						ai.getAgent().getRemoteAddress(), ai.getInstanceName());
		auditService.log(Level.INFO, message, "deploy", domain, environment);
		AgentInstance newAI = agentStore.deployProject(ai, domain, environment, uniqueProjectId, projectDetails);
		logger.info("Deploying project to instance: " + newAI);
		return newAI;
	}

	/**
	 * Maps each triple of behaviour name, wire parameter and value to a BehaviourParameter, taking
	 * the parameter name from the wire parameter; CollectionUtils.transform applies the function
	 * to each element.
	 */
	private Collection<BehaviourParameter> createParameters(
			List<Triple<String, WireBehaviourParameter, String>> behaviourParameters) {
		Function<Triple<String, WireBehaviourParameter, String>, BehaviourParameter> convertParameterFunction = new Function<Triple<String, WireBehaviourParameter, String>, BehaviourParameter>() {
			@Override
			public BehaviourParameter apply(Triple<String, WireBehaviourParameter, String> input) {
				BehaviourParameter parameter = AgentFactory.eINSTANCE.createBehaviourParameter();
				parameter.setBehaviourName(input.getFirst());
				parameter.setParameterName((input.getSecond()).getName());
				parameter.setParameterValue(input.getThird());
				return parameter;
			}
		};
		return CollectionUtils.transform(behaviourParameters, convertParameterFunction);
	}

	/**
	 * Gives three properties when a response time with a type is supplied, otherwise an empty
	 * list. The distribution is sent as the type's enum ordinal, so reordering that enum changes
	 * what the agent receives. For example, a type with ordinal 1, min 100 and max 500 gives the
	 * values "1", "100" and "500".
	 */
	public List<Property> createProperties(WireResponseTime responseTime) {
		Property distributionType = AgentFactory.eINSTANCE.createProperty();
		Property min = AgentFactory.eINSTANCE.createProperty();
		Property max = AgentFactory.eINSTANCE.createProperty();
		if (responseTime != null && responseTime.getType() != null) {
			distributionType.setName("stub.responseDistribution");
			distributionType.setValue(String.valueOf(responseTime.getType().ordinal()));
			min.setName("stub.minResponseTime");
			min.setValue(String.valueOf(responseTime.getMin()));
			max.setName("stub.maxResponseTime");
			max.setValue(String.valueOf(responseTime.getMax()));
			List<Property> properties = new ArrayList<>(3);
			properties.add(distributionType);
			properties.add(min);
			properties.add(max);
			return properties;
		}

		// The returned empty list is immutable; startStubOnAgent only passes it to addAll.
		return Collections.emptyList();
	}

	/**
	 * Null tags give an empty collection. Otherwise each tag becomes one property named with
	 * TAG_PROPERTY_PREFIX plus its key, valued with the tag value and, unlike the log level
	 * property, given no type.
	 */
	private Collection<? extends Property> createProperties(List<WireStubTag> wireInputTags) {
		if (wireInputTags == null) {
			return Collections.emptyList();
		}
		List<Property> properties = new ArrayList<>(wireInputTags.size());
		for (WireStubTag wireTag : wireInputTags) {
			Property property = AgentFactory.eINSTANCE.createProperty();
			property.setName(TAG_PROPERTY_PREFIX + wireTag.getKey());
			property.setValue(wireTag.getValue());
			properties.add(property);
		}
		return properties;
	}
}
