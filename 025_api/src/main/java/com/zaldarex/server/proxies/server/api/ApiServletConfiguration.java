/*
 * Spring configuration for the API servlet. It turns on Spring MVC, async method support and
 * Swagger 2 documentation, and pulls in the shared server API configuration and the WebSocket
 * setup. It declares the controllers and subscription listeners of this package as beans, and
 * Spring supplies each bean method's parameters from the context. It also switches Jackson JSON
 * output to pretty printing and maps the Swagger UI page and its webjar assets to classpath
 * resources.
 */
package com.zaldarex.server.proxies.server.api;

import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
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
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.AbstractJackson2HttpMessageConverter;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.Tag;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableWebMvc
@EnableAsync
@EnableSwagger2
@Import({
         // Fully qualified because the imported class has the same simple name as this one, which
         // would otherwise refer to this class.
         com.zaldarex.server.vie.server.ApiServletConfiguration.class,
         WebsocketConfiguration.class})
public class ApiServletConfiguration extends WebMvcConfigurerAdapter {

    @Bean
    public Docket swaggerAPI() {
        // Documents every request handler on every path. The tag names declared here are the ones
        // controllers reference, for example "infrastructure" on AgentReadAPI, and each
        // description labels that group in the generated documentation. The apiInfo block supplies
        // the title and description shown at the top of the documentation.
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.any())
                .paths(PathSelectors.any())
                .build()
                .tags(new Tag("stubs", "Managed Stubs"),
                      new Tag("application", "Application details and settings"),
                      new Tag("landscape", "Domains and Environments"),
                      new Tag("scenarios", "Scenarios"),
                      new Tag("user", "User settings"),
                      new Tag("infrastructure", "Agents and Intercepts"),
                      new Tag("network", "Recording and Routing rules"))
                .apiInfo(new ApiInfoBuilder()
                        .title("Server APIs")
                        .description("A collection of APIs that provide access to resources that are present on the server.")
                        .version("9.2.1")
                        .build());
    }

    @Bean
    public ObservationsAPI observationsAPI(AgentPageProxyObservationService observationService, ProxyService proxyService, AgentReadService agentService) {
        return new ObservationsAPI(observationService, proxyService, agentService);
    }

    // DomainSubscriptionAPI is defined in another package but gets its bean here, built from
    // DomainService rather than DomainReadService.
    @Bean
    public DomainSubscriptionAPI domainSubscriptionAPI(SimpMessagingTemplate messagingTemplate, DomainService domainService) {
        return new DomainSubscriptionAPI(messagingTemplate, domainService);
    }

    @Bean
    public AgentReadAPI agentReadAPI(PermissionCheckService permissionCheckService, DomainReadService domainReadService, ProjectReadService projectReadService, AgentReadService agentReadService, ProxyService proxyService) {
        return new AgentReadAPI(permissionCheckService, domainReadService, projectReadService, agentReadService, proxyService);
    }

    // Creating this bean also subscribes it to the agent store and proxy service, because its
    // constructor registers itself as a listener on both.
    @Bean
    public AgentSubscriptionAPI agentSubscriptionAPI(SimpMessagingTemplate messagingTemplate, DomainReadService domainReadService, InMemoryAgentStore agentStore, ProxyService proxyService, ProjectReadService projectReadService) {
        return new AgentSubscriptionAPI(messagingTemplate, domainReadService,
                agentStore, proxyService, projectReadService);
    }

    // The rule read, write and subscription APIs share ProxyRuleService and the lookup services.
    // Only the read API receives PermissionCheckService, and only the subscription API receives
    // the messaging template.
    @Bean
    public InterceptRuleReadAPI interceptRuleReadAPI(ProxyRuleService proxyRuleService,
            DomainReadService domainReadService, PermissionCheckService permissionCheckService,
            AgentReadService agentService, StubReadService stubReadService, ProjectReadService projectService) {
        return new InterceptRuleReadAPI(proxyRuleService, domainReadService,
                permissionCheckService, agentService, stubReadService,
                projectService);
    }

    @Bean
    public InterceptRuleWriteAPI interceptRuleWriteAPI(ProxyRuleService proxyRuleService,
            DomainReadService domainReadService, AgentReadService agentService, StubReadService stubReadService,
            ProjectReadService projectService) {
        return new InterceptRuleWriteAPI(proxyRuleService, domainReadService,
                agentService, stubReadService, projectService);
    }

    @Bean
    public InterceptRuleSubscriptionAPI interceptRuleSubscriptionAPI(
            SimpMessagingTemplate messagingTemplate,
            ProxyRuleService proxyRuleService,
            DomainReadService domainReadService,
            AgentReadService agentService,
            StubReadService stubReadService,
            ProjectReadService projectService) {
        return new InterceptRuleSubscriptionAPI(messagingTemplate,
                proxyRuleService, domainReadService, agentService,
                stubReadService, projectService);
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        for (HttpMessageConverter<?> converter : converters) {
            if (converter instanceof AbstractJackson2HttpMessageConverter) {
                AbstractJackson2HttpMessageConverter abjackson2converter =
                        (AbstractJackson2HttpMessageConverter)converter;
                abjackson2converter.setPrettyPrint(true);
            }
        }
    }


    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // Maps the Swagger UI page and the webjars path to classpath META-INF locations, letting
        // this servlet serve the documentation page and the webjar assets it loads.
        registry.addResourceHandler("swagger-ui.html").addResourceLocations("classpath:/META-INF/resources/");
        registry.addResourceHandler("/webjars/**").addResourceLocations("classpath:/META-INF/resources/webjars/");
    }
}
