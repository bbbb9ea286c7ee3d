/*
 * Runs a scheduled test as a Quartz job: it reads the file, agent selector, test name, scheduling
 * detail and user name from the job data map, picks an OK agent and an engine instance, and
 * deploys the file there through the agent service. The selector "@Anywhere" takes any available
 * instance, "@Tags:..." takes the first agent holding every requested tag, and any other value is
 * matched as a host name or IP. Engine selection, the subclass preTest hook and deployment all run
 * while holding the domain service lock and then the agent store lock. postTest runs after both
 * locks are released.
 */
package com.zaldarex.server.scheduling.server;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.server.agent.AgentService;
import com.zaldarex.server.vie.server.agent.AgentServiceImpl;
import com.zaldarex.server.vie.server.agent.AgentStore;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms1.agent.Capabilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.springframework.context.ApplicationContext;

/**
 * Being a Quartz StatefulJob, executions of the same job detail are not run concurrently, and the
 * data map is persisted between runs.
 */
public abstract class TestJob implements StatefulJob{
	private static final Logger logger = Logger.getLogger(TestJob.class.getName());

	/**
	 * Keys into the job data map; execute reads each one with getString, so the scheduler must
	 * store them as strings.
	 */
	public static final String FILE_KEY = "file";
	public static final String AGENT_IP_KEY = "ip";
	public static final String TEST_NAME_KEY = "testName";
	public static final String SCHEDULING_DETAIL_KEY = "schedulingDetail";
	public static final String USER_NAME = "userName";

	private final DomainService domainService;
	private final AgentStore agentStore;
	private final AgentService agentService;
	private final ServerLogger serverLogger;
	private final TokenService tokenService;

	/**
	 * Each job instance fetches its five collaborators by bean name and type from the shared
	 * Spring context, so that context must already be available when Quartz creates the job.
	 */
	public TestJob() {
		ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
		ApplicationContext context = contextProvider.getApplicationContext();

		domainService = (DomainService) context.getBean("domainService", DomainService.class);
		agentStore = (AgentStore) context.getBean("agentStore", AgentStore.class);
		agentService = (AgentService) context.getBean("agentService", AgentService.class);
		serverLogger = (ServerLogger) context.getBean("serverLogger", ServerLogger.class);
		tokenService = (TokenService) context.getBean("tokenService", TokenService.class);
	}

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
		String file = jobDataMap.getString(FILE_KEY);
		String agentIP = jobDataMap.getString(AGENT_IP_KEY);
		String testName = jobDataMap.getString(TEST_NAME_KEY);
		String schedulingDetail = jobDataMap.getString(SCHEDULING_DETAIL_KEY);
		String username = jobDataMap.getString(USER_NAME);

		// Test run as the RIT user gets no security token
		SecurityToken securityToken = null;

		// If not the RIT user then create a security token
		if(!User.RIT_USER.getName().equals(username)){
			String description = NLSResources.getInstance().get("testJob_securityTokenDescription", new Object[]{testName, username});
			// Expiry is the current time plus the service's interval; with an interval of
			// 3,600,000 ms the token lapses one hour after the job fires.
			AuthenticationRecord record = tokenService.generatePersistentToken(username, System.currentTimeMillis() + tokenService.getTokenExpiryInterval(), description);
			securityToken = record.token;
		}

		logger.info("Executing job (" + testName + ") for file: " + file + " on agent: " + agentIP);

		// Only agents in OK status are kept, in the store's order; that order decides which agent
		// the tag search and the "@Anywhere" fallback pick.
		Collection<Agent> agentsMasterList = agentStore.getAgents(Capabilities.ANY);

		// Filter the list for only valid agents
		Collection<Agent> agents = new ArrayList<Agent>(agentsMasterList.size());
		for (Agent agent : agentsMasterList) {
			if(agent.getStatus() == Agent.Status.OK){
				agents.add(agent);
			}
		}

		// The literal comparison tolerates a null selector, but the startsWith call below does
		// not, so the selector must be present.
		if("@Anywhere".equals(agentIP)){
			runOnAnyAgent(file, agents, testName, schedulingDetail, securityToken);

		}else if(agentIP.startsWith("@Tags:")){
			runOnTagedAgent(file, agentIP, agents, testName, schedulingDetail, securityToken);

		}else{  // Specific agent
			runOnSpecificAgent(file, agentIP, agents, testName, schedulingDetail, securityToken);
		}
	}


	private void runOnTagedAgent(String file, String requestedTagList, Collection<Agent> agents, String testName, String schedulingDetail, SecurityToken securityToken) {
		Set<String> requestedTags = getTagsFromList(requestedTagList);
		Agent agent = null;
		for(Agent a : agents){
			Set<String> agentTags = a.getAgentTags();
			if(agentTags.containsAll(requestedTags)){
				agent = a;
				break;
			}
		}

		if(agent == null || agent.getStatus() != Agent.Status.OK){
			logger.severe("Unable to run test as no agent with attributes: " + requestedTags);
			serverLogger.error(VieNLSResources.getInstance().get("TestJob_runningScheduledTestAgentsUnsuitable", new Object[] {
					testName, schedulingDetail, requestedTags}));
		}else{
			runOnAgent(file, testName, schedulingDetail, agent, securityToken);
		}
	}

	/**
	 * When the service reports no available instance, a new engine is created on the first OK
	 * agent. With no OK agents, it logs and returns, so neither hook runs.
	 */
	private void runOnAnyAgent(String file, Collection<Agent> agents, String testName, String schedulingDetail, SecurityToken securityToken) throws JobExecutionException {
		 // We need to double lock here to ensure we hold all locks upto and including the agent lock.
		String thread = Thread.currentThread().getName();
		logger.entering(TestJob.class.getName(), thread + ": runOnAnyAgent");
		logger.finer(thread+": Waiting for locks");
		Agent agent;
		// Both run paths take the domain lock before the agent store lock; any new path must keep
		// that order to avoid a lock-order deadlock.
		synchronized (domainService.getLockObject()) {
			synchronized (agentStore.getLockObject()) {
				logger.finer(thread+": Locks obtained(?)");

				AgentInstance agentInstance = agentService.getAvailableInstance(Capabilities.ANY);
				if(agentInstance == null){
					if(agents.isEmpty()){
						logger.severe(thread+": No agents available - test not run");
						serverLogger.error(VieNLSResources.getInstance().get("TestJob_runningScheduledTestAgentsUnavailable", new Object[] {
								testName, schedulingDetail}));
						return;
					}
					logger.fine(thread+": Will create new agent instace");

					Agent firstAgent = agents.iterator().next();
					String instanceName = AgentServiceImpl.createNewInstanceName(agentStore, firstAgent);
					agentService.createNewEngine(firstAgent.getId(), instanceName);
					// The instance is built locally from the new name and agent, so the code below
					// handles it the same way as an instance returned by the service.
					agentInstance = new AgentInstance(instanceName, null, firstAgent, new String[0]);
				}

				agent = agentInstance.getAgent();
				String instanceName = agentInstance.getInstanceName();

				preTest(file, agent);
				logger.fine(thread+": Attempting to run on " + agent.getRemoteAddress() + ":" + agent.getHttpPort() + " " + instanceName + "("+agent.getId()+"/"+agentInstance.getInstanceUUID()+")");
				runTest(file, agent, instanceName, testName, schedulingDetail, securityToken);
				logger.info(thread+": Test " + testName + " run on agent: " + agent.getRemoteAddress() + " (" + agent.getHttpPort() + ")");
			}
		}
		logger.finer(thread+": Locks released");

		// No requirement to hold remaining locks for post test
		postTest(file, agent);

		logger.exiting(TestJob.class.getName(), thread + ": runOnAnyAgent");
	}

	private void runOnSpecificAgent(String file, String agentIP, Collection<Agent> agents, String testName, String schedulingDetail, SecurityToken securityToken) throws JobExecutionException {
		Agent agent = null;
		for(Agent a : agents){
			try {
				InetAddress agentAddress = InetAddress.getByName(a.getRemoteAddress());
				String agentResolvedIP = agentAddress.getHostAddress();
				// The supplied address is resolved again on each loop pass, once per candidate
				// agent.
				InetAddress suppliedAddress = InetAddress.getByName(agentIP);
				String suppliedResolvedAddress = suppliedAddress.getHostAddress();
				if(agentResolvedIP.equals(suppliedResolvedAddress)){
					agent = a;
					break;
				}
			} catch (UnknownHostException e) {
				logger.log(Level.WARNING, "Unable to resolve agent or supplied address: " + e.getMessage(), e);
				if(a.getRemoteAddress().equals(agentIP)){
					agent = a;
					break;
				}
			}
		}

		if(agent == null || agent.getStatus() != Agent.Status.OK){
			logger.severe("Unable to run test as no agent avaiable at: " + agentIP);
			serverLogger.error(VieNLSResources.getInstance().get("TestJob_runningScheduledTestFailed", new Object[] {
					testName, schedulingDetail, agentIP}));
		}else{
			runOnAgent(file, testName, schedulingDetail, agent, securityToken);
		}
	}

	/**
	 * The first EMPTY engine is reused. A new engine is created only when none is empty. As in
	 * runOnAnyAgent, the domain and agent store locks are held through runTest.
	 */
	private void runOnAgent(String file, String testName, String schedulingDetail, Agent agent, SecurityToken securityToken) {
		synchronized (domainService.getLockObject()) {
			synchronized (agentStore.getLockObject()) {
				String instanceName = null;
				// The dashboard model for the same agent id holds its engines; they are scanned in
				// collection order, and the first EMPTY one wins.
				com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = agentStore.getDashboardAgent(agent.getId());
				Collection<Engine> engines = dashboardAgent.getEngines();
				for(Engine engine : engines){
					if(engine.getStatus() == EngineStatus.EMPTY){
						instanceName = engine.getName();	// Reuse an existing empty engine
						break;
					}
				}

				// If no empty instances then we need to create new instance
				if(instanceName == null){
					// The engine is created before preTest, so runTest always targets an engine
					// that already exists.
					instanceName = AgentServiceImpl.createNewInstanceName(agentStore, agent);
					agentService.createNewEngine(agent.getId(), instanceName);
				}

				preTest(file, agent);
				runTest(file, agent, instanceName, testName, schedulingDetail, securityToken);
			}
		}
		postTest(file, agent);
	}

	private Set<String> getTagsFromList(String requestedTagList) {
		if(requestedTagList.startsWith("@Tags:")){
			String tagList = requestedTagList.substring("@Tags:".length());
			String[] tags = tagList.split(",");
			Set<String> result = new HashSet<String>();
			for(String tag : tags){
				result.add(tag);
			}
			return result;
		}else{
			throw new IllegalArgumentException("list of tags should start with @Tags:");
		}

	}

	/**
	 * The log line uses the instance name returned by deployment, which may differ from the
	 * requested one.
	 */
	protected void runTest(String file, Agent agent, String instanceName, String testName, String schedulingDetail, SecurityToken securityToken) {
		AgentInstance deployedTo = deployProject(
				new AgentInstance(instanceName, null, agent, new String[0]),
				file, securityToken);
		// TODO Need to find out if this failed? callback?
		serverLogger.info(VieNLSResources.getInstance().get(
				"TestJob_runningScheduledTest",
				new Object[] { testName, schedulingDetail,
						deployedTo.getInstanceName(),
						agent.getRemoteAddress(), agent.getHttpPort() }));
	}

	/**
	 * Called while both locks are held, just before deployment.
	 */
	protected abstract void preTest(String file, Agent agent);

	/**
	 * Called after the locks are released, so it may block without stalling other scheduled runs.
	 */
	protected abstract void postTest(String file, Agent agent);

	// Only for subclasses
	protected AgentStore getAgentStore() {
		return agentStore;
	}

	/**
	 * The file path is passed twice to runProject, as the project and as its last argument; the
	 * instance the service reports is returned.
	 */
	protected final AgentInstance deployProject(AgentInstance ai, String file, SecurityToken securityToken){
		AgentInstance newAI = agentService.runProject(ai, file, securityToken, file);
		return newAI;
	}

}
