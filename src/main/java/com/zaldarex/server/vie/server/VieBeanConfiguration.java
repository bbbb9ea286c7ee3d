/*
 * Declares Spring beans for the stub and scenario services and assembles the list of GWT dispatch
 * action handlers. Each bean method receives its collaborators as parameters, which Spring
 * resolves by type from the context, and passes them to a constructor, so beans are created in the
 * order of these dependencies rather than the order of the methods. Every stub service declared
 * here takes the StubStore bean, directly or through the read and write services built over it.
 * The handler list is published under the bean name "vie.handlers", so it can be injected by that
 * qualifier.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.vie.server.agent.AgentResultService;
import com.zaldarex.server.vie.server.agent.alt.AgentCapacityService;
import com.zaldarex.server.vie.server.agent.alt.AgentManagementService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.dispatch.handler.CloneStubInstanceHandler;
import com.zaldarex.server.vie.server.dispatch.handler.DeleteProjectHandler;
import com.zaldarex.server.vie.server.dispatch.handler.DeleteScenarioHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetAgentResultHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetComponentLogHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetEnvironmentLockDetailsHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetProjectsHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetScenariosHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetStubDefinitionsHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetVieStateHandler;
import com.zaldarex.server.vie.server.dispatch.handler.GetVieStructureHandler;
import com.zaldarex.server.vie.server.dispatch.handler.LockEnvironmentHandler;
import com.zaldarex.server.vie.server.dispatch.handler.RemoveEnvironmentUnlockRequestHandler;
import com.zaldarex.server.vie.server.dispatch.handler.RequestEnvironmentUnlockHandler;
import com.zaldarex.server.vie.server.dispatch.handler.ResetAgentHandler;
import com.zaldarex.server.vie.server.dispatch.handler.ResetStubHandler;
import com.zaldarex.server.vie.server.dispatch.handler.ResetStubMetricsHandler;
import com.zaldarex.server.vie.server.dispatch.handler.SaveNewScenarioHandler;
import com.zaldarex.server.vie.server.dispatch.handler.SetResponseTimeHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StartScenarioHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StartStubHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StopAgentResultHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StopAllStubsHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StopScenariosHandler;
import com.zaldarex.server.vie.server.dispatch.handler.StopStubHandler;
import com.zaldarex.server.vie.server.dispatch.handler.UnlockEnvironmentHandler;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioWriteService;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.server.stub.StubActivityService;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.StubCoordinationService;
import com.zaldarex.server.vie.server.stub.StubLifecycleService;
import com.zaldarex.server.vie.server.stub.StubMetricService;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.server.vie.server.stub.StubWriteService;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestStore;
import com.zaldarex.server.vie.server.stub.store.StubStore;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.server.ActionHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring Java Configuration responsible for wiring most of the dependencies in the application.
 */
@Configuration
public class VieBeanConfiguration {

    /**
     * Unlike the handler list, which is built with ProjectReadService, this service takes
     * ProjectService; Spring injects each by its own declared type.
     */
    @Bean
    public StubCoordinationService stubCoordinationService(final ProjectService projectService,
                                                           final DomainService domainService,
                                                           final StubStore stubStore) {
        return new StubCoordinationService(projectService, domainService, stubStore);
    }


    /**
     * Depends on the StubWriteService and StubReadService beans declared further down, so Spring
     * creates those first; the StubStore they are built over is also passed here directly.
     */
    @Bean
    public StubMetricService stubMetricService(final StubWriteService writeService,
                                               final StubReadService readService, final StubStore stubStore,
                                               final StubRequestStore requestStore) {
        return new StubMetricService(writeService, readService, stubStore, requestStore);
    }

    @Bean
    public StubActivityService stubActivityService(final StubStore store, final StubWriteService writeService) {
        return new StubActivityService(store, writeService);
    }


    /**
     * The only bean here given StubRequestWriteService; it also takes the request store, as
     * StubMetricService does, next to the stub store and both stub services.
     */
    @Bean
    public StubLifecycleService stubLifecycleService(final StubStore stubStore, final StubRequestStore requestStore,
                                                     final StubWriteService stubWriteService,
                                                     final StubReadService stubReadService,
                                                     final StubRequestWriteService requestWriteService) {
        return new StubLifecycleService(stubStore, requestStore, stubWriteService, stubReadService, requestWriteService);
    }


    /**
     * This single bean is passed to the stop, stop-all, delete-project and stop-agent-result
     * handlers built in gwtHandlers, so those handlers share one service that was given agent
     * capacity, permission and domain collaborators.
     */
    @Bean
    public StubControlService stubControlService(final StubStore stubStore, final AgentCapacityService agentCapacityService,
                                                 final PermissionCheckService permissionCheckService, final DomainService domainService) {
        return new StubControlService(stubStore, agentCapacityService, permissionCheckService, domainService);
    }

    /**
     * Reads and writes are split into two beans over the same store; other beans take whichever
     * side they use, and StubLifecycleService and StubMetricService take both.
     */
    @Bean
    public StubWriteService stubWriteService(final StubStore stubStore) {
        return new StubWriteService(stubStore);
    }

    @Bean
    public StubReadService stubReadService(final StubStore stubStore) {
        return new StubReadService(stubStore);
    }

    @Bean
    public ScenarioWriteService scenarioWriteService(final ScenarioStore scenarioStore, final StubStore stubStore,
                                                     final PermissionCheckService permissionCheckService) {
        // The constructor takes the stub store before the scenario store, the reverse of this
        // method's parameters; Spring binds the method parameters by type, so only the order in
        // this call matters.
        return new ScenarioWriteService(stubStore, scenarioStore, permissionCheckService);
    }

    @Bean
    public ScenarioReadService scenarioReadService(final ScenarioStore scenarioStore) {
        return new ScenarioReadService(scenarioStore);
    }

    /**
     * Most handlers are created here with new, so they are plain objects rather than beans and get
     * only the services passed to their constructors, while three arrive already built as beans.
     * The list keeps the order of the add calls below.
     */
    @SuppressWarnings("checkstyle:hiddenfield")
    @Bean("vie.handlers")
    public List<ActionHandler<?, ?>> gwtHandlers(final DomainService domainService,
                                                 final ProjectReadService projectService, final AgentReadService agentService,
                                                 final StubRequestReadService stubRequestReadService, final ScenarioService scenarioService,
                                                 final DomainDetailsFactory domainDetailsFactory, final RepositoryService repositoryService,
                                                 final StubRequestWriteService stubRequestWriteService,
                                                 final AgentManagementService agentManagementService, final AuditService auditService,
                                                 final PermissionsServiceFactory permissionsServiceFactory,
                                                 final ContextService contextService, final TimestampService timestampService,
                                                 final AgentResultService resultService,
                                                 final GetStubDefinitionsHandler getStubDefinitionsHandler,
                                                 final StartScenarioHandler startScenarioHandler,
                                                 final StartStubHandler startStubHandler,
                                                 final StubControlService stubControlService) {
        List<ActionHandler<?, ?>> handlers = new ArrayList<>();
        // The structure and state handlers both take the domain and project services; the state
        // handler additionally gets agents, requests, scenarios and the domain details factory.
        handlers.add(new GetVieStructureHandler(domainService, projectService));
        handlers.add(
                new GetVieStateHandler(agentService, projectService, stubRequestReadService, scenarioService, domainService,
                        domainDetailsFactory));
        handlers.add(new GetComponentLogHandler(repositoryService, domainService));

        // The stop handlers pair the request read and write services with StubControlService,
        // while cloning a stub instance needs only the two request services.
        handlers.add(new StopStubHandler(stubRequestReadService, stubRequestWriteService, stubControlService));
        handlers.add(new StopAllStubsHandler(projectService, stubRequestReadService, stubRequestWriteService,
                stubControlService));
        handlers.add(new CloneStubInstanceHandler(stubRequestReadService, stubRequestWriteService));
        // ResetAgentHandler is the only handler in the list given AuditService and
        // AgentManagementService.
        handlers.add(new ResetAgentHandler(agentManagementService, auditService));
        handlers.add(new SetResponseTimeHandler(stubRequestWriteService));

        handlers.add(new GetProjectsHandler(domainService, repositoryService, domainDetailsFactory));
        // Deleting a project needs the stub control service as well as the request read service, like
        // the stop handlers: the stub of a request is switched off rather than the request stopped.
        handlers.add(new DeleteProjectHandler(repositoryService, projectService, stubRequestReadService, stubControlService));
        // The metric reset, response time and stub reset handlers all need nothing but
        // StubRequestWriteService.
        handlers.add(new ResetStubMetricsHandler(stubRequestWriteService));

        // The lock, unlock, unlock-request and remove-unlock-request handlers all take the same
        // domain service and domain details factory.
        handlers.add(new LockEnvironmentHandler(domainService, domainDetailsFactory));
        handlers.add(new UnlockEnvironmentHandler(domainService, domainDetailsFactory));
        handlers.add(new RequestEnvironmentUnlockHandler(domainService, domainDetailsFactory));
        
        handlers.add(new RemoveEnvironmentUnlockRequestHandler(domainService, domainDetailsFactory));

        // getUnlockRequestTimeout() is called once, here, while the list is built, and its result
        // goes to the constructor; the handler also gets domainService itself, along with the
        // permission, context and timestamp services.
        handlers.add(new GetEnvironmentLockDetailsHandler(domainService, permissionsServiceFactory, contextService,
                timestampService, domainDetailsFactory, domainService.getUnlockRequestTimeout()));

        // The scenario handlers share the ScenarioService bean; only the listing handler also
        // needs the domain service.
        handlers.add(new GetScenariosHandler(domainService, scenarioService));
        handlers.add(new StopScenariosHandler(scenarioService));
        handlers.add(new SaveNewScenarioHandler(scenarioService));
        handlers.add(new DeleteScenarioHandler(scenarioService));

        handlers.add(new GetAgentResultHandler(resultService));
        // Stopping an agent result draws on the request services, StubControlService and
        // ScenarioService together, unlike GetAgentResultHandler, which needs only
        // AgentResultService.
        handlers.add(new StopAgentResultHandler(stubRequestReadService, stubRequestWriteService, stubControlService,
                scenarioService));

        handlers.add(new ResetStubHandler(stubRequestWriteService));

        // These three handlers were built by the container and injected as parameters, so unlike
        // the ones above they have had Spring's wiring and lifecycle processing applied; they are
        // appended last.
        handlers.add(getStubDefinitionsHandler);
        handlers.add(startScenarioHandler);
        handlers.add(startStubHandler);

        // Spring registers this mutable list as the single bean "vie.handlers"; the handlers
        // created with new above are not registered as beans of their own.
        return handlers;
    }

}
