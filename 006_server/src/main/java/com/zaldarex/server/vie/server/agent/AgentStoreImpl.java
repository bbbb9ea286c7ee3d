/*
 * Keeps the server's registry of connected agents. It holds a domain/environment landscape of
 * Agent objects, used for lookups by scope and capability. Beside it sit three maps keyed by agent
 * id: the latest agent status, per-engine status and dashboard model agents. addAgent files an
 * agent under each domain and environment it registers for; when a domain is missing it creates it
 * through the DomainService and retries. removeAgent clears the landscape entry, the dashboard
 * model and the status. The store methods that hold state are synchronized on the instance, and
 * getLockObject hands out that same monitor so callers can group calls into one atomic step.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.landscape.DomainNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.DomainSetLandscape;
import com.zaldarex.server.container.server.domains.usage.DeployedProjectUsingDomainResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.rest.UnableToCreateDomainException;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentStoreImpl implements AgentStore, DomainServiceListener {
	
	private static final Logger logger = Logger.getLogger(AgentStoreImpl.class.getName());
	
	/**
	 * Queries on this landscape return sets of agents; it is built with AUTO_CREATE_ENVIRONMENTS,
	 * so environments named at registration are created on demand.
	 */
	private final DomainLandscape<Agent, Set<Agent>> landscape;
	/**
	 * Latest AgentStatus per agent id, overwritten by updateStatus, removed by removeAgent and
	 * scanned by isDomainInUse.
	 */
	private final Map<String, AgentStatus> agentStatus = new ConcurrentHashMap<String, AgentStatus>();
	/**
	 * Per-engine status keyed by calculateEngineKey, e.g. agent "a1" with engine "e7" gives
	 * "a1/e7".
	 */
	private final Map<String, EngineInstanceStatus> engineInstanceStatus = new ConcurrentHashMap<String, EngineInstanceStatus>();
	/**
	 * Dashboard model per agent id, created in addAgent and dropped in removeAgent.
	 */
	private final Map<String, com.zaldarex.server.vie.server.model.vie1.Agent> dashboardAgents = new ConcurrentHashMap<String, com.zaldarex.server.vie.server.model.vie1.Agent>();
	
	private final DomainService domainService;

	public AgentStoreImpl(DomainService domainService) {
		this.domainService = domainService;
		// Registering this store as a listener routes domain events and in-use checks from the
		// domain service to it.
		landscape = new DomainSetLandscape<Agent>(domainService, AgentUsingDomainResponse.INSTANCE, DomainMap.Config.AUTO_CREATE_ENVIRONMENTS);
		domainService.addListener(this);
	}
	

	@Override
	public synchronized void addAgent(Agent agent, AgentStatus registrationRequest) {
		
		// Create the dashboard agent model carrying the id of the passed Agent
		com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = Vie1Factory.eINSTANCE.createAgent();
		// The model's uuid is the agent id, which is also its key in dashboardAgents; capabilities
		// are not set here.
		dashboardAgent.setUuid(agent.getId());
		dashboardAgents.put(agent.getId(), dashboardAgent);
		
		// A registration naming no domains files the agent under both wildcards, so it is not tied
		// to one domain or environment.
		if (registrationRequest.getDomains().size() == 0) {
			landscape.add(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD, agent);
		} else {
			for (RegistrationDomain domain:registrationRequest.getDomains()) {
				Domain templateDomain;
				// The literal name "*" selects the domain wildcard; any other name becomes a
				// template domain by that name.
				if ("*".equals(domain.getName())) {
					templateDomain = DomainLandscape.DOMAIN_WILDCARD;
				} else {
					templateDomain = Domain.create(domain.getName());
				}
				List<RegistrationEnvironment> envs = domain.getEnvironments();
				try {
					// If the domain does not exist, it is created and the store is retried once; a
					// failed create throws UnableToCreateDomainException, and domains handled
					// earlier in the loop stay registered.
					storeAgentInLandscape(agent, templateDomain, envs);
				} catch (DomainNotFoundException e) {
					// Fallback is to auto create the domain and proceed with any specified environments
					Domain newDomain = Domain.create(e.getDomain().getName());
					SaveDomainResponse saveDomainResponse = domainService.addDomain(newDomain);
					
					if (saveDomainResponse.isSuccess()) {
						// Finally we can store the agent in the landscape
						storeAgentInLandscape(agent, templateDomain, envs);
					} else {
						throw new UnableToCreateDomainException();
					}	
				}
			}	
		}
	}
	
	/**
	 * Files the agent under the environment wildcard when no environments are listed, otherwise
	 * once per listed environment name, e.g. envs ["a","b"] give two landscape entries for the
	 * same domain.
	 */
	private void storeAgentInLandscape(Agent agent,
			Domain templateDomain, List<RegistrationEnvironment> envs) {
		if (envs.size() == 0) {
			landscape.add(templateDomain, DomainLandscape.ENVIRONMENT_WILDCARD, agent);
		} else {
		 	for (RegistrationEnvironment registrationEnvironment:envs) {
		 		Environment templateEnvironment = new Environment(registrationEnvironment.getName());
		 		landscape.add(templateDomain, templateEnvironment, agent);
		 	}	
		}
	}
	

	@Override
	public synchronized void updateStatus(String id, AgentStatus status) throws AgentLimitException {
		// Replaces any earlier status for this id; the body itself never throws
		// AgentLimitException.
		agentStatus.put(id, status);
	}

	@Override
	public synchronized void updateEngineStatus(String agentUuid, String engineUuid, EngineInstanceStatus newStatus) {
		String key = calculateEngineKey(agentUuid, engineUuid);
		
		engineInstanceStatus.put(key, newStatus);
	}


	@Override
	public synchronized AgentStatus getStatus(String id) {
		AgentStatus status = agentStatus.get(id);
		return status;
	}

	@Override
	public synchronized EngineInstanceStatus getStatus(String id, String instanceUUID) {
		String key = calculateEngineKey(id, instanceUUID);
		EngineInstanceStatus currentStatus = engineInstanceStatus.get(key);
		return currentStatus;
	}
	


	@Override
	public synchronized Agent getAgent(String id) {
		// Scans the set returned for both wildcards and returns the first agent with an equal id,
		// or null when none matches.
		Set<Agent> agents = landscape.get(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD);
		Agent agent = null;
		for (Agent a:agents) {
			if (a.getId().equals(id)) {
				agent = a;
				break;
			}
		}
		return agent;
	}

	@Override
	public synchronized Collection<Agent> getAgents(Set<String> requestedCapabilities) {
		// Delegates with both wildcards; the inner result is already unmodifiable and is wrapped
		// again.
		Collection<Agent> agents = getAgents(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD, requestedCapabilities);
		return Collections.unmodifiableCollection(agents);
	}


	@Override
	public synchronized Collection<Agent> getAgents(Domain domain, Environment environment, Set<String> requestedCapabilities) {
		Set<Agent> agents = landscape.get(domain, environment);
		// A fresh set is filled so callers never hold the landscape's own set.
		Set<Agent> ret = new HashSet<Agent>(agents.size());
		for (Agent agent:agents) {
			Set<String> agentCapabilities = agent.getCapabilities();
			if (isCapabilityMatch(agentCapabilities, requestedCapabilities)) {
				ret.add(agent);
			}
		}
		return Collections.unmodifiableCollection(ret);
	}

	/**
	 * True only when every requested capability is present; extra agent capabilities are ignored
	 * and an empty request matches any agent, e.g. requested {java, linux} against agent {java}
	 * counts 1 of 2 and fails.
	 */
	private boolean isCapabilityMatch(Collection<String> agentCapabilities, Set<String> requestedCapabilities) {
		boolean matched = false;
		int matchCount = 0;
		for (String capability:requestedCapabilities) {
			if (agentCapabilities.contains(capability)) {
				matchCount++;
			}
		}
		if (matchCount == requestedCapabilities.size()) {
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized Collection<com.zaldarex.server.vie.server.model.vie1.Agent> getDashboardAgents(Set<String> requestedCapabilities) { 
		// Also locks the map itself on top of the instance monitor, while the filtered list is
		// built.
		synchronized (dashboardAgents) {
			// Return a shallow copy of our internal list (we don't want to pass the internal data structure to the outside world)
			List<com.zaldarex.server.vie.server.model.vie1.Agent> copiedAgents = new ArrayList<com.zaldarex.server.vie.server.model.vie1.Agent>(dashboardAgents.size());
			
			for (com.zaldarex.server.vie.server.model.vie1.Agent agent:dashboardAgents.values()) {
				if (isCapabilityMatch(agent.getCapabilities(), requestedCapabilities)) {
					copiedAgents.add(agent);
				}
				
			}
			return Collections.unmodifiableCollection(copiedAgents);	
		}
	}
	
	@Override
	public synchronized com.zaldarex.server.vie.server.model.vie1.Agent getDashboardAgent(String agentId) {
		return dashboardAgents.get(agentId);
	}
	
	@Override
	public synchronized AgentStatus removeAgent(Agent agent) {
		// Removes the agent from the landscape under both wildcards and returns its last status,
		// or null if none was reported; engine statuses stay until removeEngine is called for each
		// engine.
		landscape.remove(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD, agent);
		dashboardAgents.remove(agent.getId());
		logger.log(Level.FINE, "Removing status for key {0}", agent.getId());
		logger.finest(agentStatus.toString());
		return agentStatus.remove(agent.getId());
	}
	
	@Override
	public synchronized EngineInstanceStatus removeEngine(Agent agent, Instance engine) {
		// Uses the same key form as updateEngineStatus, so it removes the entry stored for this
		// agent id and engine uuid.
		String engineKey = calculateEngineKey(agent, engine);

		return engineInstanceStatus.remove(engineKey);
	}

	
	/**
	 * The four domain and environment callbacks do nothing.
	 */
	@Override
	public void environmentAdded(Domain domain, Environment env) {
	}

	@Override
	public void environmentDeleted(Domain domain, Environment env) {
	}

	@Override
	public void domainAdded(Domain domain) {
	}

	@Override
	public void domainDeleted(Domain domain) {
	}
	
	/**
	 * Not synchronized, so holding getLockObject does not exclude it; it walks live status entries
	 * and answers in use on the first instance whose deployed project's domain name equals the
	 * given domain's name, skipping instances with no project or no project domain.
	 */
	@Override
	public DomainInUseResponse isDomainInUse(Domain domain) {
		for(Map.Entry<String, AgentStatus> entry: agentStatus.entrySet()) {

			for(Instance ai: entry.getValue().getInstances()) {
				DeployedProject deployedProject = ai.getDeployedProject();
				if (deployedProject!=null){
					String deployedProjectDomain = deployedProject.getDomain();
					if (deployedProjectDomain!=null && deployedProjectDomain.equals(domain.getName())) {
						return new DeployedProjectUsingDomainResponse();
					}
				}
			}
		}
		return DomainNotInUseResponse.INSTANCE;
	}
	
	/**
	 * The intrinsic lock is synchronized in every synchronized method of this class. 
	 * We use this knowledge to allow a sequence of multiple store operations to be atomic as a group.
	 */
	@Override
	public Object getLockObject() {
        return this;
    }

	private String calculateEngineKey(Agent agent, Instance engine) {
		return calculateEngineKey(agent.getId(), engine.getUuid());
	}

	private String calculateEngineKey(String agentUuid, String engineUuid) {
		// "/" separates agent id from engine uuid in the key.
		String key = agentUuid + "/" + engineUuid;
		return key;
	}




}
