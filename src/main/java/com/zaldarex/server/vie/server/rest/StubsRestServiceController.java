/*
 * Serves a REST API over stubs in a domain's environments: listing stub definitions, reading one
 * definition's links, configuration and instances, starting a stub on chosen agents, and stopping
 * an instance. Handlers resolve the domain and check a domain-scoped permission, and most then
 * search the environment's Dashboard. Reading configuration turns a definition's stub reference
 * properties into REST objects. Starting converts the request back, builds agent and engine
 * criteria, runs an AgentSelector and reports selection problems as errors. Start and stop
 * requests reach the activity log at most once per host per rolling 12-second window, tracked in a
 * shared concurrent map.
 */
package com.zaldarex.server.vie.server.rest;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.overrides.FilterProblemsByForceOverrides;
import com.zaldarex.server.container.server.rest.DomainOrEnvironmentNotFoundRestException;
import com.zaldarex.server.container.server.rest.UnexpectedFailureException;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.dispatch.ServerSideExceptions;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.agent.AgentCommandService;
import com.zaldarex.server.vie.server.agent.AgentService;
import com.zaldarex.server.vie.server.agent.selection.AgentSelector;
import com.zaldarex.server.vie.server.agent.selection.DeploymentPattern;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.dashboard.LocateStubInstanceVisitor;
import com.zaldarex.server.vie.server.dispatch.WireStubFactory;
import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.rest.stubs.Agent;
import com.zaldarex.server.vie.server.rest.stubs.AgentAttribute;
import com.zaldarex.server.vie.server.rest.stubs.BehaviourInstance;
import com.zaldarex.server.vie.server.rest.stubs.Configuration;
import com.zaldarex.server.vie.server.rest.stubs.DisablePerformanceOptimisationsState;
import com.zaldarex.server.vie.server.rest.stubs.Distribution;
import com.zaldarex.server.vie.server.rest.stubs.Engine;
import com.zaldarex.server.vie.server.rest.stubs.ForcedStubStartParameters;
import com.zaldarex.server.vie.server.rest.stubs.Instance;
import com.zaldarex.server.vie.server.rest.stubs.InstanceOrInstances;
import com.zaldarex.server.vie.server.rest.stubs.Instances;
import com.zaldarex.server.vie.server.rest.stubs.Parameter;
import com.zaldarex.server.vie.server.rest.stubs.ResponseTime;
import com.zaldarex.server.vie.server.rest.stubs.StartStub;
import com.zaldarex.server.vie.server.rest.stubs.Stub;
import com.zaldarex.server.vie.server.rest.stubs.Stubs;
import com.zaldarex.server.vie.server.rest.stubs.WorkerThreadCount;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentId;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.StubDisablePerformanceOptimisationStateDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubWorkerThreadCountDetails;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriUtils;

/**
 * Provides REST API for querying and deploying stubs.
 */
@Controller
@Deprecated
public class StubsRestServiceController
{
   private static final Logger logger = Logger.getLogger(StubsRestServiceController.class.getName());

   protected static final Object FOUND = new Object();

   private final DomainService domainService;
   private final DashboardService dashboardService;
   private final AgentService agentService;
   /**
    * Activity log that receives the throttled REST client request messages written by serverLog.
    */
   private final ActivityLogService agentLogService;
   /**
    * Maps a requesting host to the time, in milliseconds, of its most recent start or stop
    * request. It is a ConcurrentHashMap because Spring shares one controller instance across
    * concurrent requests by default. serverLog adds and refreshes entries, and
    * expireRegisteredErrorMap removes them.
    */
   private final Map<String, Long> registeredErrorMap = new ConcurrentHashMap<String, Long>();
   private final PermissionCheckService permissionCheckService;

   @Autowired
   public StubsRestServiceController(final DomainService domainService,
         final DashboardService dashboardService,
         final AgentService agentService,
         final ActivityLogService agentLogService,
         final PermissionCheckService permissionCheckService)
   {
      this.domainService = domainService;
      this.dashboardService = dashboardService;
      this.agentService = agentService;
      this.agentLogService = agentLogService;
      this.permissionCheckService = permissionCheckService;
   }

   /**
    * Lists the stub definitions of a domain. The domain is required. Environment, component,
    * operation, stub name, version, stub id and operation id are optional, and each narrows the
    * result only when present.
    */
   @RequestMapping(value = "/", method = RequestMethod.GET)
   @ResponseBody
   public Stubs queryStubs(@RequestParam final String domain,
         @RequestParam(required = false) final String env,
         @RequestParam(required = false) final String comp,
         @RequestParam(required = false) final String op,
         @RequestParam(required = false) final String stub,
         @RequestParam(required = false) final String version,
         @RequestParam(required = false) final String id,
         @RequestParam(required = false) final String operationId)
   {
      // The domain is resolved first, so an unknown domain fails with a not-found error before the
      // permission check, which needs the domain's numeric id.
      Domain dom = getDomain(domain);
      if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(dom.getId())))
      {
         throw new UnauthorizedException();
      }
      // With no environment given, the query repeats for each environment of the domain and
      // concatenates the results. Each recursive call resolves the domain and checks the
      // permission again. Environments come from a Set, so results follow whatever order that set
      // yields.
      if (env == null)
      {
         List<Stub> allStubs = new LinkedList<Stub>();
         Set<Environment> environments = domainService.getEnvironments(Domain.create(domain));
         for (Environment environment : environments)
         {
            Stubs envStubs = queryStubs(domain, environment.getName(), comp, op, stub, version, id, operationId);
            allStubs.addAll(envStubs.getStubs());
         }
         Stubs stubs = new Stubs();
         stubs.setStubs(allStubs);
         return stubs;
      }

      Dashboard dashboard = getDashboard(domain, env);
      Stubs stubs = new Stubs();
      for (Component component : dashboard.getComponents())
      {
         String componentName = component.getName();
         // The component filter ignores case; for example comp=orders matches a component named
         // Orders.
         if (comp != null && !comp.equalsIgnoreCase(componentName))
         {
            continue;
         }
         // Stub links attached directly to a component are listed only when no operation filter is
         // given, and they carry a null operation name. With op set, only links on matching
         // operations are returned.
         if (op == null)
         {
            List<Stub> stubDefs = findStubDefinitions(component,
                  id,
                  stub,
                  version,
                  domain,
                  env,
                  componentName,
                  null,
                  operationId);
            for (Stub stubDef : stubDefs)
            {
               stubs.addStub(stubDef);
            }
         }
         // Every operation of a component that passed the filter is scanned. A definition linked
         // from both the component and an operation therefore appears once for each, with
         // different operation names.
         for (Operation operation : component.getOperations())
         {
            if (op != null && !op.equalsIgnoreCase(operation.getName()))
            {
               continue;
            }
            String operationName = operation.getName();
            List<Stub> stubDefs = findStubDefinitions(operation,
                  id,
                  stub,
                  version,
                  domain,
                  env,
                  componentName,
                  operationName,
                  operationId);
            for (Stub stubDef : stubDefs)
            {
               stubs.addStub(stubDef);
            }
         }
      }
      return stubs;
   }

   /**
    * Turns the stub links of one component or operation into Stub entries that pass the query
    * filters. Duplicates are removed only within this one stubbable, using StubDefinition
    * equality, so the first link to a definition wins. Each entry carries a relative href of the
    * form domain/env/projectId/uuid/, which matches the path of getStubDefinition.
    */
   private List<Stub> findStubDefinitions(final Stubbable stubbable, final String stubIdFilter,
         final String stubNameFilter, final String versionFilter, final String domain,
         final String env, final String componentName, final String operationName,
         final String operationId)
   {
      Set<StubDefinition> alreadyAdded = new HashSet<StubDefinition>();
      List<Stub> result = new LinkedList<Stub>();
      for (StubLink stubLink : stubbable.getStubLinks())
      {
         // Several links can point at the same definition, which is why alreadyAdded is kept
         // across the loop.
         StubDefinition stubDefinition = stubLink.getStubDefinition();
         boolean includeStubInList = doesStubMatchRequest(stubIdFilter,
               stubNameFilter,
               versionFilter,
               operationId,
               stubDefinition);
         if (includeStubInList && !alreadyAdded.contains(stubDefinition))
         {
            alreadyAdded.add(stubDefinition);
            String href;
            // Each segment is percent-encoded on its own, so a slash or space inside a name cannot
            // break the path. For example, domain "my dom" with env "dev" starts the href as
            // my%20dom/dev/. If encoding fails, the error is logged and the stub is still listed,
            // with a null href.
            try
            {
               StringBuilder builder = new StringBuilder();
               builder.append(UriUtils.encodePathSegment(domain, "utf-8"));
               builder.append("/");
               builder.append(UriUtils.encodePathSegment(env, "utf-8"));
               builder.append("/");
               builder.append(UriUtils.encodePathSegment(stubDefinition.getProject()
                     .getUniqueProjectIdentifier(), "utf-8"));
               builder.append("/");
               builder.append(UriUtils.encodePathSegment(stubDefinition.getUuid(), "utf-8"));
               builder.append("/");
               href = builder.toString();
            } catch (Exception e)
            {
               logger.log(Level.SEVERE, "Could not encode URI for stub definition", e);
               href = null;
            }
            Stub stub = new Stub(stubDefinition.getUuid(), stubDefinition.getName(), componentName,
               operationName, stubDefinition.getVersion(), href);

            result.add(stub);
         }
      }
      return result;
   }

   /**
    * Applies the optional filters in turn and rejects on the first mismatch. A null filter imposes
    * no restriction, so with all four filters null every definition matches. Stub id and operation
    * id are compared case-sensitively; name and version ignore case.
    */
   private boolean doesStubMatchRequest(final String stubIdFilter, final String stubNameFilter,
         final String versionFilter, final String operationIdFilter,
         final StubDefinition stubDefinition)
   {
      // Check if matches any given query parameter
      if (stubIdFilter != null) {
         if (!stubDefinition.getUuid().equals(stubIdFilter)) {
            return false;
         }
      }
      if (stubNameFilter != null)
      {
         if (!stubDefinition.getName().equalsIgnoreCase(stubNameFilter))
         {
            return false;
         }
      }
      if (versionFilter != null)
      {
         if (!versionFilter.equalsIgnoreCase(stubDefinition.getVersion()))
         {
            return false;
         }
      }
      // The operation id filter passes when the id equals any entry in the definition's operation
      // id list, so an empty list never matches.
      if (operationIdFilter != null) {
         List<String> operationIds = stubDefinition.getOperationIds();
         boolean anyOperationsMatched = false;
         for (String string : operationIds) {
            if (operationIdFilter.equals(string)) {
               anyOperationsMatched = true;
               break;
            }
         }
         if (!anyOperationsMatched) {
            return false;
         }
         return true;
      } else {
         return true;
      }
   }

   /**
    * The .+ regex on domainName lets the domain segment include dots, which Spring's suffix
    * pattern matching could otherwise strip from the value.
    */
   @RequestMapping(value = "/{domainName:.+}/{envName}/{projectPublicationId}/{id}/", method = RequestMethod.GET)
   @ResponseBody
   public Stub getStubDefinition(@PathVariable final String domainName,
         @PathVariable final String envName,
         @PathVariable final String projectPublicationId,
         @PathVariable final String id) throws UnsupportedEncodingException
   {
      // Domain and environment segments arrive percent-encoded, in the same form
      // findStubDefinitions produced, so they are decoded before lookup. projectPublicationId and
      // id are used without decoding.
      String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
      String decodedEnvName = UriUtils.decode(envName, "UTF-8");
      Domain dom = getDomain(decodedDomainName);
      if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(dom.getId())))
      {
         throw new ForbiddenException();
      }
      Dashboard dashboard = getDashboard(decodedDomainName, decodedEnvName);
      StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);
      if (stubDefinition == null)
      {
         throw new StubDefinitionNotFoundException();
      }

      // Returns only navigation data: the relative links configuration/ and instances/, which
      // resolve against this resource's trailing-slash URL, plus the definition's operation ids.
      return new Stub("configuration/", "instances/", stubDefinition.getOperationIds());
   }

   /**
    * Returns the published configuration of one definition, read entirely from its stub reference.
    * It covers input tags, behaviours with default parameter values, log level, response time,
    * performance optimisation state and worker thread count.
    */
   @RequestMapping(value = "/{domainName:.+}/{envName}/{projectPublicationId}/{id}/configuration/", method = RequestMethod.GET)
   @ResponseBody
   public Configuration getStubDefinitionConfiguration(@PathVariable final String domainName,
         @PathVariable final String envName,
         @PathVariable final String projectPublicationId,
         @PathVariable final String id) throws UnsupportedEncodingException
   {
      String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
      String decodedEnvName = UriUtils.decode(envName, "UTF-8");
      Domain dom = getDomain(decodedDomainName);
      if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(dom.getId())))
      {
         throw new ForbiddenException();
      }
      Dashboard dashboard = getDashboard(decodedDomainName, decodedEnvName);
      StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);
      if (stubDefinition == null)
      {
         throw new StubDefinitionNotFoundException();
      }

      // Each converter returns an empty collection or null when the stub reference or its property
      // is absent. A definition without a reference therefore yields empty tags and behaviours and
      // null settings.
      Map<String, String> tags = convertTags(stubDefinition.getStubReference());
      List<BehaviourInstance> behaviourConfig = convertBehaviours(stubDefinition.getStubReference());
      com.zaldarex.server.vie.server.rest.stubs.Level logLevel = convertLogLevel(stubDefinition.getStubReference());
      Distribution distribution = extractResponseTimeDistribution(stubDefinition.getStubReference());
      Integer minimum = extractMinimumResponseTime(stubDefinition.getStubReference());
      Integer maximum = extractMaximumResponseTime(stubDefinition.getStubReference());
      ResponseTime responseTime = null;
      // A response time is reported only when both bounds parse as integers. A lone minimum or
      // maximum is dropped, and the distribution inside may still be null.
      if (minimum != null && maximum != null)
      {
         responseTime = new ResponseTime(distribution, minimum, maximum);
      }
      DisablePerformanceOptimisationsState perfOpState = convertPerformanceOptimisationState(stubDefinition.getStubReference());
      WorkerThreadCount workerThreadCount = convertWorkerThreadCount(stubDefinition.getStubReference());
      return new Configuration(tags, behaviourConfig, logLevel, responseTime, perfOpState, workerThreadCount);
   }

   /**
    * Builds a name-to-value map of the reference's input tags and skips null entries. If a tag
    * name repeats, the value of its last occurrence is kept.
    */
   private Map<String, String> convertTags(final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      if (stubReference == null)
      {
         return Collections.emptyMap();
      }
      Map<String, String> tagMap = new HashMap<String, String>();
      for (Tag tag : stubReference.getInputTags())
      {
         if (tag != null)
         {
            tagMap.put(tag.getName(), tag.getValue());
         }
      }
      return tagMap;
   }

   /**
    * Maps each published behaviour to a BehaviourInstance whose parameter values are the
    * parameters' default values taken from the published reference.
    */
   private List<BehaviourInstance> convertBehaviours(
         final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      if (stubReference == null)
      {
         return Collections.emptyList();
      }
      return CollectionUtils.transform(stubReference.getBehaviours(),
            new Function<Behaviour, BehaviourInstance>()
            {
               @Override
               public BehaviourInstance apply(final Behaviour input)
               {
                  // A null behaviour maps to a null result rather than being skipped, while null
                  // parameters inside a behaviour are skipped.
                  if (input == null)
                  {
                     return null;
                  }
                  BehaviourInstance behaviourInstance = new BehaviourInstance();
                  behaviourInstance.name = input.getName();
                  behaviourInstance.parameters = new ArrayList<Parameter>(input.getParameters()
                        .size());
                  for (BehaviourParameter parameterIn : input.getParameters())
                  {
                     if (parameterIn != null)
                     {
                        Parameter parameterOut = new Parameter();
                        parameterOut.name = parameterIn.getName();
                        parameterOut.value = parameterIn.getDefaultValue();
                        behaviourInstance.parameters.add(parameterOut);
                     }
                  }
                  return behaviourInstance;
               }
            });
   }

   /**
    * Reads the stub.log.level property and converts it with Enum.valueOf, which needs the exact
    * constant name. A missing property gives null; an unmatched string is logged as a warning and
    * also gives null.
    */
   private com.zaldarex.server.vie.server.rest.stubs.Level convertLogLevel(
         final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      if (stubReference == null)
      {
         return null;
      }
      String levelString = extractProperty(stubReference, "stub.log.level");
      if (levelString == null)
      {
         return null;
      }
      try
      {
         return com.zaldarex.server.vie.server.rest.stubs.Level.valueOf(levelString);
      } catch (IllegalArgumentException e)
      {
         logger.log(Level.WARNING, "Could not parse log level " + levelString, e);
         return null;
      }
   }

   /**
    * The distribution is stored as an ordinal string and looked up by position in
    * Distribution.values(), so the result depends on that enum's declaration order. For example,
    * "2" selects the third constant. "-1", any value equal to or above the constant count, or
    * non-numeric text logs a warning and returns null.
    */
   private Distribution extractResponseTimeDistribution(
         final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      String distributionOrdinalString = extractProperty(stubReference,
            "stub.responseDistribution");
      if (distributionOrdinalString == null)
      {
         return null;
      }
      Integer distributionOrdinal;
      try
      {
         distributionOrdinal = Integer.valueOf(distributionOrdinalString);
      } catch (NumberFormatException e)
      {
         logger.log(Level.WARNING, "Could not parse response time distribution ordinal " +
               distributionOrdinalString, e);
         return null;
      }
      if (distributionOrdinal < 0 || distributionOrdinal >= Distribution.values().length)
      {
         logger.log(Level.WARNING, "Response time distribution ordinal " +
               distributionOrdinalString + " is out of range");
         return null;
      }
      return Distribution.values()[distributionOrdinal];
   }

   /**
    * Parses the stub.minResponseTime property as an Integer. A missing property returns null, and
    * text that is not a valid int is logged and returns null.
    */
   private Integer extractMinimumResponseTime(
            final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      String timeString = extractProperty(stubReference, "stub.minResponseTime");
      if (timeString == null)
      {
         return null;
      }
      try
      {
         return Integer.valueOf(timeString);
      } catch (NumberFormatException e)
      {
         logger.log(Level.WARNING, "Could not parse minimum response time value " +
               timeString, e);
         return null;
      }
   }

   /**
    * Parses stub.maxResponseTime the same way as the minimum; the caller builds a ResponseTime
    * only when both results are non-null.
    */
   private Integer extractMaximumResponseTime(
      final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      String timeString = extractProperty(stubReference, "stub.maxResponseTime");
      if (timeString == null)
      {
         return null;
      }
      try
      {
         return Integer.valueOf(timeString);
      } catch (NumberFormatException e)
      {
         logger.log(Level.WARNING, "Could not parse maximum response time value " +
               timeString, e);
         return null;
      }
   }

   private DisablePerformanceOptimisationsState convertPerformanceOptimisationState(
         final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      String perfOpStateString = extractProperty(stubReference, "stub.disablePerformanceOptimisationsState");
      if (perfOpStateString == null)
      {
         return null;
      }
      // Boolean.valueOf yields true only for "true" in any letter case. Any other value that is
      // present, such as "yes" or "1", gives false rather than null.
      boolean disabled = Boolean.valueOf(perfOpStateString);
      return new DisablePerformanceOptimisationsState(disabled);
   }

   private WorkerThreadCount convertWorkerThreadCount(
         final com.zaldarex.vie.comms.deployment1.Stub stubReference)
   {
      String workerThreadCountString = extractProperty(stubReference, "stub.workerThreadCount");
      if (workerThreadCountString == null)
      {
         return null;
      }
      // The count text is passed through unparsed, so a non-numeric value is not rejected here.
      return new WorkerThreadCount(workerThreadCountString);
   }

   /**
    * Scans the reference's properties in order and returns the value of the first one whose name
    * matches exactly, with case counting. Null entries are skipped, and no match returns null.
    * Every property reader above goes through here, so this method also handles a null reference
    * for all of them.
    */
   private String extractProperty(final com.zaldarex.vie.comms.deployment1.Stub stubReference, final String propertyName) {
      if (stubReference == null || propertyName == null)
      {
         return null;
      }
      for (Property property : stubReference.getProperties())
      {
         if (property != null && propertyName.equals(property.getName()))
         {
            return property.getValue();
         }
      }
      return null;
   }

   @RequestMapping(value = "/{domainName:.+}/{envName}/{projectPublicationId}/{id}/instances/", method = RequestMethod.GET)
   @ResponseBody
   public Instances getStubInstances(@PathVariable final String domainName,
            @PathVariable final String envName,
            @PathVariable final String projectPublicationId,
            @PathVariable final String id) throws UnsupportedEncodingException
   {
      logger.finest("Get Stub Instances");
      String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
      String decodedEnvName = UriUtils.decode(envName, "UTF-8");
      Domain dom = getDomain(decodedDomainName);
      if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(dom.getId())))
      {
         throw new ForbiddenException();
      }
      Dashboard dashboard = getDashboard(decodedDomainName, decodedEnvName);
      StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);
      if (stubDefinition == null)
      {
         throw new StubDefinitionNotFoundException();
      }

      // Each instance's href is its bare UUID, relative to this instances/ URL, which matches the
      // getStubInstance path. String.valueOf turns a null status into the text NULL before
      // upper-casing.
      Instances instances = new Instances();
      for (StubInstance instance : stubDefinition.getInstances())
      {
         Instance i = new Instance(instance.getStubInstanceUUID(),
                  String.valueOf(instance.getStatus()).toUpperCase(),
               instance.getStubInstanceUUID(), instance.getAgentId());
         if (i != null)
         {
            instances.addInstance(i);
         }
      }

      return instances;
   }

   @RequestMapping(value = "/{domainName:.+}/{envName}/{projectPublicationId}/{id}/instances/{iid}", method = RequestMethod.GET)
   @ResponseBody
   public Instance getStubInstance(@PathVariable final String domainName,
            @PathVariable final String envName,
            @PathVariable final String projectPublicationId,
            @PathVariable final String id,
            @PathVariable final String iid) throws UnsupportedEncodingException
   {
      logger.finest("Get Stub Instance");
      String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
      String decodedEnvName = UriUtils.decode(envName, "UTF-8");
      Domain dom = getDomain(decodedDomainName);
      if (!permissionCheckService.checkPermission(Permission.API_QUERY_STUBS, new DomainId(dom.getId())))
      {
         throw new ForbiddenException();
      }
      Dashboard dashboard = getDashboard(decodedDomainName, decodedEnvName);
      // The instance is found by UUID across the whole dashboard, and the empty prefix leaves its
      // href as the bare UUID.
      return lookupStubInstance(dashboard, iid, "");
   }

   /**
    * Searches the dashboard with a LocateStubInstanceVisitor and throws
    * StubInstanceNotFoundException when nothing matches. The href is hrefPrefix followed by the
    * UUID; for example, prefix instances/ with UUID abc gives instances/abc.
    */
   private Instance lookupStubInstance(final Dashboard dashboard, final String instanceUuid,
         final String hrefPrefix)
   {
      StubInstance stubInstance = new LocateStubInstanceVisitor(instanceUuid).doSwitch(dashboard);
      if (stubInstance == null) {
         throw new StubInstanceNotFoundException();
      }
      String stubInstanceHref = hrefPrefix + stubInstance.getStubInstanceUUID();
      Instance instance = new Instance(stubInstance.getStubInstanceUUID(),
            String.valueOf(stubInstance.getStatus()).toUpperCase(), stubInstanceHref,
         stubInstance.getAgentId());
      return instance;
   }

   /**
    * Starts a stub definition on agents chosen from the request body. The steps run in this order:
    * log the request, check API_START_STUB, find the definition, build its wire form, convert any
    * configuration overrides, build agent and engine criteria, run agent selection, then either
    * start instances or report problems.
    */
   @RequestMapping(value = "/{domainName:.+}/{envName}/{projectPublicationId}/{id}/", method = RequestMethod.POST)
   @ResponseBody
   public InstanceOrInstances startStub(@PathVariable final String domainName,
            @PathVariable final String envName,
            @PathVariable final String projectPublicationId,
            @PathVariable final String id,
            @RequestBody final StartStub startStub, final HttpServletRequest request)
         throws UnsupportedEncodingException
   {
      logger.finest("Starting Stub");
      // The host is logged before the permission and lookup checks, so refused requests are
      // recorded too, subject to the 12-second per-host throttle.
      String host = getRequestHost(request);
      serverLog(host, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO,
            "Start stub request received from " + host);
      String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
      String decodedEnvName = UriUtils.decode(envName, "UTF-8");
      Domain dom = getDomain(decodedDomainName);
      if (!permissionCheckService.checkPermission(Permission.API_START_STUB, new DomainId(dom.getId())))
      {
         throw new ForbiddenException();
      }
      Dashboard dashboard = getDashboard(decodedDomainName, decodedEnvName);
      StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);
      if (stubDefinition == null)
      {
         throw new StubDefinitionNotFoundException();
      }
      // Domain and environment are fetched again to build the ids used for agent selection.
      // getDashboard above has already thrown if either was missing.
      Domain domain = domainService.getDomain(decodedDomainName);
      Environment environment = domainService.getEnvironment(domain, decodedEnvName);
      try
      {
         WireStubFactory wireStubFactory = new WireStubFactory();
         // Only one stub reference is passed in, so the first wire definition is taken as its
         // result. Its events go into the configuration details below.
         List<WireStubDefinition> wireStubDefinitions = wireStubFactory.create(
               Collections.singletonList(stubDefinition.getStubReference()),
            stubDefinition.getVersion(), stubDefinition.getProject().getUniqueProjectIdentifier());
         WireStubDefinition wireStubDefinition = wireStubDefinitions.get(0);

         String agentHost = null;
         List<StubInputTagDetails> wireInputTags = null;
         List<Triple<String,BehaviourParameterDetails,String>> behaviourParameters = null;
         ResponseTimeDetails responseTime = null;
         LogLevel logLevel = null;
         StubDisablePerformanceOptimisationStateDetails performanceOptimisationState = null;
         StubWorkerThreadCountDetails workerThreadCount = null;

         // Without a configuration in the body, every override value stays null, and input tags
         // become an empty set further down.
         if (startStub != null && startStub.getConfiguration() != null)
         {
            wireInputTags = extractTags(startStub.getConfiguration());
            behaviourParameters = extractBehaviourParameters(startStub.getConfiguration());
            responseTime = extractResponseTime(startStub.getConfiguration());
            logLevel = convertLogLevel(startStub.getConfiguration());
            performanceOptimisationState = convertDisablePerformanceOptimisations(startStub.getConfiguration());
            workerThreadCount = convertWorkerThreadCount(startStub.getConfiguration());
         }

         // The defaults ask for one agent. explicitAgentCount records whether the client sent a
         // count; that later decides whether the reply is a list of instances or a single
         // instance, even when the count sent is 1.
         boolean explicitAgentCount = false;
         int agentCount = 1;
         Set<String> agentTags = new HashSet<String>();
         Engine engineRequested = null;
         ForcedStubStartParameters forceStartParameters = null;
         if (startStub != null) {
            Agent agent = startStub.getAgent();
            if (agent != null) {
               agentHost = agent.getHost();
               if (agent.getCount() != null) {
                  agentCount = agent.getCount();
                  explicitAgentCount = true;
               }
               if (agent.getAttributes() != null)
               {
                  // Only each attribute's value is collected, written into agentTags, which is
                  // passed as transform's output collection.
                  CollectionUtils.transform(agent.getAttributes(),
                     new Function<AgentAttribute, String>()
                     {
                        @Override
                        public String apply(final AgentAttribute input)
                        {
                           return input.value;
                        }
                     }, agentTags);
               }
            }
            engineRequested = startStub.getEngine();
            forceStartParameters = startStub.getForcedStartupParameters();
         }

         // Tags go into a set, so tag details that are equal under StubInputTagDetails equality
         // collapse into one.
         Set<StubInputTagDetails> stubInputTagDetails;
         if (wireInputTags == null)
         {
            stubInputTagDetails = new HashSet<StubInputTagDetails>();
         }
         else
         {
            stubInputTagDetails = new HashSet<StubInputTagDetails>(wireInputTags);
         }

         EnvironmentId environmentId = new EnvironmentId(domain.getId(), environment.getName());
         // A new agent selector is created for this environment on each request.
         AgentSelector agentSelector = agentService.createAgentSelector(environmentId);

         // Default engine criteria is standard engine
         EngineCriteria engineCriteria = EngineCriteria.standardEngine();
         final AgentGroupCriteria agentGroupCriteria;

         // Attributes take precedence over a host, and a host over a plain count. For example,
         // count 3 with attributes {linux, x64} asks for 3 agents having those attributes. A host
         // with no attributes asks for that one host and ignores the count. With neither,
         // agentCount agents are requested with no attribute constraint.
         if (!agentTags.isEmpty())
         {
            agentGroupCriteria = new AgentGroupCriteria(agentCount, agentTags);
         }
         else if (agentHost != null)
         {
            AgentIdAndHost agentIdAndHost = new AgentIdAndHost((AgentId)null, agentHost);
            Set<AgentIdAndHost> agentIdAndHosts = Collections.singleton(agentIdAndHost);
            agentGroupCriteria = new AgentGroupCriteria(agentIdAndHosts);
         }
         else
         {
            agentGroupCriteria = new AgentGroupCriteria(agentCount, Collections.<String>emptySet());
         }

         // A dedicated engine takes its JVM options from the request. A standard engine keeps
         // EngineCriteria.standardEngine(), and any JVM options sent with it cause
         // JvmOptionsWithStandardEngineUnsupportedException with a localized message.
         if (engineRequested != null)
         {
            if (engineRequested.isDedicated())
            {
               engineCriteria = EngineCriteria.createDedicatedEngineFromJvmOptions(engineRequested.getJvmOptions());
            } else
            {
               if (!engineRequested.getJvmOptions().isEmpty())
               {
                  throw new JvmOptionsWithStandardEngineUnsupportedException(VieNLSResources
                        .getInstance()
                        .get("StubsRestServiceController_jvmOptionsForStandardEngineUnsupported"));
               }
            }
         }

         // The definition id combines the environment with the project identifier and definition
         // UUID. It is bundled with all overrides and the wire events into one deployment
         // descriptor group for the selector.
         StubDefinitionId stubDefinitionId = new StubDefinitionId(environmentId,
            stubDefinition.getProject().getUniqueProjectIdentifier(), stubDefinition.getUuid());
         StubConfigurationDetails stubConfigurationDetails = new StubConfigurationDetails(
               stubDefinitionId, stubInputTagDetails, behaviourParameters, logLevel,
            performanceOptimisationState, workerThreadCount, responseTime,
            wireStubDefinition.getEvents(),
            VieNLSResources.getInstance().get("StubsRestServiceController_startedRemotely"));

         StubDeploymentDescriptorGroup stubDeploymentDescriptorGroup = new StubDeploymentDescriptorGroup(
            agentGroupCriteria, engineCriteria, stubConfigurationDetails);
         agentSelector.add(stubDeploymentDescriptorGroup);
         // Selection runs on the single group added above. The resulting pattern reports either
         // success or a summary of problems together with the number of stub instances assigned.
         DeploymentPattern deploymentPattern = agentSelector.performSelection();

         if (deploymentPattern.isSuccess())
         {
            return startStubsFromDeploymentPattern(decodedDomainName,
               decodedEnvName,
               explicitAgentCount,
               deploymentPattern);
         }
         else
         {
            // There were problems with agent selection
            List<AgentSelectionProblem> problems = deploymentPattern.agentSelectionSummary.problems;
            // Force parameters are considered only when at least one instance was assigned. They
            // drop the problem types the client chose to ignore, and if none remain, the partial
            // pattern is started. With zero assignments the request always ends in an exception.
            boolean noStubsAssigned = (deploymentPattern.agentSelectionSummary.assignedStubInstances == 0);
            if (forceStartParameters != null && !noStubsAssigned)
            {
               FilterProblemsByForceOverrides.filterIgnoredProblemIdentifiers(forceStartParameters, problems);
               // The emptiness check right after filtering decides between starting anyway and
               // falling through to build the error.
               if (problems.isEmpty())
               {
                  return startStubsFromDeploymentPattern(decodedDomainName,
                     decodedEnvName,
                     explicitAgentCount,
                     deploymentPattern);
               }
            }
            // The message starts with a header naming the stub, one for no agents at all and
            // another for only some agents. Then, for each problem, it adds a separator and a text
            // chosen by problem type and by how agents were requested.
            StringBuilder errorMessageBuilder = new StringBuilder();
            if (noStubsAssigned)
            {
               errorMessageBuilder.append(VieNLSResources.getInstance().get(
                  "StubsRestServiceController_couldNotStartStubOnAnyAgent",
                  stubDefinition.getName()));
            } else
            {
               errorMessageBuilder.append(VieNLSResources.getInstance().get(
                  "StubsRestServiceController_couldNotStartStubOnSomeAgents",
                  stubDefinition.getName()));
            }
            for (AgentSelectionProblem problem : problems)
            {
               errorMessageBuilder.append(VieNLSResources.getInstance().get(
                  "StubsRestServiceController_startStubProblemsMessageSeparator"));
               switch(problem.type)
               {
                  case AGENT_CRITERIA_NOT_SATISFIED:
                  {
                     // For unmet agent criteria, the text follows the same precedence used to
                     // build the criteria: attributes joined with a localized comma, else the
                     // named host, else a count-based message that differs for one agent and for
                     // several.
                     if (!agentTags.isEmpty())
                     {
                        errorMessageBuilder.append(VieNLSResources.getInstance().get(
                              "StubsRestServiceController_notEnoughAgentsWithAttributes",
                           problem.type.getProblemIdentifierString(),
                           StringUtils.join(agentTags,
                           VieNLSResources.getInstance().get("StubsRestServiceController_comma"))));
                     }
                     else
                     {
                        if (agentHost != null)
                        {
                           errorMessageBuilder.append(VieNLSResources.getInstance().get(
                              "StubsRestServiceController_specificAgentNotAvailable",
                              problem.type.getProblemIdentifierString(), agentHost));
                        }
                        else
                        {
                           if (agentCount > 1)
                           {
                              errorMessageBuilder
                                    .append(VieNLSResources
                                          .getInstance()
                                          .get(
                                             "StubsRestServiceController_notEnoughAgentsAvailable",
                                             problem.type.getProblemIdentifierString()));
                           }
                           else
                           {
                              errorMessageBuilder.append(VieNLSResources.getInstance().get(
                                 "StubsRestServiceController_noAgentsAvailable",
                                 problem.type.getProblemIdentifierString()));
                           }
                        }
                     }
                     break;
                  }
                  case REUSED_AGENT_FOR_SAME_STUB:
                  {
                     errorMessageBuilder.append(VieNLSResources.getInstance().get(
                        "StubsRestServiceController_agentAlreadyRunningStub",
                        problem.type.getProblemIdentifierString()));
                     break;
                  }
                  case ENGINE_CRITERIA_NOT_SATISFIED:
                  {
                     errorMessageBuilder.append(VieNLSResources.getInstance().get(
                        "StubsRestServiceController_noEnginesSupportDedicatedDeployments",
                        problem.type.getProblemIdentifierString()));
                     break;
                  }
                  // A problem type without a message here aborts with UnexpectedFailureException
                  // carrying the type name, and the message built so far is discarded.
                  default:
                  {
                     throw new UnexpectedFailureException(problem.type.name());
                  }
               }
            }
            // Reached once every listed problem has added its text; the combined text becomes the
            // NoAgentAvailableException message.
            throw new NoAgentAvailableException(errorMessageBuilder.toString());
         }
      } catch (ServerSideException e) {
         // A ServerSideException raised anywhere in the try block is rethrown as
         // UnexpectedFailureException carrying the original message.
         throw new UnexpectedFailureException(e.getMessage());
      }
   }

   /**
    * Sends the start commands for the pattern, then reads the dashboard again after starting and
    * looks up each returned instance by UUID in that fresh copy.
    */
   private InstanceOrInstances startStubsFromDeploymentPattern(final String decodedDomainName,
         final String decodedEnvName, final boolean explicitAgentCount,
         final DeploymentPattern deploymentPattern) throws ServerSideExceptions
   {
      Collection<AgentCommandService.StartStubResponse> startStubResponses =
               agentService.startStubs(deploymentPattern, null);
      Dashboard refreshedDashboard = getDashboard(decodedDomainName, decodedEnvName);
      // With an explicit count, every started instance is returned in Instances. Otherwise only
      // the first response is used and returned as a single Instance, which needs at least one
      // response. Hrefs are prefixed with instances/ because the POST went to the definition URL.
      if (explicitAgentCount)
      {
         Instances instances = new Instances();
         for (AgentCommandService.StartStubResponse startStubResponse : startStubResponses)
         {
            Instance instance = lookupStubInstance(refreshedDashboard,
                  startStubResponse.stubInstanceId.uuid, "instances/");
            instances.addInstance(instance);
         }
         return instances;
      } else
      {
         AgentCommandService.StartStubResponse startStubResponse = startStubResponses.iterator()
               .next();
         return lookupStubInstance(refreshedDashboard,
               startStubResponse.stubInstanceId.uuid, "instances/");
      }
   }

   /**
    * Converts REST tags into StubInputTagDetails in the same order, leaving the third constructor
    * argument null. No configuration or no tags gives an empty list.
    */
   private List<StubInputTagDetails> extractTags(final Configuration configuration)
   {
      if (configuration == null || configuration.getTags() == null)
      {
         return Collections.emptyList();
      }
      List<com.zaldarex.server.container.server.rest.Tag> tags = configuration.getTags();
      @SuppressWarnings("unchecked")
      List<StubInputTagDetails> result = (List<StubInputTagDetails>)CollectionUtils.transform(tags,
         new Function<com.zaldarex.server.container.server.rest.Tag, StubInputTagDetails>()
         {
            @Override
            public StubInputTagDetails apply(final com.zaldarex.server.container.server.rest.Tag tag)
            {
               return new StubInputTagDetails(tag.name, tag.value, null);
            }
         }, new ArrayList<StubInputTagDetails>(tags.size()));
      return result;
   }

   /**
    * Flattens every behaviour's parameters into triples of behaviour name, parameter details and
    * value. For example, behaviour B with p1=x and p2=y gives (B,p1,x) then (B,p2,y). A behaviour
    * with no parameters contributes nothing.
    */
   private List<Triple<String, BehaviourParameterDetails, String>> extractBehaviourParameters(
      final Configuration configuration)
   {
      if (configuration == null || configuration.getBehaviourConfig() == null)
      {
         return Collections.emptyList();
      }
      LinkedList<Triple<String, BehaviourParameterDetails, String>> out = new LinkedList<Triple<String, BehaviourParameterDetails, String>>();
      for (BehaviourInstance behaviour : configuration.getBehaviourConfig())
      {
         for (Parameter parameter : behaviour.parameters)
         {
            out.add(new Triple<String, BehaviourParameterDetails, String>(behaviour.name,
                  new BehaviourParameterDetails(parameter.name, "", null), parameter.value));
         }
      }
      return out;
   }

   /**
    * Builds response-time override details only when the client supplied a response time. The
    * bounds pass through unchanged, and a missing distribution becomes null.
    */
   private ResponseTimeDetails extractResponseTime(final Configuration configuration)
   {
      if (configuration == null || configuration.getResponseTime() == null)
      {
         return null;
      }
      ResponseTime responseTime = configuration.getResponseTime();
      ResponseDistribution distribution = convertResponseTimeDistribution(responseTime.getDistribution());
      return new ResponseTimeDetails(distribution, responseTime.getMinimum(), responseTime.getMaximum());
   }

   /**
    * Maps each REST distribution constant to the shared constant of the same name. The default
    * branch runs only for a constant not listed here; it logs a warning and returns null.
    * convertResponseDistribution below maps the other way.
    */
   private ResponseDistribution convertResponseTimeDistribution(final Distribution distribution)
   {
      if (distribution == null)
      {
         return null;
      }
      switch (distribution)
      {
         case AS_PUBLISHED:
         {
            return ResponseDistribution.AS_PUBLISHED;
         }
         case NO_DELAY:
         {
            return ResponseDistribution.NO_DELAY;
         }
         case FIXED:
         {
            return ResponseDistribution.FIXED;
         }
         case GAUSSIAN:
         {
            return ResponseDistribution.GAUSSIAN;
         }
         case UNIFORM:
         {
            return ResponseDistribution.UNIFORM;
         }
         default:
         {
            logger.warning("Using default case for converting REST response distribution type " + distribution);
            return null;
         }
      }
   }

   /**
    * Maps the REST log level to the shared LogLevel. DEFAULT maps to null, the same result as
    * sending no level. convertLogLevel(LogLevel) below maps null back to DEFAULT.
    */
   private LogLevel convertLogLevel(final Configuration configuration)
   {
      if (configuration == null || configuration.getLogLevel() == null)
      {
         return null;
      }

      switch (configuration.getLogLevel())
      {
         case DEBUG:
         {
            return LogLevel.DEBUG;
         }
         case DEFAULT:
         {
            return null;
         }
         case NONE:
         {
            return LogLevel.NONE;
         }
         case NORMAL:
         {
            return LogLevel.NORMAL;
         }
         default:
         {
            logger.warning("Using default case for converting REST log level "
               + configuration.getLogLevel());
            return null;
         }
      }
   }

   /**
    * Passes the client's disable flag through, or returns null when the configuration has no
    * performance optimisation state.
    */
   private StubDisablePerformanceOptimisationStateDetails convertDisablePerformanceOptimisations(final Configuration configuration)
   {
      if (configuration == null || configuration.getPerformanceOptimisationState() == null)
      {
         return null;
      }
      return new StubDisablePerformanceOptimisationStateDetails(configuration.getPerformanceOptimisationState().isOptimisationDisabled());
   }

   /**
    * Wraps the client's worker thread count, or returns null when none was given.
    */
   private StubWorkerThreadCountDetails convertWorkerThreadCount(final Configuration configuration)
   {
      if (configuration == null || configuration.getWorkerThreadCount() == null)
      {
         return null;
      }
      return new StubWorkerThreadCountDetails(configuration.getWorkerThreadCount().getCount());
   }

   /**
    * Stops one instance and answers 202 Accepted with no body once the stop has been passed to the
    * agent service. The stop is addressed by environment and by the instance id iid exactly as it
    * appears in the path.
    */
   @RequestMapping(value = "/{domainName:.+}/{envName}/{projectPublicationId}/{id}/instances/{iid}", method = RequestMethod.DELETE)
   @ResponseBody
   @ResponseStatus(HttpStatus.ACCEPTED)
   public void stopStub(@PathVariable final String domainName,
         @PathVariable final String envName,
         @PathVariable final String projectPublicationId,
         @PathVariable final String id,
         @PathVariable final String iid, final HttpServletRequest request)
         throws UnsupportedEncodingException
   {
      logger.finest("Stopping Stub");
      String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
      String decodedEnvName = UriUtils.decode(envName, "UTF-8");
      String host = getRequestHost(request);
      // Logged before the permission check, as in startStub, so refused stop requests are recorded
      // too.
      serverLog(host, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO, "Stop stub request from " + host);
      Domain domain = getDomain(decodedDomainName);
      if (!permissionCheckService.checkPermission(Permission.API_STOP_STUB, new DomainId(domain.getId())))
      {
         throw new ForbiddenException();
      }
      Environment env = domainService.getEnvironment(domain, decodedEnvName);
      // Checked here because stopStub does not go through getDashboard, which would otherwise make
      // this check.
      if (env == null) {
         throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + decodedEnvName);
      }
      agentService.stopStub(new EnvironmentId(new DomainId(domain.getId().longValue()), decodedEnvName), new StubInstanceId(iid));
   }

   /**
    * Shared lookup used by most handlers. It resolves the domain through getDomain and then the
    * environment, turning either miss into DomainOrEnvironmentNotFoundRestException before asking
    * DashboardService for the dashboard.
    */
   private Dashboard getDashboard(final String domainName, final String envName)
         throws DomainOrEnvironmentNotFoundRestException
   {
      Domain domain = getDomain(domainName);

      Environment environment = domainService.getEnvironment(domain, envName);
      if (environment == null) {
         throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + envName);
      }
      return dashboardService.getDashboard(domain, environment);
   }

   /**
    * Throws the not-found exception instead of returning null, so callers can use the result
    * directly.
    */
   private Domain getDomain(final String domainName)
   {
      Domain domain = domainService.getDomain(domainName);
      if (domain == null) {
         throw new DomainOrEnvironmentNotFoundRestException("Domain not found: " + domainName);
      }
      return domain;
   }

   /**
    * Finds a definition by project identifier and definition UUID, both compared ignoring case; a
    * null argument matches nothing. The break leaves only the inner loop, so if several projects
    * share the identifier, a match in a later project replaces an earlier one.
    */
   private StubDefinition locateStubDefinition(final Dashboard dashboard, final String projectPublicationId, final String id)
   {
      StubDefinition foundStubDefinition = null;
      for (Project project : dashboard.getProjects())
      {
         if (projectPublicationId != null && projectPublicationId.equalsIgnoreCase(project.getUniqueProjectIdentifier()))
         {
            for (StubDefinition stubDefinition : project.getStubDefinitions())
            {
               if (id != null && id.equalsIgnoreCase(stubDefinition.getUuid()))
               {
                  foundStubDefinition = stubDefinition;
                  break;
               }
            }
         }
      }

      return foundStubDefinition;
   }

   /**
    * Protected, so a subclass can override how the host is found. The servlet's remote host may be
    * a name or an address.
    */
   protected String getRequestHost(final HttpServletRequest request)
   {
      return request.getRemoteHost();
   }

   /**
    * Writes a REST client message to the activity log unless the host already has an entry, then
    * sets the host's time to now. Because every call refreshes that time, a host is logged again
    * only after more than 12 seconds pass between calls. Example: calls at 0s, 10s, 20s and 35s
    * log only at 0s and 35s. At 20s the 10s entry lasts until 22s; at 35s the 20s entry expired at
    * 32s.
    */
   protected void serverLog(final String host, final com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, final String message)
   {
      // Only log a message if we haven't already for the host in
      // the last 12 seconds
      expireRegisteredErrorMap();
      Long lastRecordTime = registeredErrorMap.get(host);
      long timestamp = System.currentTimeMillis();
      if (lastRecordTime == null)
      {
         // The same timestamp fills both time arguments, and the source label is REST_CLIENT.
         agentLogService.log(timestamp, timestamp, level.name(), "REST_CLIENT", host, "", message, null);
      }
      registeredErrorMap.put(host, timestamp);
   }

   private void expireRegisteredErrorMap()
   {
      long currentTime = System.currentTimeMillis();
      // Hosts are collected first and removed afterwards, so the map is not changed inside the
      // loop over its entries. Entries expire only when serverLog runs.
      List<String> toRemove = new LinkedList<String>();
      for (Map.Entry<String, Long> entry : registeredErrorMap.entrySet())
      {
         String host = entry.getKey();
         Long recordedTime = entry.getValue();
         // An entry expires only when more than 12 000 ms have passed; an entry exactly 12 000 ms
         // old is kept.
         long expireTime = recordedTime + TimeUnit.SECONDS.toMillis(12);
         if (expireTime < currentTime)
         {
            toRemove.add(host);
         }
      }
      for (String key : toRemove)
      {
         registeredErrorMap.remove(key);
      }
   }

   /**
    * Public mapping from shared response distributions to REST constants, the inverse of
    * convertResponseTimeDistribution. Null or an unlisted constant gives null.
    */
   public static Distribution convertResponseDistribution(final ResponseDistribution type)
   {
      if (type == null)
      {
         return null;
      }
      switch (type)
      {
         case AS_PUBLISHED:
         {
            return Distribution.AS_PUBLISHED;
         }
         case NO_DELAY:
         {
            return Distribution.NO_DELAY;
         }
         case FIXED:
         {
            return Distribution.FIXED;
         }
         case GAUSSIAN:
         {
            return Distribution.GAUSSIAN;
         }
         case UNIFORM:
         {
            return Distribution.UNIFORM;
         }
         default:
         {
            return null;
         }
      }
   }

   /**
    * Converts shared response time details to the REST form, narrowing min and max with int casts
    * and mapping the type through convertResponseDistribution.
    */
   public static ResponseTime convertResponseTime(final ResponseTimeDetails responseTime)
   {
      if (responseTime == null)
      {
         return null;
      }
      return new ResponseTime(convertResponseDistribution(responseTime.type),
         (int)responseTime.min, (int)responseTime.max);
   }

   /**
    * Unlike the private converter for the other direction, this maps null and unlisted levels to
    * DEFAULT. A missing level therefore goes from DEFAULT to null and back to DEFAULT.
    */
   public static com.zaldarex.server.vie.server.rest.stubs.Level convertLogLevel(final LogLevel logLevel)
   {
      if (logLevel == null)
      {
         return com.zaldarex.server.vie.server.rest.stubs.Level.DEFAULT;
      }
      switch (logLevel)
      {
         case DEBUG:
         {
            return com.zaldarex.server.vie.server.rest.stubs.Level.DEBUG;
         }
         case NONE:
         {
            return com.zaldarex.server.vie.server.rest.stubs.Level.NONE;
         }
         case NORMAL:
         {
            return com.zaldarex.server.vie.server.rest.stubs.Level.NORMAL;
         }
         default:
         {
            return com.zaldarex.server.vie.server.rest.stubs.Level.DEFAULT;
         }
      }
   }

   /**
    * Copies the disable flag into the REST state object; null in gives null out.
    */
   public static DisablePerformanceOptimisationsState convertStubPerformanceOptimisationState(
         final StubDisablePerformanceOptimisationStateDetails stateToConvert)
   {
      if (stateToConvert == null)
      {
         return null;
      }
      return new DisablePerformanceOptimisationsState(stateToConvert.isOptimisationDisabled());
   }

   /**
    * Wraps the shared worker thread count in the REST type; null in gives null out.
    */
   public static WorkerThreadCount convertStubWorkerThreadCount(
         final StubWorkerThreadCountDetails countToConvert)
   {
      if (countToConvert == null)
      {
         return null;
      }
      return new WorkerThreadCount(countToConvert.getWorkerThreadCount());
   }

}
