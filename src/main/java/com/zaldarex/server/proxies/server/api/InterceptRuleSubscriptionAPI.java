/*
 * Pushes proxy rule lifecycle events to WebSocket subscribers on the "/topics/rules/" destination.
 * The constructor registers the instance with ProxyRuleService, which then calls back on each rule
 * add, change and remove. For ProxyRule events, each callback wraps the rule in a created, updated
 * or deleted notification, built with the same five read services, and sends it through
 * SimpMessagingTemplate. Events for ProxyObservationRule produce no message.
 */
package com.zaldarex.server.proxies.server.api;

import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleListener;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubReadService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class InterceptRuleSubscriptionAPI implements ProxyRuleListener {

    private static final String RULES_TOPIC = "/topics/rules/";
    private static final Logger logger = LoggerFactory.getLogger(InterceptRuleSubscriptionAPI.class);
    private final SimpMessagingTemplate messagingTemplate;
    private final ProxyRuleService proxyRuleService;
    private final DomainReadService domainReadService;
    private final AgentReadService agentService;
    private final StubReadService stubReadService;
    private final ProjectReadService projectService;

    @Autowired
    public InterceptRuleSubscriptionAPI(final SimpMessagingTemplate messagingTemplate, ProxyRuleService proxyRuleService,
            DomainReadService domainReadService, AgentReadService agentService, StubReadService stubReadService, ProjectReadService projectService)
    {
        this.messagingTemplate = messagingTemplate;
        this.domainReadService = domainReadService;
        this.proxyRuleService = proxyRuleService;
        this.agentService = agentService;
        this.stubReadService = stubReadService;
        this.projectService = projectService;
        // Registration comes after every field is assigned, so a callback that arrives as soon as
        // the listener is registered finds all services set. Moving it earlier would let callbacks
        // see null fields.
        this.proxyRuleService.addListener(this);
    }

    @Override
    public void onRuleAdded(ProxyRule proxyRule) {
        logger.debug("Sending WS notification about rule creation");
        // The notification is built on the thread that reported the event, before the send. Any
        // lookups it performs therefore delay that caller.
        messagingTemplate.convertAndSend(RULES_TOPIC, new InterceptRuleCreatedNotification(proxyRule,
                this.domainReadService, this.agentService, this.stubReadService, this.projectService));
    }

    @Override
    public void onRuleAdded(ProxyObservationRule rule) {
        // do nothing
    }

    @Override
    public void onRuleChanged(ProxyRule rule) {
        logger.debug("Sending WS notification about rule update");
        messagingTemplate.convertAndSend(RULES_TOPIC, new InterceptRuleUpdatedNotification(rule,
                this.domainReadService, this.agentService, this.stubReadService, this.projectService));
    }

    @Override
    public void onRuleRemoved(ProxyRule proxyRule) {
        logger.debug("Sending WS notification about rule deletion");
        messagingTemplate.convertAndSend(RULES_TOPIC, new InterceptRuleDeletedNotification(proxyRule,
                this.domainReadService, this.agentService, this.stubReadService, this.projectService));
    }

    @Override
    public void onRuleRemoved(ProxyObservationRule rule) {
        // do nothing
    }

}
