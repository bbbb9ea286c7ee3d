/*
 * Spring MVC configuration for the proxies API servlet. It enables Web MVC, pulls in the
 * WebSocket, OpenAPI, groups and base API configurations, and loads application.properties. Its
 * bean methods build the REST and subscription API objects from services already in the context,
 * and its WebMvcConfigurer overrides relax path matching and pretty-print JSON responses.
 */
package com.zaldarex.server.proxies.server.api;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
import com.zaldarex.server.scheduling.server.TestSchedulingService;
import com.zaldarex.server.scheduling.server.rest.SchedulingAPI;
import com.zaldarex.server.vie.server.WebsocketConfiguration;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.api.DomainSubscriptionAPI;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubReadService;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.AbstractJackson2HttpMessageConverter;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
@Import({
        // Written with its full package name because it shares the simple name of this class.
        com.zaldarex.server.vie.server.ApiServletConfiguration.class,
        WebsocketConfiguration.class,
        OpenAPIConfiguration.class,
        GroupsConfiguration.class
})
@PropertySource("classpath:application.properties")
public class ApiServletConfiguration implements WebMvcConfigurer {

    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        // With trailing slash matching on, a request to a mapped path with an extra "/" at the
        // end, such as "/agents/" for "/agents", reaches the same handler.
        configurer.setUseTrailingSlashMatch(true);
    }

    // Spring resolves each bean method's parameters by type from the context, so every service
    // listed here must be defined by this or an imported configuration.
    @Bean
    public ObservationsAPI observationsAPI(
            AgentPageProxyObservationService observationService,
            ProxyService proxyService,
            AgentReadService agentService) {
        return new ObservationsAPI(observationService, proxyService, agentService);
    }

    // The domain subscription API comes from the vie package but is declared here, so it exists in
    // this servlet's context alongside the other subscription APIs.
    @Bean
    public DomainSubscriptionAPI domainSubscriptionAPI(
            final SimpMessagingTemplate messagingTemplate,
            final DomainService domainService) {
        return new DomainSubscriptionAPI(messagingTemplate, domainService);
    }

    @Bean
    public AgentReadAPI agentReadAPI(
            PermissionCheckService permissionCheckService,
            DomainReadService domainReadService,
            ProjectReadService projectReadService,
            AgentReadService agentReadService,
            ProxyService proxyService,
            SecurityEnablementService securityEnablementService,
            ContextService contextService) {
        return new AgentReadAPI(permissionCheckService, domainReadService, projectReadService, agentReadService, proxyService, securityEnablementService, contextService);
    }

    // Building this bean also registers it as a listener on the agent store and the proxy service,
    // so agent WebSocket notifications only flow once this bean has been created.
    @Bean
    public AgentSubscriptionAPI agentSubscriptionAPI(
            final SimpMessagingTemplate messagingTemplate,
            DomainReadService domainReadService,
            InMemoryAgentStore agentStore,
            ProxyService proxyService,
            ProjectReadService projectReadService) {
        return new AgentSubscriptionAPI(messagingTemplate, domainReadService, agentStore, proxyService, projectReadService);
    }

    @Bean
    public InterceptRuleReadAPI interceptRuleReadAPI(
            ProxyRuleService proxyRuleService,
            DomainReadService domainReadService,
            PermissionCheckService permissionCheckService,
            AgentReadService agentService,
            StubReadService stubReadService,
            ProjectReadService projectService) {
        return new InterceptRuleReadAPI(proxyRuleService, domainReadService, permissionCheckService, agentService, stubReadService, projectService);
    }

    @Bean
    public InterceptRuleWriteAPI interceptRuleWriteAPI(
            ProxyRuleService proxyRuleService,
            DomainReadService domainReadService,
            AgentReadService agentService,
            StubReadService stubReadService,
            ProjectReadService projectService) {
        return new InterceptRuleWriteAPI(proxyRuleService, domainReadService, agentService, stubReadService, projectService);
    }

    @Bean
    public InterceptRuleSubscriptionAPI interceptRuleSubscriptionAPI(
            final SimpMessagingTemplate messagingTemplate,
            ProxyRuleService proxyRuleService,
            DomainReadService domainReadService,
            AgentReadService agentService,
            StubReadService stubReadService,
            ProjectReadService projectService) {
        return new InterceptRuleSubscriptionAPI(messagingTemplate, proxyRuleService, domainReadService, agentService, stubReadService, projectService);
    }

    // The scheduling API from the scheduling package is also exposed through this servlet, built
    // from domain, scheduling, context and security services.
    @Bean
    public SchedulingAPI schedulingAPI(
            DomainService domainService,
            TestSchedulingService testSchedulingService,
            ContextService contextService,
            SecurityEnablementService securityEnablementService,
            PermissionCheckService permissionCheckService
    ) {
        return new SchedulingAPI(domainService, testSchedulingService, contextService, securityEnablementService, permissionCheckService);
    }

    /**
     * Turns on pretty-printing for every Jackson-based JSON converter.
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        // This hook receives the converter list after the defaults are registered, so it changes
        // the existing converters in place rather than replacing them; converters that are not
        // Jackson-based keep their settings.
        for (HttpMessageConverter<?> converter : converters) {
            if (converter instanceof AbstractJackson2HttpMessageConverter) {
                ((AbstractJackson2HttpMessageConverter) converter).setPrettyPrint(true);
            }
        }
    }
}
