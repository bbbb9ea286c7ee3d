/*
 * Spring configuration that turns on annotation-driven MVC and registers this module's API,
 * service and client objects as beans. Each @Bean method builds one object through its
 * constructor. Spring resolves the parameters by type from the application context, and by default
 * every bean is a singleton, so a shared collaborator such as ContextService or ProjectService
 * reaches every consumer as the same instance. ScenarioAggregateService and KairosDBClient are
 * both produced here and consumed by other methods in this class.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.api.AgentLogReadAPI;
import com.zaldarex.server.container.server.logging.api.RuleLogReadAPI;
import com.zaldarex.server.container.server.rest.CurrentUserAPI;
import com.zaldarex.server.container.server.rest.DomainReadAPI;
import com.zaldarex.server.container.server.rest.SystemReadAPI;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.role.RoleStore;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.vie.server.agent.alt.AgentManagementService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.api.AgentWriteAPI;
import com.zaldarex.server.vie.server.api.EnvironmentLockAPI;
import com.zaldarex.server.vie.server.api.ExceptionHandlers;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioActivityService;
import com.zaldarex.server.vie.server.scenario.ScenarioAggregateService;
import com.zaldarex.server.vie.server.scenario.ScenarioLifecycleService;
import com.zaldarex.server.vie.server.scenario.ScenarioMigrationService;
import com.zaldarex.server.vie.server.scenario.ScenarioReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioWriteService;
import com.zaldarex.server.vie.server.scenario.api.ScenarioReadAPI;
import com.zaldarex.server.vie.server.scenario.api.ScenarioSubscriptionAPI;
import com.zaldarex.server.vie.server.scenario.api.ScenarioWriteAPI;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenarios.JpaScenarioStore;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.server.vie.server.stub.StubWriteService;
import com.zaldarex.server.vie.server.stub.api.MetricsAPI;
import com.zaldarex.server.vie.server.stub.api.StubBulkWriteAPI;
import com.zaldarex.server.vie.server.stub.api.StubReadAPI;
import com.zaldarex.server.vie.server.stub.api.StubSubscriptionAPI;
import com.zaldarex.server.vie.server.stub.api.StubWriteAPI;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.ibm.greenhat.metric.server.kairosdb.KairosDBClient;
import com.ibm.greenhat.metric.server.kairosdb.KairosDBClientImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration 
@EnableWebMvc 
public class ApiServletConfiguration implements WebMvcConfigurer { 

   /**
    * With trailing slash matching on, a request to a path ending in "/" also reaches the mapping
    * declared without it, so "/stubs/" is served like "/stubs".
    */
   @Override 
   public void configurePathMatch(final PathMatchConfigurer configurer) { 
      configurer.setUseTrailingSlashMatch(true); 
   } 


   /**
    * Takes no collaborators, so it can be built before any other bean here.
    */
   @Bean 
   public ExceptionHandlers exceptionHandlers() { 
      return new ExceptionHandlers(); 
   } 

   /**
    * Needs five collaborators, including DomainService and UserProfileService; if any one bean is
    * missing, context startup fails.
    */
   @Bean 
   public CurrentUserAPI currentUserAPI(final ContextService contextService, final AuthenticationService authenticationService, final SecurityEnablementService securityEnablementService, final UserProfileService userProfileService, final DomainService domainService) { 
      return new CurrentUserAPI(contextService, authenticationService, securityEnablementService, userProfileService, domainService); 
   } 


   /**
    * Receives only the security enablement and authentication services.
    */
   @Bean 
   public SystemReadAPI systemReadAPI(final SecurityEnablementService securityEnablementService, final AuthenticationService authenticationService) { 
      return new SystemReadAPI(securityEnablementService, authenticationService); 
   } 

   /**
    * Receives RoleStore next to the domain, context and security enablement services.
    */
   @Bean 
   public DomainReadAPI domainReadAPI(final DomainService domainService, final ContextService contextService, final SecurityEnablementService securityEnablementService, final RoleStore roleStore) { 
      return new DomainReadAPI(domainService, contextService, securityEnablementService, roleStore); 
   } 


   /**
    * Built from DomainReadService rather than DomainService, plus both the stub and scenario
    * stores.
    */
   @Bean 
   public EnvironmentLockObserver environmentLockObserver(final DomainReadService domainService, final ContextService contextService, final StubStore stubStore, final ScenarioStore scenarioStore) { 
      return new EnvironmentLockObserver(domainService, contextService, stubStore, scenarioStore); 
   } 

   /**
    * Takes both DomainReadService and DomainService as separate parameters, along with the
    * permissions factory and context service.
    */
   @Bean 
   public EnvironmentLockAPI environmentLockAPI(final DomainReadService domainReadService, final DomainService domainService, final PermissionsServiceFactory permissionsService, final ContextService contextService) { 
      return new EnvironmentLockAPI(domainReadService, domainService, permissionsService, contextService); 
   } 


   /**
    * Receives StubControlService and StubWriteService alongside ProjectService.
    */
   @Bean 
   public StubWriteAPI stubWriteAPI(final StubControlService stubControlService, final ProjectService projectService, final StubWriteService stubWriteService) { 
      return new StubWriteAPI(stubControlService, projectService, stubWriteService); 
   } 

   /**
    * Depends on ScenarioWriteService as well as stub control. It receives PermissionCheckService
    * and ContextService for permission checks.
    */
   @Bean 
   public StubBulkWriteAPI stubBulkWriteAPI(final StubControlService stubControlService, final DomainReadService domainReadService, final ScenarioWriteService scenarioWriteService, final PermissionCheckService permissionCheckService, final ContextService contextService) { 
      return new StubBulkWriteAPI(stubControlService, domainReadService, scenarioWriteService, permissionCheckService, contextService); 
   } 

   /**
    * Has the widest set of collaborators here, seven in all: reads on stubs, projects, agents and
    * domains, plus permission, security enablement and context services.
    */
   @Bean 
   public StubReadAPI stubReadAPI(final StubReadService stubReadService, final ProjectService projectService, final AgentReadService agentReadService, final DomainReadService domainService, final PermissionCheckService permissionCheckService, final SecurityEnablementService securityEnablementService, final ContextService contextService) { 
      return new StubReadAPI(stubReadService, projectService, agentReadService, domainService, permissionCheckService, securityEnablementService, contextService); 
   } 

   /**
    * Gets Spring's SimpMessagingTemplate together with ProjectService and the stub store;
    * scenarioSubscriptionAPI below takes the same template instance.
    */
   @Bean 
   public StubSubscriptionAPI stubSubscriptionAPI(final SimpMessagingTemplate messagingTemplate, final ProjectService projectService, final StubStore stubStore) { 
      return new StubSubscriptionAPI(messagingTemplate, projectService, stubStore); 
   } 


   /**
    * Declared here and consumed by scenarioLifecycleService below. Spring matches that parameter
    * by type, so the order of these methods does not matter.
    */
   @Bean 
   public ScenarioAggregateService scenarioAggregateService(final ScenarioStore scenarioStore, final DomainService domainService) { 
      return new ScenarioAggregateService(scenarioStore, domainService); 
   } 

   /**
    * Receives this class's ScenarioAggregateService as `scenarioService`, together with the
    * scenario and stub stores and stub control.
    */
   @Bean 
   public ScenarioLifecycleService scenarioLifecycleService(final ScenarioStore scenarioStore, final ScenarioAggregateService scenarioService, final StubStore stubStore, final StubControlService stubControlService) { 
      return new ScenarioLifecycleService(scenarioStore, scenarioService, stubStore, stubControlService); 
   } 

   /**
    * Needs both the JpaScenarioStore, passed as legacyStore, and the ScenarioStore bean, so both
    * types must be resolvable. Its project dependency is ProjectReadService rather than
    * ProjectService.
    */
   @Bean 
   public ScenarioMigrationService scenarioMigrationService(final JpaScenarioStore legacyStore, final ScenarioStore scenarioStore, final StubStore stubStore, final ProjectReadService projectService) { 
      return new ScenarioMigrationService(legacyStore, scenarioStore, stubStore, projectService); 
   } 

   /**
    * Receives only the scenario store and ScenarioWriteService.
    */
   @Bean 
   public ScenarioActivityService scenarioActivityService(final ScenarioStore store, final ScenarioWriteService writeService) { 
      return new ScenarioActivityService(store, writeService); 
   } 

   /**
    * Pairs the scenario write service with stub reads and ProjectService.
    */
   @Bean 
   public ScenarioWriteAPI scenarioWriteAPI(final ScenarioWriteService scenarioService, final StubReadService stubService, final ProjectService projectService) { 
      return new ScenarioWriteAPI(scenarioService, stubService, projectService); 
   } 

   /**
    * Mirrors stubReadAPI's permission, security enablement and context collaborators, with
    * scenario reads in place of agent and domain reads.
    */
   @Bean 
   public ScenarioReadAPI scenarioReadAPI(final ScenarioReadService scenarioService, final StubReadService stubService, final ProjectService projectService, final PermissionCheckService permissionCheckService, final SecurityEnablementService securityEnablementService, final ContextService contextService) { 
      return new ScenarioReadAPI(scenarioService, stubService, projectService, permissionCheckService, securityEnablementService, contextService);
   } 

   /**
    * Receives the same messaging template as stubSubscriptionAPI, plus the scenario store and stub
    * reads.
    */
   @Bean 
   public ScenarioSubscriptionAPI scenarioSubscriptionAPI(final SimpMessagingTemplate messagingTemplate, final ProjectService projectService, final ScenarioStore scenarioStore, final StubReadService stubService) { 
      return new ScenarioSubscriptionAPI(messagingTemplate, projectService, scenarioStore, stubService);
   } 


   /**
    * Its only collaborator is AgentManagementService.
    */
   @Bean
   public AgentWriteAPI agentWriteAPI(final AgentManagementService agentManagementService) {
      return new AgentWriteAPI(agentManagementService); 
   } 


   /**
    * Built with the no-argument constructor and no settings applied here; metricsAPI below
    * receives this instance.
    */
   @Bean
   public KairosDBClient kairosDBClient() {
      return new KairosDBClientImpl();
   }

   /**
    * Takes the KairosDBClient bean from this class together with StubReadService.
    */
   @Bean 
   public MetricsAPI metricsAPI(final KairosDBClient client, final StubReadService stubService) { 
      return new MetricsAPI(client, stubService);
   } 


   /**
    * agentLogReadAPI and ruleLogReadAPI both receive the same singleton ActivityLogService.
    */
   @Bean
   public AgentLogReadAPI agentLogReadAPI(final ActivityLogService logService) {
      return new AgentLogReadAPI(logService);
   }

   @Bean
   public RuleLogReadAPI ruleLogReadAPI(final ActivityLogService logService) {
      return new RuleLogReadAPI(logService);
   }

}
