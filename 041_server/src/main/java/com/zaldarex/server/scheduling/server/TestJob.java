/*
 * Runs a scheduled test when Quartz fires the job. execute reads the file, target, test name and
 * schedule detail from the job's data map and keeps only agents with OK status. It then takes one
 * of three routes by the target string: "@Anywhere", a "@Tags:" list, or a host address. Each
 * route settles on an instance name, queueing a CreateNewInstance command when it needs a new one,
 * then calls preTest, runTest and postTest in that order. runTest queues a RunProject command
 * through deployProject, and subclasses supply the two hooks.
 */
package com.zaldarex.server.scheduling.server;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.vie.server.AgentUtils;
import com.zaldarex.server.vie.server.agent.AgentInstructor;
import com.zaldarex.server.vie.server.agent.AgentInstructorImpl;
import com.zaldarex.server.vie.server.agent.AgentService;
import com.zaldarex.server.vie.server.agent.AgentStore;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.Capabilities;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.RunProject;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.springframework.context.ApplicationContext;

/**
 * 
 * Base class for Jobs which trigger the running of a test from a schedule. They
 * should extend this class rather than implement the Job interface in order to
 * make use of the provided functionality.
 * 
 */
public abstract class TestJob implements StatefulJob {

	private static final Logger logger = Logger.getLogger(TestJob.class.getName());

	/**
	 * Key in JobDataMap for the file to run
	 */
	public static final String FILE_KEY = "file";

	/**
	 * Key in JobDataMap for the IP address of the agent to run on, or
	 * "@Anywhere" to indicate it can run on any agent
	 */
	public static final String AGENT_IP_KEY = "ip";

	/**
	 * Key in JobDataMap for the name of the defined test to run
	 */
	public static final String TEST_NAME_KEY = "testName";

	/**
	 * Key in JobDataMap for the schedule which caused the job to run
	 */
	public static final String SCHEDULING_DETAIL_KEY = "schedulingDetail";

	private final AgentStore agentStore;
	private final AgentService agentService;
	private final AgentInstructor agentInstructor;
	private final ServerLogger serverLogger;

	/**
	 * Looks up four beans by name and type from the context held by ApplicationContextProvider, so
	 * that provider must already hold a context when Quartz creates the job instance.
	 */
	public TestJob() {
		ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
		ApplicationContext context = contextProvider.getApplicationContext();
		this.agentStore = (AgentStore) context.getBean("agentStore", AgentStore.class);
		this.agentInstructor = (AgentInstructor) context.getBean("agentInstructor", AgentInstructor.class);
		this.agentService = (AgentService) context.getBean("agentService", AgentService.class);
		this.serverLogger = (ServerLogger) context.getBean("serverLogger", ServerLogger.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();

		String file = jobDataMap.getString(FILE_KEY);
		String agentIP = jobDataMap.getString(AGENT_IP_KEY);
		String testName = jobDataMap.getString(TEST_NAME_KEY);
		String schedulingDetail = jobDataMap.getString(SCHEDULING_DETAIL_KEY);

		logger.info("Executing job (" + testName + ") for file: " + file + " on agent: " + agentIP);

		// Builds a snapshot of the agents whose status is OK, and every route chooses only from
		// this list; the later status checks in the tag and address routes test the same condition
		// again.
		Collection<Agent> agentsMasterList = agentStore.getAgents(Capabilities.ANY);
		Collection<Agent> agents = new ArrayList<Agent>(agentsMasterList.size());
		for (Agent agent : agentsMasterList) {
			if (agent.getStatus() == Agent.Status.OK) {
				agents.add(agent);
			}
		}

		// Determine agent and run test
		if ("@Anywhere".equals(agentIP)) {
			// Only the exact string "@Anywhere" takes this route; any other value not starting
			// with "@Tags:" is treated as an address.
			runOnAnyAgent(file, agents, testName, schedulingDetail);
		} else if (agentIP.startsWith("@Tags:")) {
			runOnTagedAgent(file, agentIP, agents, testName, schedulingDetail);
		} else {
			runOnSpecificAgent(file, agentIP, agents, testName, schedulingDetail);
		}

	}

	private void runOnTagedAgent(String file, String requestedTagList, Collection<Agent> agents, String testName,
			String schedulingDetail) {
		Set<String> requestedTags = getTagsFromList(requestedTagList);
		Agent agent = null;
		for (Iterator<Agent> iterator = agents.iterator(); iterator.hasNext();) {
			Agent a = iterator.next();
			Set<String> agentTags = a.getAgentTags();
			if (agentTags.containsAll(requestedTags)) {
				agent = a;
				break;
			}
		}

		// Here agent is null when no agent matched; both failures are reported to the local log
		// and to the server logger, and nothing is run.
		if (agent == null || agent.getStatus() != Agent.Status.OK) {
			logger.severe("Unable to run test as no agent with attributes: " + requestedTags);
			serverLogger.error("Scheduled test " + testName + " has been triggered by schedule '" + schedulingDetail
					+ "' however no agent was available with attributes: " + requestedTags + " to run the test");
		} else {
			runOnAgent(file, testName, schedulingDetail, agent);
		}
	}

	/**
	 * Prefers an instance the agent service reports as available. Failing that, it takes the first
	 * OK agent and queues a CreateNewInstance command to it. It then builds an AgentInstance
	 * locally with a null UUID so the rest of the method has a name to deploy to. Unlike the other
	 * routes, this one calls runTest directly and does not search for an empty engine.
	 */
	private void runOnAnyAgent(String file, Collection<Agent> agents, String testName, String schedulingDetail)
			throws JobExecutionException {
		AgentInstance agentInstance = agentService.getAvailableInstance(Capabilities.ANY);
		if (agentInstance == null) {
			if (agents.isEmpty()) {
				logger.severe("No agents available - test not run");
				serverLogger.error("Scheduled test " + testName + " has been triggered by schedule '"
						+ schedulingDetail + "' however no agents are available to run the test");
				return; // can't run the test
			} else {
				// need to create new instance
				Agent agent = agents.iterator().next();
				String instanceName = AgentUtils.createNewInstanceName(agentStore, agent);
				CreateNewInstance createInstance = AgentFactory.eINSTANCE.createCreateNewInstance();
				createInstance.setInstanceName(instanceName);
				agentInstance = new AgentInstance(instanceName, null, agent, new String[0]);
				// Queued before the RunProject command that runTest adds for the same instance
				// name.
				agentInstructor.addCommand(agent.getName(), createInstance);
			}
		}

		Agent agent = agentInstance.getAgent();
		String instanceName = agentInstance.getInstanceName();

		preTest(file, agent);

		logger.finest("Attempting to run on " + agent.getRemoteAddress() + "(" + agent.getHttpPort() + ")");
		runTest(file, agent, instanceName, testName, schedulingDetail);
		logger.info("Test " + testName + " run on agent: " + agent.getRemoteAddress() + " (" + agent.getHttpPort()
				+ ")");

		postTest(file, agent);
	}

	private void runOnSpecificAgent(String file, String agentIP, Collection<Agent> agents, String testName,
			String schedulingDetail) throws JobExecutionException {
		Agent agent = null;
		for (Iterator<Agent> iterator = agents.iterator(); iterator.hasNext();) {
			Agent a = iterator.next();
			try {
				InetAddress agentAddress = InetAddress.getByName(a.getRemoteAddress());
				String agentResolvedIP = agentAddress.getHostAddress();
				InetAddress suppliedAddress = InetAddress.getByName(agentIP);
				String suppliedResolvedAddress = suppliedAddress.getHostAddress();

				if (agentResolvedIP.equals(suppliedResolvedAddress)) {
					agent = a;
					break;
				}

			} catch (UnknownHostException e) {
				logger.log(Level.WARNING, "Unable to resolve agent or supplied address: " + e.getMessage(), e);
				if (a.getRemoteAddress().equals(agentIP)) {
					agent = a;
					break;
				}
			}
		}

		if (agent == null || agent.getStatus() != Agent.Status.OK) {
			logger.severe("Unable to run test as no agent avaiable at: " + agentIP);
			serverLogger.error("Scheduled test " + testName + " has been triggered by schedule '" + schedulingDetail
					+ "' however no agent was available at " + agentIP + " to run the test");
		} else {
			runOnAgent(file, testName, schedulingDetail, agent);
		}
	}

	/**
	 * Reuses the first engine with EMPTY status on the agent's dashboard record. Only when there
	 * is none does it generate a new instance name and queue a command to create it.
	 */
	private void runOnAgent(String file, String testName, String schedulingDetail, Agent agent) {
		String instanceName = null;
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agent.getName());
		for (Engine engine : dashboardAgent.getEngines()) {
			if (engine.getStatus() == EngineStatus.EMPTY) {
				instanceName = engine.getName();
				break;
			}
		}
		if (instanceName == null) {
			// need to create new instance
			instanceName = AgentUtils.createNewInstanceName(agentStore, agent);
			CreateNewInstance createInstance = AgentFactory.eINSTANCE.createCreateNewInstance();
			createInstance.setInstanceName(instanceName);
			agentInstructor.addCommand(agent.getName(), createInstance);
		}

		preTest(file, agent);

		runTest(file, agent, instanceName, testName, schedulingDetail);

		postTest(file, agent);
	}

	private Set<String> getTagsFromList(String requestedTagList) {
		if (!requestedTagList.startsWith("@Tags:")) {
			throw new IllegalArgumentException("list of tags should start with @Tags:");
		}
		String tagList = requestedTagList.substring("@Tags:".length());

		String[] tags = tagList.split(",");
		Set<String> result = new HashSet<String>();
		for (String tag : tags) {
			result.add(tag);
		}
		return result;
	}

	/**
	 * Subclasses may override this. The log message uses the instance name from the AgentInstance
	 * that deployProject returns.
	 */
	protected void runTest(String file, Agent agent, String instanceName, String testName, String schedulingDetail) {
		// deploy the test project to the agent
		AgentInstance deployedTo = deployProject(new AgentInstance(instanceName, null, agent, new String[0]), file);
		StringBuilder sb = new StringBuilder();
		sb.append("Scheduled test ").append(testName).append(" has been triggered by schedule '");
		sb.append(schedulingDetail).append("' and will be executed by instance ");
		sb.append(deployedTo.getInstanceName()).append(" on agent ").append(agent.getRemoteAddress());
		sb.append("(").append(agent.getHttpPort()).append(")");
		serverLogger.info(sb.toString());
	}

	/**
	 * Hook called after the instance is chosen and before runTest, with the same file and agent.
	 */
	protected abstract void preTest(String file, Agent agent);

	/**
	 * Hook called after runTest returns; runTest only queues the command, so this runs once the
	 * test has been queued, not when it has finished.
	 */
	protected abstract void postTest(String file, Agent agent);
	
	/**
	 * Gives subclasses the same agent store that the routing code uses.
	 */
	protected AgentStore getAgentStore() {
		return this.agentStore;
	}

	/**
	 * Sends only the last path segment of the file. For example "/data/tests/login.zip" becomes
	 * project URL "rest/agent/scheduleresource/login.zip" with deploy string "login.zip". A fresh
	 * random UUID goes into the command and into the returned AgentInstance, while the passed
	 * instance is left as it was. This command is keyed by buildAgentKey(ai), whereas instance
	 * creation is keyed by agent name.
	 */
	protected final AgentInstance deployProject(AgentInstance ai, String file) {
		File ffile = new File(file);
		RunProject runProjectCommand = AgentFactory.eINSTANCE.createRunProject();
		runProjectCommand.setInstanceName(ai.getInstanceName());
		runProjectCommand.setProjectURL("rest/agent/scheduleresource/" + ffile.getName());
		runProjectCommand.setDeployString(ffile.getName());
		String uuid = UUID.randomUUID().toString();
		runProjectCommand.setInstanceUUID(uuid);
		this.agentInstructor.addCommand(AgentInstructorImpl.buildAgentKey(ai), runProjectCommand);
		AgentInstance newAI = new AgentInstance(ai.getInstanceName(), uuid, ai.getAgent(), new String[0]);
		logger.info("Deploying test project to instance: " + newAI);
		return newAI;
	}

}
