/*
 * Keeps an in-memory registry of agents: each agent is placed in a domain and environment
 * landscape according to its registrations, and the store also holds the last reported AgentStatus
 * per agent id, engine instance statuses keyed by agent and engine id, and one dashboard model
 * agent per id. addAgent must run first for an id, because createEngine and the project lifecycle
 * methods silently do nothing when no dashboard agent exists for it. The registry, status and
 * lookup methods are synchronized on the instance, and getLockObject hands out that same monitor.
 * As a domain service listener it registers itself on construction, answers domain-in-use checks
 * from reported statuses, and ignores the other domain events.
 */
package com.zaldarex.server.vie.server.agent;

import com.google.common.base.Supplier;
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
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionProblem;
import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.rest.UnableToCreateDomainException;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;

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
     * Agents indexed by domain and environment; getAgent and removeAgent reach every agent through
     * the wildcard pair rather than through each registration.
     */
    private final DomainLandscape<Agent, Set<Agent>> landscape;

    /**
     * Whole AgentStatus per agent id, replaced on each updateStatus; isDomainInUse reads the
     * deployed projects from it.
     */
    private final Map<String, AgentStatus> agentStatus = new ConcurrentHashMap<>();

    /**
     * Keyed by calculateEngineKey, e.g. agent "a1" and engine "e7" give "a1/e7".
     */
    private final Map<String, EngineInstanceStatus> engineInstanceStatus = new ConcurrentHashMap<>();

    /**
     * Dashboard model agents per agent id, created in addAgent and dropped in removeAgent.
     */
    private final Map<String, com.zaldarex.server.vie.server.model.vie1.Agent> dashboardAgents = new ConcurrentHashMap<>();

    private final DomainService domainService;

    public AgentStoreImpl(final DomainService domainService) {
        this.domainService = domainService;
        // Environments named in a registration are created on demand (AUTO_CREATE_ENVIRONMENTS),
        // while missing domains surface as DomainNotFoundException in addAgent.
        landscape = new DomainSetLandscape<>(domainService, AgentUsingDomainResponse.INSTANCE, new AgentRegisteredEnvirnomentDeletionAssessmentSupplier(), DomainMap.Config.AUTO_CREATE_ENVIRONMENTS);
        // Registering lets the domain service call isDomainInUse and prepareEnvironmentForDeletion
        // on this store.
        domainService.addListener(this);
    }

    @Override
    public synchronized void addAgent(final Agent agent) {
        // The dashboard entry is stored before landscape registration, so it stays in place even
        // if registration below throws.
        com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = Vie1Factory.eINSTANCE.createAgent();
        dashboardAgent.setUuid(agent.getId());
        dashboardAgents.put(agent.getId(), dashboardAgent);

        // An agent with no registration domains is stored under both wildcards.
        if (agent.getRegistrationDomainsList().isEmpty()) {
            landscape.add(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD, agent);
        } else {
            for (RegistrationDomain domain : agent.getRegistrationDomainsList()) {
                Domain templateDomain;
                // A domain named "*" stands for the wildcard domain rather than a real one.
                if ("*".equals(domain.getName()))
                    templateDomain = DomainLandscape.DOMAIN_WILDCARD;
                else
                    templateDomain = Domain.create(domain.getName());

                List<RegistrationEnvironment> envs = domain.getEnvironments();
                try {
                    storeAgentInLandscape(agent, templateDomain, envs);
                } catch (DomainNotFoundException e) {
                    Domain newDomain = Domain.create(e.getDomain().getName());
                    SaveDomainResponse saveDomainResponse = domainService.addDomain(newDomain);
                    if (saveDomainResponse.isSuccess()) {
                        storeAgentInLandscape(agent, templateDomain, envs);
                    } else {
                        throw new UnableToCreateDomainException();
                    }
                }
            }
        }

    }

    /**
     * Adds a DEPLOYING engine with no uuid; projectDeployed later assigns the process id to it.
     */
    @Override
    public void createEngine(String agentId, String engineName) {
        com.zaldarex.server.vie.server.model.vie1.Agent agent = dashboardAgents.get(agentId);
        if (agent != null) {
            Engine engine = Vie1Factory.eINSTANCE.createEngine();
            engine.setUuid(null);
            engine.setName(engineName);
            engine.setStatus(EngineStatus.DEPLOYING);
            agent.getEngines().add(engine);
        }
    }
    @Override
    public void projectDeployed(String agentId, String engineName, String processId, String projectId) {
        com.zaldarex.server.vie.server.model.vie1.Agent agent = dashboardAgents.get(agentId);
        if (agent != null) {
            for (Engine engine : agent.getEngines()) {
                // The loop does not stop at the first match, so every matching engine gets the
                // process id and project id while staying DEPLOYING.
                if (EngineUtils.enginesEqual(engine.getUuid(), engine.getName(), processId, engineName)) {
                    engine.setStatus(EngineStatus.DEPLOYING);
                    engine.setUuid(processId);
                    engine.setDeployedProjectString(projectId);
                }
            }
        }
    }

    @Override
    public void projectLaunched(String agentId, String engineName, String processId, String filename) {
        com.zaldarex.server.vie.server.model.vie1.Agent agent = dashboardAgents.get(agentId);
        if (agent != null) {
            for (Engine engine : agent.getEngines()) {
                // Matches with a null process id, unlike projectDeployed, then marks the engine
                // EXECUTING with the launched file name.
                if (EngineUtils.enginesEqual(engine.getUuid(), engine.getName(), null, engineName)) {
                    engine.setStatus(EngineStatus.EXECUTING);
                    engine.setUuid(processId);
                    engine.setDeployedProjectString(filename);
                }
            }
        }
    }
    @Override
    public void projectFailed(String agentId, String projectId) {
        com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent = dashboardAgents.get(agentId);
        if (dashboardAgent != null) {
            List<Engine> engines = dashboardAgent.getEngines();
            for (Engine engine : engines) {
                // Matches by deployed project id only; clearing uuid and project afterwards means
                // a repeated failure for the same project finds nothing.
                if (engine.getDeployedProjectString() != null && engine.getDeployedProjectString().equals(projectId)) {
                    engine.setStatus(EngineStatus.ERROR);
                    engine.setUuid(null);
                    engine.setDeployedProjectString(null);
                }
            }
        }
    }
    @Override
    public boolean projectClosed(String agentId, String engineName, String processId) {
        com.zaldarex.server.vie.server.model.vie1.Agent agent = dashboardAgents.get(agentId);
        if (agent != null) {
            for (Engine engine : agent.getEngines()) {
                // Only the first match is marked STOPPING; false means the agent id is unknown or
                // no engine matched.
                if (EngineUtils.enginesEqual(engine.getUuid(), engine.getName(), processId, engineName)) {
                    logger.finest("Setting engine " + engine.getDeployedProjectString() + " to status " + EngineStatus.STOPPING);
                    engine.setStatus(EngineStatus.STOPPING);
                    return true;
                }
            }
        }
        return false;
    }

    private void storeAgentInLandscape(final Agent agent, final Domain templateDomain, final List<RegistrationEnvironment> envs) {
        // An empty environment list registers the agent for every environment of that domain.
        if (envs.size() == 0) {
            landscape.add(templateDomain, DomainLandscape.ENVIRONMENT_WILDCARD, agent);
        } else {
            for (RegistrationEnvironment registrationEnvironment : envs) {
                Environment templateEnvironment = new Environment(registrationEnvironment.getName());
                landscape.add(templateDomain, templateEnvironment, agent);
            }
        }
    }

    @Override
    public synchronized void updateStatus(final String id, final AgentStatus status) throws AgentLimitException {

        // Replaces any previous status for the id wholesale.
        agentStatus.put(id, status);

    }

    @Override
    public synchronized void updateEngineStatus(String agentUuid, String engineUuid, EngineInstanceStatus newStatus) {
        String key = calculateEngineKey(agentUuid, engineUuid);
        engineInstanceStatus.put(key, newStatus);
    }

    @Override
    public synchronized AgentStatus getStatus(final String id) {
        return agentStatus.get(id);

    }

    @Override
    public synchronized EngineInstanceStatus getStatus(final String id, final String instanceUUID) {
        String key = calculateEngineKey(id, instanceUUID);
        return engineInstanceStatus.get(key);
    }

    @Override
    public synchronized Agent getAgent(final String id) {
        // Linear scan over all agents; returns null when no id matches.
        Set<Agent> agents = landscape.get(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD);
        Agent agent = null;
        for (Agent candidate : agents) {
            if (candidate.getId().equals(id)) {
                agent = candidate;
                break;
            }
        }
        return agent;
    }

    @Override
    public synchronized Collection<Agent> getAgents(final Criteria criteria) {
        Domain domain;
        // An absent domain id or environment name means the wildcard, so that dimension does not
        // filter.
        if (criteria.domainId.isPresent())
            domain = domainService.getDomain(criteria.domainId.get());
        else
            domain = DomainLandscape.DOMAIN_WILDCARD;

        Environment environment;
        if (criteria.environmentName.isPresent())
            environment = new Environment(criteria.environmentName.get());
        else
            environment = DomainLandscape.ENVIRONMENT_WILDCARD;

        Set<Agent> agents = landscape.get(domain, environment);

        Set<Agent> ret = new HashSet<>(agents.size());

        for (Agent agent : agents) {
            // An agent is kept only if it has every requested capability and tag; empty criteria
            // sets match every agent, since containsAll of an empty set is true.
            if (agent.getCapabilities().containsAll(criteria.capabilities) && agent.getAgentTags().containsAll(criteria.tags))
                ret.add(agent);
        }
        return Collections.unmodifiableCollection(ret);
    }

    @Override
    public synchronized com.zaldarex.server.vie.server.model.vie1.Agent getDashboardAgent(String agentId) {
        return dashboardAgents.get(agentId);
    }

    @Override
    public synchronized AgentStatus removeAgent(final Agent agent) {
        // Removes the agent from the landscape, dashboard and status maps; the return is the last
        // reported status, or null if none was stored.
        landscape.remove(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD, agent);
        dashboardAgents.remove(agent.getId());
        logger.log(Level.FINE, "Removing status for key {0}", agent.getId());
        logger.finest(agentStatus.toString());
        return agentStatus.remove(agent.getId());
    }

    @Override
    public synchronized EngineInstanceStatus removeEngine(final Agent agent, final Instance engine) {
        // Same key format as updateEngineStatus, so the entry written there is the one removed.
        String engineKey = calculateEngineKey(agent, engine);
        return engineInstanceStatus.remove(engineKey);
    }

    /**
     * Domain and environment events need no action here.
     */
    @Override
    public void environmentAdded(final Domain domain, final Environment env) {}

    @Override
    public void environmentDeleted(final Domain domain, final Environment env) {}

    @Override
    public void domainAdded(final Domain domain) {}

    @Override
    public void domainDeleted(Domain domain) {}

    @Override
    public void onLockChanged(Domain domain, Environment env) {}

    @Override
    public DomainInUseResponse isDomainInUse(final Domain domain) {
        // The first instance whose deployed project names this domain marks it in use; instances
        // without a project or project domain are skipped.
        for (Map.Entry<String, AgentStatus> entry : agentStatus.entrySet())
            for (Instance agentInstance : entry.getValue().getInstances()) {
                DeployedProject deployedProject = agentInstance.getDeployedProject();
                if (deployedProject != null) {
                    String deployedProjectDomain = deployedProject.getDomain();
                    if (deployedProjectDomain != null && deployedProjectDomain.equals(domain.getName())) {
                        logger.fine("Domain in use: " + deployedProject.getName() + " is deployed on agent " + agentInstance.getName());
                        return new DeployedProjectUsingDomainResponse();
                    }
                }
            }

        return DomainNotInUseResponse.INSTANCE;
    }

    private String calculateEngineKey(Agent agent, Instance engine) {
        return calculateEngineKey(agent.getId(), engine.getUuid());
    }

    private String calculateEngineKey(String agentUuid, String engineUuid) {
        // The char '/' joins as text because the left operand is a String.
        return agentUuid + '/' + engineUuid;
    }

    private static class AgentRegisteredEnvirnomentDeletionAssessmentSupplier implements Supplier<EnvironmentDeletionAssessment> {

        @Override
        public EnvironmentDeletionAssessment get() {
            // Each call yields a new assessment that cannot be overridden, carrying the localized
            // agentService_agentRegisteredForEnvironment message; the constructor hands this
            // supplier to the landscape.
            return new NonOverridableEnvironmentDeletionAssessment(new NonOverridableEnvironmentDeletionProblem(VieNLSResources.getInstance().get("agentService_agentRegisteredForEnvironment")));
        }

    }

    @Override
    public Object getLockObject() {
        // Returning this exposes the monitor the synchronized methods use, so callers locking on
        // it exclude them across several calls.
        return this;
    }

    @Override
    public DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
        // The store reports ready for any environment.
        return DeletionReadinessMonitor.ALWAYS_READY;
    }

}
