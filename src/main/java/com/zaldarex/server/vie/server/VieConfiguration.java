/*
 * Configures Spring MVC for the vie REST layer and registers its controllers, REST APIs and stub
 * request services as beans. Extending WebMvcConfigurationSupport makes this class the source of
 * the MVC infrastructure, and the overridden hooks adjust it: paths match with or without a
 * trailing slash, an XML converter backed by a Castor marshaller is appended to the message
 * converters, and RestExceptionResolver is placed ahead of the other exception resolvers.
 * @EnableAsync turns on @Async handling, which picks up the taskExecutor bean declared here unless
 * an AsyncConfigurer supplies another executor.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.oxm.CastorMarshaller;
import com.zaldarex.server.container.server.rest.RestExceptionResolver;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.agent.alt.AgentCapacityService;
import com.zaldarex.server.vie.server.agent.alt.AgentInstructionService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentUpdateService;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.project.api.RestControllerAdvice;
import com.zaldarex.server.vie.server.project.api.StubDefinitionReadAPI;
import com.zaldarex.server.vie.server.project.api.StubDefinitionWriteAPI;
import com.zaldarex.server.vie.server.rest.AgentRestServiceController;
import com.zaldarex.server.vie.server.rest.RepositoryRestServiceController;
import com.zaldarex.server.vie.server.rest.ScenariosRestServiceController;
import com.zaldarex.server.vie.server.scenario.ScenarioReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioWriteService;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.server.vie.server.stub.StubWriteService;
import com.zaldarex.server.vie.server.stub.request.StubRequestCoordinationService;
import com.zaldarex.server.vie.server.stub.request.StubRequestLifecycleService;
import com.zaldarex.server.vie.server.stub.request.StubRequestMetricService;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.api.StubRequestReadAPI;
import com.zaldarex.server.vie.server.stub.request.api.StubRequestWriteAPI;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.vie.comms.logger.util.ServerLogger;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.task.TaskExecutor;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

/**
 * Spring Java Configuration for exposing vie components.
 */
@SuppressWarnings({"checkstyle:MethodCount","checkstyle:HiddenField"})
@Configuration
@EnableAsync
public class VieConfiguration extends WebMvcConfigurationSupport {

    // Method determining whether a request path should map to a controller endpoint with or without a trailing slash.
    @Override
    public void configurePathMatch(final PathMatchConfigurer configurer) {
        // For example, a request to "/stubs/" is then dispatched to a handler mapped as "/stubs".
        configurer.setUseTrailingSlashMatch(true);
    }

    // The bean name comes from the method name, taskExecutor, which is the name @EnableAsync looks
    // up when it must choose among several TaskExecutor beans. No sizes are set, so
    // ThreadPoolTaskExecutor keeps its defaults of one core thread and an effectively unbounded
    // queue: asynchronous tasks wait in the queue and run one at a time instead of growing the
    // pool. The container initializes the pool because it is returned as a bean.
    @Bean
    public TaskExecutor taskExecutor() {
        return new ThreadPoolTaskExecutor();
    }
    @Bean
    public StubRequestCoordinationService stubRequestCoordinationService(final ProjectService projectStore,
                                                           final StubRequestStore stubRequestStore) {

        return new StubRequestCoordinationService(projectStore, stubRequestStore);
    }

    // Both this and the lifecycle service below ask for the concrete InMemoryAgentStore class
    // rather than an interface, so the context must hold a bean of that class for them to be
    // created.
    @Bean
    public StubRequestMetricService stubRequestMetricService(final InMemoryAgentStore agentStore,
                                               final StubRequestStore stubRequestStore) {
        return new StubRequestMetricService(agentStore, stubRequestStore);
    }

    // Unlike the other request services, this one receives a TaskScheduler together with the
    // activity log and notification services.
    @Bean
    public StubRequestLifecycleService stubRequestLifecycleService(final InMemoryAgentStore agentStore,
                                                     final StubRequestStore stubRequestStore,
                                                     final AgentCapacityService agentCapacityService,
                                                     final TaskScheduler taskScheduler, ActivityLogService logService,
                                                     NotificationService notificationService) {
        return new StubRequestLifecycleService(agentStore, stubRequestStore,
                agentCapacityService, taskScheduler, logService, notificationService);
    }

    // The REST APIs and the agent controller take DomainReadService, while the repository and
    // scenarios controllers take DomainService; these are separate types, each needing its own
    // bean.
    @Bean
    public StubRequestWriteAPI stubRequestWriteAPI(final DomainReadService domainService, final ProjectReadService projectService, final PermissionCheckService permissionCheckService,
                                          final StubWriteService stubWriteService, final StubReadService stubReadService, final StubRequestReadService stubRequestReadService,
                                          final AgentReadService agentReadService) {
        return new StubRequestWriteAPI(domainService, projectService, permissionCheckService, stubWriteService, stubReadService, stubRequestReadService, agentReadService);
    }

    @Bean
    public StubRequestReadAPI stubRequestReadAPI(final DomainReadService domainService, final ProjectReadService projectService, final StubReadService stubService,
                                                 final PermissionCheckService permissionCheckService) {
        return new StubRequestReadAPI(domainService, projectService, stubService, permissionCheckService);
    }

    // Receives two logging collaborators, an ActivityLogService and a ServerLogger, in addition to
    // its agent, repository, domain, project and permission services.
    @Bean
    public AgentRestServiceController agentRestServiceController(final AgentUpdateService updateService,
                                                     final AgentInstructionService instructionService,
                                                     final AgentReadService readService,
                                                     final RepositoryService repositoryService,
                                                     final DomainReadService domainService,
                                                     final ProjectReadService projectReadService, ActivityLogService agentLogService,
                                                     ServerLogger serverActivityLogger, PermissionCheckService permissionCheckService) {
        return new AgentRestServiceController(updateService, instructionService, readService, repositoryService, domainService, projectReadService,
                agentLogService, serverActivityLogger, permissionCheckService);
    }

    // The only bean in this class given SecurityEnablementService and ContextService.
    @Bean
    public RepositoryRestServiceController repositoryRestServiceController(final DomainService domainService,
                                                             final RepositoryService repositoryService, final ContextService contextService,
                                                             final PermissionCheckService permissionCheckService, SecurityEnablementService securityEnablementService) {
        return new RepositoryRestServiceController(domainService, repositoryService, contextService, permissionCheckService, securityEnablementService);
    }

    @Bean
    public ScenariosRestServiceController scenariosRestServiceController(final ScenarioWriteService scenarioWriteService,
                                                             final ScenarioReadService scenarioReadService, final StubReadService stubReadService,
                                                             final ProjectReadService projectReadService, final DomainService domainService,
                                                             final PermissionCheckService permissionCheckService) {
        return new ScenariosRestServiceController(scenarioWriteService, scenarioReadService, stubReadService, projectReadService,
                domainService, permissionCheckService);
    }

    @Bean
    public StubDefinitionReadAPI stubDefinitionReadAPI(final DomainReadService domainService, final ProjectReadService projectService,
                                                       final PermissionCheckService permissionCheckService) {
        return new StubDefinitionReadAPI(domainService, projectService, permissionCheckService);
    }

    @Bean
    public StubDefinitionWriteAPI stubDefinitionWriteAPI(final DomainReadService domainService, final RepositoryService repositoryService,
                                                         final PermissionCheckService permissionCheckService) {
        return new StubDefinitionWriteAPI(domainService, repositoryService, permissionCheckService);
    }

    // Created without arguments, so it depends on no other bean.
    @Bean
    public RestControllerAdvice restControllerAdvice() {
        return new RestControllerAdvice();
    }

    @Override
    public void extendMessageConverters(final List<HttpMessageConverter<?>> converters) {
        // super is called first, so any converters it contributes are in the list before the XML
        // converter is appended.
        super.extendMessageConverters(converters);
        // The marshaller is made with new rather than declared as a bean, so the container never
        // calls afterPropertiesSet on it; the explicit call below completes it, and it comes after
        // the setters so that they are in place when it runs.
        CastorMarshaller castorMarshaller = new CastorMarshaller();
        // Mappings for both the stubs and the scenarios REST packages are combined into one
        // marshaller, so a single converter serves both.
        castorMarshaller.setMappingLocations(new Resource[]{
                new ClassPathResource("/com/zaldarex/server/vie/server/rest/stubs/mappings.xml"),
                new ClassPathResource("/com/zaldarex/server/vie/server/rest/scenarios/mappings.xml")});
        castorMarshaller.setSuppressXsiType(true);
        try {
            castorMarshaller.afterPropertiesSet();
        } catch (Exception e) {
            // afterPropertiesSet declares a checked exception; wrapping it lets a missing or
            // invalid mapping file stop the MVC setup with an unchecked error instead of leaving a
            // converter without mappings.
            throw new RuntimeException("Failed to create castor marshaller", e);
        }
        // The same object serves as marshaller and unmarshaller. It is added last, so converters
        // already in the list are tried first for any type and media type they can handle.
        converters.add(new MarshallingHttpMessageConverter(castorMarshaller, castorMarshaller));
    }

    @Override
    public void extendHandlerExceptionResolvers(final List<HandlerExceptionResolver> exceptionResolvers) {
        // WebMvcConfigurationSupport has already added its default resolvers when this hook runs;
        // inserting at index 0 puts RestExceptionResolver ahead of them, and since resolvers are
        // tried in order until one handles the exception, it sees each exception first.
        exceptionResolvers.add(0, new RestExceptionResolver());
    }
}
