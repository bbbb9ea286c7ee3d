/*
 * Pushes agent and proxy change events to WebSocket clients through a SimpMessagingTemplate. The
 * constructor registers this object as a listener on both the in-memory agent store and the proxy
 * service, so their callbacks arrive here. Creation, update and removal of agents and proxies go
 * to the shared agents topic, with a notification built from the event object itself. Engine,
 * deployment and stub instance events instead re-read the owning agent from the store and send a
 * full updated notification to that agent's own topic. Stub instance updates are rate-limited per
 * agent through a static map of next allowed send times.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class AgentSubscriptionAPI implements AgentStoreListener, ProxyServiceListener {
    /**
     * Shared topic for whole-agent and whole-proxy lifecycle events, so clients listing all agents
     * subscribe once.
     */
    private static final String AGENTS_TOPIC = "/topics/agents/";
    /**
     * MessageFormat pattern whose {0} is replaced by the agent id, giving one topic per agent for
     * changes to its engines, deployments and stub instances.
     */
    private static final String AGENT_TOPIC = "/topics/agents/{0}/";
    private static final Logger logger = LoggerFactory.getLogger(AgentSubscriptionAPI.class);

    /**
     * Maps agent id to the earliest time in milliseconds at which another stub instance update may
     * be sent. It is static, so every instance of this class shares one throttle, and a concurrent
     * map lets callbacks update it without outside locking.
     */
    private static final Map<String, Long> agentUpdateTimes = new ConcurrentHashMap<>();

    private final InMemoryAgentStore agentStore;
    private final SimpMessagingTemplate messagingTemplate;
    private final DomainReadService domainReadService;
    private final ProxyService proxyService;
    private final ProjectReadService projectReadService;

    @Autowired public AgentSubscriptionAPI(
            final SimpMessagingTemplate messagingTemplate,
            DomainReadService domainReadService ,
            InMemoryAgentStore agentStore,
            ProxyService proxyService,
            ProjectReadService projectReadService) {
        this.messagingTemplate = messagingTemplate;
        this.domainReadService = domainReadService;
        this.projectReadService = projectReadService;
        this.agentStore = agentStore;
        // Registration happens in the constructor, so events start arriving as soon as the object
        // is built, even before the remaining fields below are assigned.
        this.agentStore.addListener(this);
        this.proxyService = proxyService;
        this.proxyService.addListener(this);
    }

    @Override
    public void onAgentCreated(Agent agent) {
        logger.debug("Sending WS notification about agent {} creation", agent.id);
        messagingTemplate.convertAndSend(AGENTS_TOPIC, new AgentCreatedNotification(agent));
    }

    @Override
    public void onAgentUpdated(AgentStoreListener.AgentMetadataUpdate update) {
        logger.debug("Sending WS notification about agent {} update", update.after.id);
        // Only the post-update agent is sent; the earlier state carried in the update is not used.
        messagingTemplate.convertAndSend(AGENTS_TOPIC, new AgentUpdatedNotification(update.after, domainReadService, projectReadService));
    }

    @Override
    public void onAgentDeleted(Agent agent) {
        logger.debug("Sending WS notification about agent {} deletion", agent.id);
        messagingTemplate.convertAndSend(AGENTS_TOPIC, new AgentDeletedNotification(agent));
        // Dropping the throttle entry keeps the map from holding ids of deleted agents, and lets a
        // new agent with the same id send its first stub update at once.
        agentUpdateTimes.remove(agent.id);
    }

    @Override
    public void onEngineCreated(Engine engine) {
        String topic = MessageFormat.format(AGENT_TOPIC, engine.agentId);
        // The agent is read fresh from the store so the notification shows its state after the
        // engine change, not just the engine.
        Agent agent = agentStore.readAgent(engine.agentId);
        logger.debug("Sending WS notification about engine creation");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    /**
     * Engine updates send nothing; only engine creation and deletion reach clients.
     */
    @Override
    public void onEngineUpdated(Engine ignored) {

    }

    @Override
    public void onEngineDeleted(Engine engine) {
        String topic = MessageFormat.format(AGENT_TOPIC, engine.agentId);
        Agent agent = agentStore.readAgent(engine.agentId);
        logger.debug("Sending WS notification about engine deletion");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onDeploymentCreated(Deployment deployment) {
        String topic = MessageFormat.format(AGENT_TOPIC, deployment.agentId);
        Agent agent = agentStore.readAgent(deployment.agentId);
        logger.debug("Sending WS notification about deployment creation");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onDeploymentUpdated(DeploymentUpdate update) {
        String topic = MessageFormat.format(AGENT_TOPIC, update.after.agentId);
        Agent agent = agentStore.readAgent(update.after.agentId);
        logger.debug("Sending WS notification about deployment update");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onDeploymentDeleted(Deployment deployment) {
        String topic = MessageFormat.format(AGENT_TOPIC, deployment.agentId);
        Agent agent = agentStore.readAgent(deployment.agentId);
        logger.debug("Sending WS notification about deployment deletion");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onStubInstanceCreated(StubInstance instance) {
        String topic = MessageFormat.format(AGENT_TOPIC, instance.agentId);
        Agent agent = agentStore.readAgent(instance.agentId);
        logger.debug("Sending WS notification about stub instance creation");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onStubInstanceUpdated(StubInstanceUpdate update) {
        // An agent with no entry gets Long.MIN_VALUE, so its first stub update always passes the
        // check below.
        long nextAllowedTime = agentUpdateTimes.getOrDefault(update.after.agentId, Long.MIN_VALUE);
        long currentTime = System.currentTimeMillis();
        // Strict comparison: after a send at t=1000 the next allowed time is 6000, so updates at
        // 5999 and 6000 are dropped and one at 6001 is sent. Dropped updates are not queued or
        // sent later.
        if (currentTime > nextAllowedTime) {
            String topic = MessageFormat.format(AGENT_TOPIC, update.after.agentId);
            Agent agent = agentStore.readAgent(update.after.agentId);
            logger.debug("Sending WS notification about stub instance update");
            messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
            // The window starts from the time of this send, giving at most one stub update
            // notification per agent every five seconds.
            agentUpdateTimes.put(update.after.agentId, currentTime + 5000);
        }
    }

    @Override
    public void onStubInstanceDeleted(StubInstance instance) {
        String topic = MessageFormat.format(AGENT_TOPIC, instance.agentId);
        Agent agent = agentStore.readAgent(instance.agentId);
        logger.debug("Sending WS notification about stub instance deletion");
        messagingTemplate.convertAndSend(topic, new AgentUpdatedNotification(agent, domainReadService, projectReadService));
    }

    @Override
    public void onProxyRegistered(ProxyId proxyId) {
        // The callback carries only the id, so the full proxy is fetched to build the
        // notification.
        ConfiguredProxy proxy = proxyService.getProxy(proxyId.id);
        logger.debug("Sending WS notification about proxy registration");
        // Proxies use the same notification types and topic as agents, so subscribers receive them
        // in the same agent stream.
        messagingTemplate.convertAndSend(AGENTS_TOPIC, new AgentCreatedNotification(proxy));
    }

    @Override
    public void onProxyUpdated(ConfiguredProxy proxy) {
        logger.debug("Sending WS notification about proxy update");
        messagingTemplate.convertAndSend(AGENTS_TOPIC, new AgentUpdatedNotification(proxy));
    }

    @Override
    public void onProxyRemoved(ConfiguredProxy proxy) {
        logger.debug("Sending WS notification about proxy removal");
        messagingTemplate.convertAndSend(AGENTS_TOPIC, new AgentDeletedNotification(proxy));
    }
}
