/*
 * Pushes WebSocket notifications through SimpMessagingTemplate whenever the in-memory agent store
 * or the proxy service reports a change. The constructor registers the object as a listener on
 * both sources, so no separate setup call is needed. Creation, update and removal of agents and
 * proxies go to the shared agents topic. Engine, deployment and stub-instance changes instead
 * re-read their owning agent from the store and send a full agent update on that agent's own
 * topic. Engine updates send nothing.
 */
package com.zaldarex.server.proxies.server.api;

import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.ProxyServiceListener;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentStoreListener;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class AgentSubscriptionAPI implements AgentStoreListener, ProxyServiceListener {

    /**
     * Collection topic for events about agents and proxies as a whole. AGENT_TOPIC is its
     * per-agent child, with {0} filled in by MessageFormat, so agent id "a1" gives
     * "/topics/agents/a1/".
     */
    private static final String AGENTS_TOPIC = "/topics/agents/";
    private static final String AGENT_TOPIC = "/topics/agents/{0}/";

    private static final Logger logger = LoggerFactory.getLogger(AgentSubscriptionAPI.class);

    private final InMemoryAgentStore agentStore;
    private final SimpMessagingTemplate messagingTemplate;
    private final DomainReadService domainReadService;
    private final ProxyService proxyService;
    private final ProjectReadService projectReadService;

    @Autowired
    public AgentSubscriptionAPI(SimpMessagingTemplate messagingTemplate, DomainReadService domainReadService,
            InMemoryAgentStore agentStore, ProxyService proxyService, ProjectReadService projectReadService) {
        // Every field the callbacks read is assigned before the matching addListener call, so a
        // callback fired during registration finds it set. The proxy service is stored before this
        // object subscribes to it because onProxyRegistered looks the proxy up there.
        this.messagingTemplate = messagingTemplate;
        this.domainReadService = domainReadService;
        this.projectReadService = projectReadService;

        this.agentStore = agentStore;
        this.agentStore.addListener(this);
        
        this.proxyService = proxyService;
        this.proxyService.addListener(this);
    }

    @Override
    public void onAgentCreated(Agent agent) {
        logger.debug("Sending WS notification about agent {} creation", agent.id);
        this.messagingTemplate.convertAndSend(AGENTS_TOPIC,
                new AgentCreatedNotification(agent, domainReadService));
    }

    @Override
    public void onAgentUpdated(AgentMetadataUpdate update) {
        logger.debug("Sending WS notification about agent {} update", update.after.id);
        this.messagingTemplate.convertAndSend(AGENTS_TOPIC,
                new AgentUpdatedNotification(update.after, domainReadService, projectReadService));
    }

    @Override
    public void onAgentDeleted(Agent agent) {
        // The deletion message is built from the agent handed to the callback, not from a store
        // lookup.
        logger.debug("Sending WS notification about agent {} deletion", agent.id);
        this.messagingTemplate.convertAndSend(AGENTS_TOPIC,
                new AgentDeletedNotification(agent, domainReadService));
    }
    
    @Override
    public void onEngineCreated(Engine engine) {
        // Sub-resource events carry only an agent id, so the whole agent is read back from the
        // store and sent as an update. Subscribers of that agent's topic therefore get the agent
        // itself rather than the single engine, deployment or stub instance that changed.
        String topic = MessageFormat.format(AGENT_TOPIC, engine.agentId);
        Agent agent = agentStore.readAgent(engine.agentId);
        
        logger.debug("Sending WS notification about engine creation");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    /**
     * Engine updates produce no notification, unlike engine creation and deletion, so subscribers
     * to the agent topic see nothing for them.
     */
    @Override
    public void onEngineUpdated(Engine ignored) {
    }

    @Override
    public void onEngineDeleted(Engine engine) {
        String topic = MessageFormat.format(AGENT_TOPIC, engine.agentId);
        Agent agent = agentStore.readAgent(engine.agentId);
        
        logger.debug("Sending WS notification about engine deletion");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onDeploymentCreated(Deployment deployment) {
        String topic = MessageFormat.format(AGENT_TOPIC, deployment.agentId);
        Agent agent = agentStore.readAgent(deployment.agentId);
        
        logger.debug("Sending WS notification about deployment creation");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onDeploymentUpdated(DeploymentUpdate update) {
        // Topic and agent both come from the deployment after the update, so the notification goes
        // to the agent the deployment now belongs to.
        String topic = MessageFormat.format(AGENT_TOPIC, update.after.agentId);
        Agent agent = agentStore.readAgent(update.after.agentId);
        
        logger.debug("Sending WS notification about deployment update");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onDeploymentDeleted(Deployment deployment) {
        String topic = MessageFormat.format(AGENT_TOPIC, deployment.agentId);
        Agent agent = agentStore.readAgent(deployment.agentId);
        
        logger.debug("Sending WS notification about deployment deletion");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));        
    }

    @Override
    public void onStubInstanceCreated(StubInstance instance) {
        // Stub instance changes follow the same pattern as engines and deployments: look up the
        // owning agent and publish it on that agent's own topic.
        String topic = MessageFormat.format(AGENT_TOPIC, instance.agentId);
        Agent agent = agentStore.readAgent(instance.agentId);
        
        logger.debug("Sending WS notification about stub instance creation");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onStubInstanceUpdated(StubInstanceUpdate update) {
        String topic = MessageFormat.format(AGENT_TOPIC, update.after.agentId);
        Agent agent = agentStore.readAgent(update.after.agentId);
        
        logger.debug("Sending WS notification about stub instance update");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onStubInstanceDeleted(StubInstance instance) {
        String topic = MessageFormat.format(AGENT_TOPIC, instance.agentId);
        Agent agent = agentStore.readAgent(instance.agentId);
        
        logger.debug("Sending WS notification about stub instance deletion");
        this.messagingTemplate.convertAndSend(topic,
                new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onProxyRegistered(ProxyId proxyId) {
        // The registration event carries only a ProxyId, so the proxy is fetched from the service
        // by its id before the created notification is built.
        ConfiguredProxy proxy = proxyService.getProxy(proxyId.id);
        logger.debug("Sending WS notification about proxy registration");
        this.messagingTemplate.convertAndSend(AGENTS_TOPIC,
                new AgentCreatedNotification(proxy, domainReadService));
    }

    @Override
    public void onProxyUpdated(ConfiguredProxy proxy) {
        logger.debug("Sending WS notification about proxy update");
        this.messagingTemplate.convertAndSend(AGENTS_TOPIC,
                new AgentUpdatedNotification(proxy, domainReadService));
    }

    @Override
    public void onProxyRemoved(ConfiguredProxy proxy) {
        logger.debug("Sending WS notification about proxy removal");
        this.messagingTemplate.convertAndSend(AGENTS_TOPIC,
                new AgentDeletedNotification(proxy, domainReadService));
    }

}
