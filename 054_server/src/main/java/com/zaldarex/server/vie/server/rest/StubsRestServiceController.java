/*
 * Exposes stub definitions and their running instances over HTTP. Clients can list, inspect, start
 * and stop them for a domain and environment. Each request first resolves the domain and
 * environment to a dashboard through getDashboard, then walks that dashboard's components,
 * operations and projects to find stub definitions or instances. Results are turned into REST
 * transfer objects such as Stub, Configuration and Instance. Start and stop requests are handed to
 * the agent service. The configuration converters carry tags, behaviour parameters, response times
 * and log levels between their REST and internal forms in both directions. Start and stop requests
 * also write an activity log entry per remote host, throttled through a shared map of last-seen
 * request times.
 */
package com.zaldarex.server.vie.server.rest;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.rest.DomainOrEnvironmentNotFoundRestException;
import com.zaldarex.server.container.server.rest.UnexpectedFailureException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.agent.AgentService;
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
import com.zaldarex.server.vie.server.rest.stubs.Agent;
import com.zaldarex.server.vie.server.rest.stubs.AgentAttribute;
import com.zaldarex.server.vie.server.rest.stubs.BehaviourInstance;
import com.zaldarex.server.vie.server.rest.stubs.Configuration;
import com.zaldarex.server.vie.server.rest.stubs.Distribution;
import com.zaldarex.server.vie.server.rest.stubs.Instance;
import com.zaldarex.server.vie.server.rest.stubs.Instances;
import com.zaldarex.server.vie.server.rest.stubs.Parameter;
import com.zaldarex.server.vie.server.rest.stubs.ResponseTime;
import com.zaldarex.server.vie.server.rest.stubs.StartStub;
import com.zaldarex.server.vie.server.rest.stubs.Stub;
import com.zaldarex.server.vie.server.rest.stubs.Stubs;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.Tag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

import javax.servlet.http.HttpServletRequest;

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

@Controller
public class StubsRestServiceController {

    private static final Logger logger = Logger.getLogger(StubsRestServiceController.class.getName());

    /**
     * A shared marker object that no method in this class reads.
     */
    protected static final Object FOUND = new Object();

    /**
     * Group label passed to the agent service for every instance started through this controller,
     * whether it is started by host or by agent tags.
     */
    private static final String STUB_GROUP_LABEL = "(Started remotely)";

    /**
     * The domain service resolves domain and environment names, the dashboard service supplies the
     * model tree that every lookup walks, the agent service starts and stops instances, and the
     * activity log service records remote requests.
     */
    private final DomainService domainService;
    private final DashboardService dashboardService;
    private final AgentService agentService;
    private final ActivityLogService agentLogService;
    /**
     * Maps a remote host name to the time in milliseconds of its most recent start or stop
     * request. serverLog uses it to log only the first request in a burst. It is a
     * ConcurrentHashMap because one controller instance serves concurrent requests.
     */
    private final Map<String, Long> registeredErrorMap = new ConcurrentHashMap<String, Long>();

    public StubsRestServiceController(DomainService domainService, DashboardService dashboardService, AgentService agentService,
            ActivityLogService agentLogService) {
        this.domainService = domainService;
        this.dashboardService = dashboardService;
        this.agentService = agentService;
        this.agentLogService = agentLogService;
    }

    /**
     * Lists stub definitions under a domain. Every filter is optional except domain, and a filter
     * that is null does not restrict the results. Component and operation names are compared
     * case-insensitively.
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseBody
    public Stubs queryStubs(@RequestParam String domain, @RequestParam(required = false) String env, @RequestParam(
            required = false) String comp, @RequestParam(required = false) String op,
            @RequestParam(required = false) String stub, @RequestParam(required = false) String version, @RequestParam(
                    required = false) String id, @RequestParam(required = false) String operationId) {

        // if no environment filter provided, search across all environments
        if (env == null) {
            // return stubs matching component / operation / stub / etc across
            // all environments
            List<Stub> allStubs = new LinkedList<Stub>();
            // With no env, the method calls itself once for each environment of the domain,
            // passing that environment's name. The nested call therefore takes the
            // single-environment path, and its results are concatenated in the order the
            // environments are iterated.
            Set<Environment> environments = this.domainService.getEnvironments(Domain.create(domain));
            for (Environment environment : environments) {
                Stubs envStubs = queryStubs(domain, environment.getName(), comp, op, stub, version, id, operationId);
                allStubs.addAll(envStubs.getStubs());
            }
            Stubs stubs = new Stubs();
            stubs.setStubs(allStubs);
            return stubs;
        }

        // Throws DomainOrEnvironmentNotFoundRestException when the domain or environment name does
        // not resolve, so the loop below always has a dashboard.
        Dashboard dashboard = getDashboard(domain, env);

        Stubs stubs = new Stubs();

        for (Component component : dashboard.getComponents()) {

            String componentName = component.getName();

            if (comp != null && !comp.equalsIgnoreCase(componentName)) {
                // filter doesn't match
                continue;
            }

            // component first
            if (op == null) {
                // Stubs linked directly to the component are listed only when no operation filter
                // is given. With op set, only operation-level links can match, and those entries
                // get a null operation name.
                List<Stub> stubDefs = findStubDefinitions(component, id, stub, version, domain, env, componentName, null,
                        operationId);
                for (Stub stubDef : stubDefs) {
                    stubs.addStub(stubDef);
                }
            }

            for (Operation operation : component.getOperations()) {

                if (op != null && !op.equalsIgnoreCase(operation.getName())) {
                    // filter doesn't match
                    continue;
                }

                String operationName = operation.getName();

                // Deduplication is per stubbable. A definition linked to a component and to one of
                // its operations is therefore listed once for each, and the entries differ in
                // their operation name.
                List<Stub> stubDefs = findStubDefinitions(operation, id, stub, version, domain, env, componentName, operationName,
                        operationId);
                for (Stub stubDef : stubDefs) {
                    stubs.addStub(stubDef);
                }

            }

        }

        return stubs;
    }

    /**
     * Converts the stub links of one component or operation into Stub entries, keeping only
     * definitions that pass doesStubMatchRequest. Each definition is emitted at most once even if
     * several links point to it.
     */
    private List<Stub> findStubDefinitions(Stubbable stubbable, String stubIdFilter, String stubNameFilter, String versionFilter,
            String domain, String env, String componentName, String operationName, String operationId) {
        Set<StubDefinition> alreadyAdded = new HashSet<StubDefinition>();
        List<Stub> result = new LinkedList<Stub>();
        for (StubLink stubLink : stubbable.getStubLinks()) {

            StubDefinition stubDefinition = stubLink.getStubDefinition();

            boolean includeStubInList = doesStubMatchRequest(stubIdFilter, stubNameFilter, versionFilter, operationId, stubDefinition);

            if (includeStubInList && !alreadyAdded.contains(stubDefinition)) {
                alreadyAdded.add(stubDefinition);

                String href;
                try {
                    // Builds a relative href of the form domain/env/projectId/uuid/, encoding each
                    // segment separately. For example, domain "a b" and env "dev" give
                    // "a%20b/dev/...". The trailing slash matches the path pattern of
                    // getStubDefinition.
                    StringBuilder builder = new StringBuilder();
                    builder.append(UriUtils.encodePathSegment(domain, "utf-8"));
                    builder.append("/");
                    builder.append(UriUtils.encodePathSegment(env, "utf-8"));
                    builder.append("/");
                    builder.append(UriUtils.encodePathSegment(stubDefinition.getProject().getUniqueProjectIdentifier(), "utf-8"));
                    builder.append("/");
                    builder.append(UriUtils.encodePathSegment(stubDefinition.getUuid(), "utf-8"));
                    builder.append("/");
                    href = builder.toString();
                } catch (UnsupportedEncodingException e) {
                    logger.log(Level.SEVERE, "Could not encode URI for stub definition", e);
                    href = null;
                }
                Stub stub = new Stub(stubDefinition.getUuid(), stubDefinition.getName(), componentName, operationName,
                        stubDefinition.getVersion(), href);

                result.add(stub);
            }
        }
        return result;
    }

    /**
     * All given filters must match; a null filter is skipped. The id and operation id are compared
     * exactly, while name and version are compared case-insensitively.
     */
    private boolean doesStubMatchRequest(String stubIdFilter, String stubNameFilter, String versionFilter, String operationIdFilter,
            StubDefinition stubDefinition) {

        if (stubIdFilter != null) {
            // Test equality with the given ID
            if (!stubDefinition.getUuid().equals(stubIdFilter)) {
                return false;
            }
        }

        if (stubNameFilter != null && !stubDefinition.getName().equalsIgnoreCase(stubNameFilter)) {
            // filter doesn't match
            return false;
        }

        // The comparison runs on the filter, so a definition with a null version never matches a
        // version filter, without throwing.
        if (versionFilter != null && !versionFilter.equalsIgnoreCase(stubDefinition.getVersion())) {
            // filter doesn't match
            return false;
        }

        // Passes if any one of the definition's operation ids equals the filter. An empty
        // operation id list always fails this filter.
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
                // Operation filter doesn't match
                return false;
            }
            return true;
        }
        return true;
    }

    // returns details about the given stub
    @RequestMapping(value = "/{domainName}/{envName}/{projectPublicationId}/{id}/", method = RequestMethod.GET)
    @ResponseBody
    public Stub getStubDefinition(@PathVariable String domainName, @PathVariable String envName,
            @PathVariable String projectPublicationId, @PathVariable String id) {

        // The domain and environment must exist, and the project identifier and id must name a
        // definition on that dashboard; otherwise StubDefinitionNotFoundException is thrown.
        Dashboard dashboard = getDashboard(domainName, envName);

        StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);

        if (stubDefinition == null) {
            throw new StubDefinitionNotFoundException();
        }

        // The returned entry holds hrefs relative to this URL, pointing to the configuration and
        // instances sub-resources, together with the definition's operation ids.
        Stub stub = new Stub("configuration/", "instances/", stubDefinition.getOperationIds());

        return stub;

    }

    // service to return the stub definition configuration
    @RequestMapping(value = "/{domainName}/{envName}/{projectPublicationId}/{id}/configuration/", method = RequestMethod.GET)
    @ResponseBody
    public Configuration getStubDefinitionConfiguration(@PathVariable String domainName, @PathVariable String envName,
            @PathVariable String projectPublicationId, @PathVariable String id) {

        Dashboard dashboard = getDashboard(domainName, envName);

        StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);

        if (stubDefinition == null) {
            throw new StubDefinitionNotFoundException();
        }

        // Every extractor below tolerates a null stub reference. In that case the tags and
        // behaviours come back empty and the other fields come back null.
        Map<String, String> tags = convertTags(stubDefinition.getStubReference());
        List<BehaviourInstance> behaviourConfig = convertBehaviours(stubDefinition.getStubReference());
        com.zaldarex.server.vie.server.rest.stubs.Level logLevel = convertLogLevel(stubDefinition.getStubReference());
        Distribution distribution = extractResponseTimeDistribution(stubDefinition.getStubReference());
        Integer minimum = extractMinimumResponseTime(stubDefinition.getStubReference());
        Integer maximum = extractMaximumResponseTime(stubDefinition.getStubReference());

        // A response time is reported only when both minimum and maximum parse as integers. If
        // either is missing or malformed, responseTime stays null even when a distribution was
        // found.
        ResponseTime responseTime = null;
        if (minimum != null && maximum != null) {
            responseTime = new ResponseTime(distribution, minimum, maximum);
        }

        return new Configuration(tags, behaviourConfig, logLevel, responseTime);
    }

    /**
     * Maps input tag names to values, skipping null tags. If two tags share a name, the later one
     * in the list overwrites the earlier.
     */
    private Map<String, String> convertTags(com.zaldarex.vie.comms.deployment1.Stub stubReference) {
        if (stubReference == null) {
            return Collections.emptyMap();
        }
        Map<String, String> tagMap = new HashMap<String, String>();
        for (Tag tag : stubReference.getInputTags()) {
            if (tag == null) {
                continue;
            }
            tagMap.put(tag.getName(), tag.getValue());
        }
        return tagMap;
    }

    /**
     * Each behaviour becomes a BehaviourInstance whose parameters carry their default values,
     * since the definition has no configured values. A null behaviour maps to null, and null
     * parameters are skipped.
     */
    private List<BehaviourInstance> convertBehaviours(com.zaldarex.vie.comms.deployment1.Stub stubReference) {
        if (stubReference == null) {
            return Collections.emptyList();
        }
        return CollectionUtils.transform(stubReference.getBehaviours(),
                new Function<Behaviour, BehaviourInstance>() {

                    @Override
                    public BehaviourInstance apply(Behaviour input) {
                        if (input == null) {
                            return null;
                        }
                        BehaviourInstance behaviourInstance = new BehaviourInstance();
                        behaviourInstance.name = input.getName();
                        behaviourInstance.parameters = new ArrayList<Parameter>(input.getParameters().size());
                        for (BehaviourParameter parameterIn : input.getParameters()) {
                            if (parameterIn == null) {
                                continue;
                            }
                            Parameter parameterOut = new Parameter();
                            parameterOut.name = parameterIn.getName();
                            parameterOut.value = parameterIn.getDefaultValue();
                            behaviourInstance.parameters.add(parameterOut);
                        }
                        return behaviourInstance;
                    }
                });
    }

    /**
     * The property value must exactly match a constant name of the REST Level enum, including
     * case. For example, "DEBUG" maps to DEBUG, while "debug" is logged as a warning and yields
     * null.
     */
    private com.zaldarex.server.vie.server.rest.stubs.Level convertLogLevel(com.zaldarex.vie.comms.deployment1.Stub stubReference) {
        if (stubReference == null) {
            return null;
        }
        String levelString = extractProperty(stubReference, "stub.log.level");
        if (levelString == null) {
            return null;
        }
        try {
            return com.zaldarex.server.vie.server.rest.stubs.Level.valueOf(levelString);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "Could not parse log level " + levelString, e);
            return null;
        }
    }

    /**
     * The property holds an index into Distribution.values(), so its meaning depends on the enum's
     * declaration order. A non-numeric value or an index outside 0 to values().length - 1, such as
     * -1, is logged and yields null.
     */
    private Distribution extractResponseTimeDistribution(com.zaldarex.vie.comms.deployment1.Stub stubReference) {

        String distributionOrdinalString = extractProperty(stubReference, "stub.responseDistribution");
        if (distributionOrdinalString == null) {
            return null;
        }
        Integer distributionOrdinal;
        try {
            distributionOrdinal = Integer.valueOf(distributionOrdinalString);
        } catch (NumberFormatException e) {
            logger.log(Level.WARNING, "Could not parse response time distribution ordinal " + distributionOrdinalString, e);
            return null;
        }

        if (distributionOrdinal < 0 || distributionOrdinal >= Distribution.values().length) {
            logger.log(Level.WARNING, "Response time distribution ordinal " + distributionOrdinalString + " is out of range");
            return null;
        }

        return Distribution.values()[distributionOrdinal];
    }

    /**
     * Parses the minimum response time property as a decimal integer. A missing or unparsable
     * value yields null, and the caller then omits the whole response time.
     */
    private Integer extractMinimumResponseTime(com.zaldarex.vie.comms.deployment1.Stub stubReference) {
        String timeString = extractProperty(stubReference, "stub.minResponseTime");
        if (timeString == null) {
            return null;
        }
        try {
            Integer time = Integer.valueOf(timeString);
            return time;
        } catch (NumberFormatException e) {
            logger.log(Level.WARNING, "Could not parse minimum response time value " + timeString, e);
            return null;
        }
    }

    /**
     * Same parsing as the minimum, but reads the maximum response time property.
     */
    private Integer extractMaximumResponseTime(com.zaldarex.vie.comms.deployment1.Stub stubReference) {
        String timeString = extractProperty(stubReference, "stub.maxResponseTime");
        if (timeString == null) {
            return null;
        }
        try {
            Integer time = Integer.valueOf(timeString);
            return time;
        } catch (NumberFormatException e) {
            logger.log(Level.WARNING, "Could not parse maximum response time value " + timeString, e);
            return null;
        }
    }

    /**
     * Returns the value of the first property whose name equals propertyName, skipping null
     * entries. It returns null if the reference or the name is null, or if nothing matches.
     */
    private String extractProperty(com.zaldarex.vie.comms.deployment1.Stub stubReference, String propertyName) {
        if (stubReference == null || propertyName == null) {
            return null;
        }
        for (Property property : stubReference.getProperties()) {
            if (property == null) {
                continue;
            }
            if (propertyName.equals(property.getName())) {
                return property.getValue();
            }
        }
        return null;
    }

    // return a list of stub instances
    @RequestMapping(value = "/{domainName}/{envName}/{projectPublicationId}/{id}/instances/", method = RequestMethod.GET)
    @ResponseBody
    public Instances getStubInstances(@PathVariable String domainName, @PathVariable String envName,
            @PathVariable String projectPublicationId, @PathVariable String id) {

        // Lists every instance of the located definition with its status uppercased. The status
        // passes through String.valueOf first, so a null status appears as "NULL". The href is the
        // bare instance UUID, relative to this instances/ URL.
        logger.finest("Get Stub Instances");

        Dashboard dashboard = getDashboard(domainName, envName);
        StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);

        if (stubDefinition == null) {
            throw new StubDefinitionNotFoundException();
        }

        Instances instances = new Instances();

        for (StubInstance instance : stubDefinition.getInstances()) {

            Instance i = new Instance(instance.getStubInstanceUUID(), String.valueOf(instance.getStatus()).toUpperCase(),
                    instance.getStubInstanceUUID());
            if (i != null) {
                instances.addInstance(i);
            }
        }

        return instances;
    }

    // returns details about the given stub instance
    @RequestMapping(value = "/{domainName}/{envName}/{projectPublicationId}/{id}/instances/{iid}", method = RequestMethod.GET)
    @ResponseBody
    public Instance getStubInstance(@PathVariable String domainName, @PathVariable String envName,
            @PathVariable String projectPublicationId, @PathVariable String id, @PathVariable String iid) {

        // The instance is found by iid alone through a visitor over the whole dashboard. The
        // definition path segments are not used to narrow the search.
        logger.finest("Get Stub Instance");

        Dashboard dashboard = getDashboard(domainName, envName);

        // An empty prefix makes the href just the instance UUID, which resolves correctly relative
        // to this instances/ URL.
        return lookupStubInstance(dashboard, iid, "");

    }

    /**
     * Throws StubInstanceNotFoundException when no instance on the dashboard has the given UUID.
     * The href is the prefix followed by the UUID.
     */
    private Instance lookupStubInstance(Dashboard dashboard, String instanceUuid, String hrefPrefix) {
        StubInstance stubInstance = new LocateStubInstanceVisitor(instanceUuid).doSwitch(dashboard);

        if (stubInstance == null) {
            throw new StubInstanceNotFoundException();
        }

        String stubInstanceHref = hrefPrefix + stubInstance.getStubInstanceUUID();

        Instance instance = new Instance(stubInstance.getStubInstanceUUID(), String.valueOf(stubInstance.getStatus()).toUpperCase(),
                stubInstanceHref);
        return instance;
    }

    // starts a new instance of the given stub and returns its details
    @RequestMapping(value = "/{domainName}/{envName}/{projectPublicationId}/{id}/", method = RequestMethod.POST)
    @ResponseBody
    public Instance startStub(@PathVariable String domainName, @PathVariable String envName,
            @PathVariable String projectPublicationId, @PathVariable String id, @RequestBody StartStub startStub,
            HttpServletRequest request) {

        logger.finest("Starting Stub");

        // The activity log entry is written before any lookup. A request for an unknown stub is
        // therefore still recorded, subject to the per-host throttle in serverLog.
        String host = getRequestHost(request);

        serverLog(host, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO, "Start stub request received from " + host);

        Dashboard dashboard = getDashboard(domainName, envName);
        StubDefinition stubDefinition = locateStubDefinition(dashboard, projectPublicationId, id);

        if (stubDefinition == null) {
            throw new StubDefinitionNotFoundException();
        }

        // These lookups are not null-checked here because getDashboard above already threw if the
        // domain or environment did not resolve.
        Domain domain = this.domainService.getDomain(domainName);
        Environment environment = this.domainService.getEnvironment(domain, envName);

        try {

            // need to convert StubDefinition into WireStubDefinition
            WireStubFactory wireStubFactory = new WireStubFactory();
            // The factory receives a one-element list built from this definition's reference,
            // version and project identifier, and only its first result is used.
            List<WireStubDefinition> wireStubDefinitions = wireStubFactory.create(
                    Collections.singletonList(stubDefinition.getStubReference()), stubDefinition.getVersion(), stubDefinition
                            .getProject().getUniqueProjectIdentifier());
            WireStubDefinition wireStubDefinition = wireStubDefinitions.get(0);

            String agentHost = null;

            List<StubInputTagDetails> wireInputTags = null;
            List<Triple<String, BehaviourParameterDetails, String>> behaviourParameters = null;
            ResponseTimeDetails responseTime = null;
            LogLevel logLevel = null;
            // Without a configuration body, tags, behaviour parameters, response time and log
            // level all stay null, and the agent service receives nulls for them.
            if (startStub != null && startStub.getConfiguration() != null) {
                // Configuration passed
                wireInputTags = extractTags(startStub.getConfiguration());
                behaviourParameters = extractBehaviourParameters(startStub.getConfiguration());
                responseTime = extractResponseTime(startStub.getConfiguration());
                logLevel = convertLogLevel(startStub.getConfiguration());
            }

            Set<String> agentTags = new HashSet<String>();
            if (startStub != null) {
                Agent agent = startStub.getAgent();
                if (agent != null) {
                    agentHost = agent.getHost();
                    // Collects the value of each agent attribute, not its name, into a set.
                    // Duplicate values therefore collapse into one tag.
                    CollectionUtils.transform(agent.getAttributes(), new Function<AgentAttribute, String>() {

                        @Override
                        public String apply(AgentAttribute input) {
                            return input.value;
                        }

                    }, agentTags);
                }
            }

            StubInstanceId stubInstanceUuid;
            // With no attribute values, the stub is started on the named host, which is null when
            // no agent was given. Otherwise the agent is chosen by matching tags, and the agent
            // host is not passed on.
            if (agentTags.isEmpty()) {
                stubInstanceUuid = this.agentService.startStubOnHost(domain, environment, agentHost, agentTags, wireInputTags,
                        behaviourParameters, responseTime, wireStubDefinition, STUB_GROUP_LABEL, logLevel);
            } else {
                stubInstanceUuid = this.agentService.startStubUsingAgentTags(domain, environment, agentTags, wireInputTags,
                        behaviourParameters, responseTime, wireStubDefinition, STUB_GROUP_LABEL, logLevel, null);
            }
            // Fetches the dashboard again rather than reusing the one above, then looks up the new
            // instance by its returned id. The "instances/" prefix makes the href resolve under
            // this definition's URL. If the instance is not found there,
            // StubInstanceNotFoundException propagates.
            return lookupStubInstance(getDashboard(domainName, envName), stubInstanceUuid.getStubInstanceUUID(), "instances/");
        } catch (ServerSideException e) {
            // Only ServerSideException is converted here, and only its message is kept. Not-found
            // exceptions raised by the lookups pass through unchanged.
            throw new UnexpectedFailureException(e.getMessage());
        }

    }

    /**
     * Converts each REST tag to a StubInputTagDetails with the same name and value and a null
     * third argument. A missing tag list yields an empty list.
     */
    private List<StubInputTagDetails> extractTags(Configuration configuration) {
        if (configuration != null && configuration.getTags() != null) {
            List<com.zaldarex.server.vie.server.rest.stubs.Tag> tags = configuration.getTags();
            return CollectionUtils.transform(tags,
                    new Function<com.zaldarex.server.vie.server.rest.stubs.Tag, StubInputTagDetails>() {

                        @Override
                        public StubInputTagDetails apply(com.zaldarex.server.vie.server.rest.stubs.Tag tag) {
                            return new StubInputTagDetails(tag.name, tag.value, null);
                        }
                    }, new ArrayList<StubInputTagDetails>(tags.size()));
        }
        return Collections.emptyList();
    }

    /**
     * Flattens behaviours into one triple per parameter. For example, a behaviour "delay" with
     * parameters "ms" = "50" and "jitter" = "5" gives two triples, each naming "delay", with a
     * details object for the parameter name and the string value. The details carry an empty
     * second argument and null third.
     */
    private List<Triple<String, BehaviourParameterDetails, String>> extractBehaviourParameters(Configuration configuration) {
        if (configuration != null && configuration.getBehaviourConfig() != null) {
            LinkedList<Triple<String, BehaviourParameterDetails, String>> out = new LinkedList<Triple<String, BehaviourParameterDetails, String>>();
            for (BehaviourInstance behaviour : configuration.getBehaviourConfig()) {
                for (Parameter parameter : behaviour.parameters) {
                    out.add(new Triple<String, BehaviourParameterDetails, String>(behaviour.name, new BehaviourParameterDetails(
                            parameter.name, "", null), parameter.value));
                }
            }
            return out;
        }
        return Collections.emptyList();
    }

    /**
     * Returns null when no response time was sent. A response time whose distribution is null or
     * unrecognised still passes its minimum and maximum, with a null distribution.
     */
    private ResponseTimeDetails extractResponseTime(Configuration configuration) {
        if (configuration != null && configuration.getResponseTime() != null) {
            ResponseTime responseTime = configuration.getResponseTime();
            ResponseDistribution distribution = convertResponseTimeDistribution(responseTime.getDistribution());
            return new ResponseTimeDetails(distribution, responseTime.getMinimum(), responseTime.getMaximum());
        }
        return null;
    }

    /**
     * Maps the REST distribution to the internal one by constant. Any constant not listed falls to
     * the default case, which logs a warning and returns null.
     */
    private ResponseDistribution convertResponseTimeDistribution(Distribution distribution) {
        if (distribution == null) {
            return null;
        }
        switch (distribution) {
        case FIXED:
            return ResponseDistribution.FIXED;
        case GAUSSIAN:
            return ResponseDistribution.GAUSSIAN;
        case UNIFORM:
            return ResponseDistribution.UNIFORM;
        default:
            logger.warning("Using default case for converting REST response distribution type " + distribution);
            return null;
        }
    }

    /**
     * DEFAULT maps to null, because the internal LogLevel has no default constant and null stands
     * for it. The static convertLogLevel(LogLevel) reverses this by turning null back into
     * DEFAULT.
     */
    private LogLevel convertLogLevel(Configuration configuration) {
        if (configuration != null && configuration.getLogLevel() != null) {
            switch (configuration.getLogLevel()) {
            case DEBUG:
                return LogLevel.DEBUG;
            case DEFAULT:
                // Use null to indicate default
                return null;
            case NONE:
                return LogLevel.NONE;
            case NORMAL:
                return LogLevel.NORMAL;
            default:
                logger.warning("Using default case for converting REST log level " + configuration.getLogLevel());
                return null;
            }
        }
        return null;
    }

    // Stop the specified stub - iid is the stub instance id
    @RequestMapping(value = "/{domainName}/{envName}/{projectPublicationId}/{id}/instances/{iid}", method = RequestMethod.DELETE)
    @ResponseBody
    @ResponseStatus(HttpStatus.ACCEPTED)
    public void stopStub(@PathVariable String domainName, @PathVariable String envName, @PathVariable String projectPublicationId,
            @PathVariable String id, @PathVariable String iid, HttpServletRequest request) {

        // Responds with 202 Accepted. The stop is passed to the agent service by instance id,
        // while projectPublicationId and id are not checked against the instance.
        logger.finest("Stopping Stub");

        String host = getRequestHost(request);

        serverLog(host, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO, "Stop stub request from " + host);

        Domain domain = this.domainService.getDomain(domainName);

        if (domain == null) {
            throw new DomainOrEnvironmentNotFoundRestException("Domain not found: " + domainName);
        }

        Environment env = this.domainService.getEnvironment(domain, envName);
        if (env == null) {
            throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + envName);
        }
        this.agentService.stopStubOnAgent(iid, "", domain, env);
    }

    /**
     * Resolves names to a domain, then an environment within it, then that pair's dashboard. Each
     * missing level raises DomainOrEnvironmentNotFoundRestException with the unresolved name.
     */
    private Dashboard getDashboard(String domainName, String envName) throws DomainOrEnvironmentNotFoundRestException {
        // get the domain
        Domain domain = this.domainService.getDomain(domainName);
        if (domain == null) {
            throw new DomainOrEnvironmentNotFoundRestException("Domain not found: " + domainName);
        }

        // get the environment
        Environment environment = this.domainService.getEnvironment(domain, envName);
        if (environment == null) {
            throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + envName);
        }

        Dashboard dashboard = this.dashboardService.getDashboard(domain, environment);

        return dashboard;
    }

    /**
     * Matches the project identifier and the definition UUID case-insensitively, and returns null
     * when either argument is null or nothing matches. The break ends only the inner loop, so if
     * several projects carry the same identifier, the match in the last such project wins.
     */
    private StubDefinition locateStubDefinition(Dashboard dashboard, String projectPublicationId, String id) {
        StubDefinition foundStubDefinition = null;
        for (Project project : dashboard.getProjects()) {
            if (projectPublicationId != null && projectPublicationId.equalsIgnoreCase(project.getUniqueProjectIdentifier())) {

                for (StubDefinition stubDefinition : project.getStubDefinitions()) {
                    if (id != null && id.equalsIgnoreCase(stubDefinition.getUuid())) {
                        foundStubDefinition = stubDefinition;
                        break;
                    }
                }
            }
        }
        return foundStubDefinition;
    }

    /**
     * Returns the remote host as the servlet container reports it. That may be a name or an IP
     * address, and it becomes the key of registeredErrorMap.
     */
    protected String getRequestHost(HttpServletRequest request) {
        String host = request.getRemoteHost();
        return host;
    }

    /**
     * Logs a message only when the host has no live entry in the map, then always stamps the host
     * with the current time. For example, requests at 0 s, 5 s and 20 s log at 0 s, skip at 5 s,
     * and log again at 20 s because the 5 s entry expired at 17 s. A host that keeps calling less
     * than 12 s apart is logged only once.
     */
    protected void serverLog(String host, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message) {
        // Stale hosts must be purged before the lookup; otherwise an old timestamp would suppress
        // logging indefinitely.
        expireRegisteredErrorMap();
        Long lastRecordTime = this.registeredErrorMap.get(host);
        long timestamp = System.currentTimeMillis();
        if (lastRecordTime == null) {
            this.agentLogService.log(timestamp, timestamp, level.name(), "REST_CLIENT", host, "", message, null);
        }
        this.registeredErrorMap.put(host, timestamp);

    }

    /**
     * Removes hosts whose last request is more than 12 seconds old. The strict comparison keeps an
     * entry that is exactly 12000 ms old. Keys are collected during the scan and removed
     * afterwards.
     */
    private void expireRegisteredErrorMap() {
        long currentTime = System.currentTimeMillis();

        List<String> toRemove = new LinkedList<String>();
        for (Map.Entry<String, Long> entry : this.registeredErrorMap.entrySet()) {
            Long recordedTime = entry.getValue();
            long expireTime = recordedTime.longValue() + TimeUnit.SECONDS.toMillis(12);
            if (expireTime < currentTime) {
                toRemove.add(entry.getKey());
            }
        }

        for (String key : toRemove) {
            this.registeredErrorMap.remove(key);
        }

    }

    /**
     * Public helper for converting an internal distribution to its REST form. It is the inverse of
     * convertResponseTimeDistribution, and null or unlisted constants map to null.
     */
    public static Distribution convertResponseDistribution(ResponseDistribution type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case FIXED:
            return Distribution.FIXED;
        case GAUSSIAN:
            return Distribution.GAUSSIAN;
        case UNIFORM:
            return Distribution.UNIFORM;
        default:
            return null;
        }
    }

    /**
     * Builds the REST response time from internal details, casting min and max to int and
     * converting the distribution through convertResponseDistribution. A null input returns null.
     */
    public static ResponseTime convertResponseTime(ResponseTimeDetails responseTime) {
        if (responseTime == null) {
            return null;
        }
        return new ResponseTime(convertResponseDistribution(responseTime.type), (int) responseTime.min, (int) responseTime.max);
    }

    /**
     * Converts an internal log level to its REST form. Null, and any constant not listed, become
     * DEFAULT, so this method never returns null.
     */
    public static com.zaldarex.server.vie.server.rest.stubs.Level convertLogLevel(LogLevel logLevel) {
        if (logLevel == null) {
            // null is indicating Default -- there is no 'default' in
            // LogLevel...
            return com.zaldarex.server.vie.server.rest.stubs.Level.DEFAULT;
        }
        switch (logLevel) {
        case DEBUG:
            return com.zaldarex.server.vie.server.rest.stubs.Level.DEBUG;
        case NONE:
            return com.zaldarex.server.vie.server.rest.stubs.Level.NONE;
        case NORMAL:
            return com.zaldarex.server.vie.server.rest.stubs.Level.NORMAL;
        default:
            return com.zaldarex.server.vie.server.rest.stubs.Level.DEFAULT;
        }
    }

}
