/*
 * Spring MVC controller that lists, describes, starts and stops scenarios over REST. The list
 * endpoint checks the domain and optional environment and asks ScenarioService for scenario
 * references. It keeps only those matching the optional name, id and owner filters and gives each
 * a relative href. That href is the path shape the per-scenario GET, POST and DELETE endpoints
 * accept, and those endpoints turn their path segments into a ScenarioId through
 * getScenarioIdOrThrowException. Service exceptions become REST exceptions. Separately, serverLog
 * throttles activity-log writes per host using a timestamp map that all requests share and that
 * expires entries after 12 seconds.
 */
package com.zaldarex.server.vie.server.rest;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.rest.DomainOrEnvironmentNotFoundRestException;
import com.zaldarex.server.container.server.rest.InvalidDataException;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.server.rest.scenarios.Scenario;
import com.zaldarex.server.vie.server.rest.scenarios.ScenarioSettings;
import com.zaldarex.server.vie.server.rest.scenarios.Scenarios;
import com.zaldarex.server.vie.server.rest.scenarios.StartScenario;
import com.zaldarex.server.vie.server.rest.scenarios.StopStubsOption;
import com.zaldarex.server.vie.server.rest.stubs.Agent;
import com.zaldarex.server.vie.server.rest.stubs.AgentAttribute;
import com.zaldarex.server.vie.server.rest.stubs.BehaviourInstance;
import com.zaldarex.server.vie.server.rest.stubs.Configuration;
import com.zaldarex.server.vie.server.rest.stubs.Parameter;
import com.zaldarex.server.vie.server.rest.stubs.Stub;
import com.zaldarex.server.vie.server.scenarios.ScenarioAlreadyRunningInEnvironmentException;
import com.zaldarex.server.vie.server.scenarios.ScenarioNotFoundException;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionDetails;
import com.zaldarex.server.vie.shared.datamodel.BehaviourDetails;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionReference;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
public class ScenariosRestServiceController {

    /**
     * Receives the finest-level request traces plus the warnings and severe errors for unparsable
     * ids and failed URI encoding.
     */
    private static final Logger logger = Logger.getLogger(ScenariosRestServiceController.class.getName());

    /**
     * Used only by serverLog, which writes REST_CLIENT entries to the activity log.
     */
    private final ActivityLogService agentLogService;

    private final ScenarioService scenarioService;

    private final DomainService domainService;

    /**
     * Maps a host to the time, in epoch milliseconds, of its latest serverLog call; it is a
     * concurrent map because every request handled by this controller instance reads and writes
     * it.
     */
    private final Map<String, Long> registeredErrorMap = new ConcurrentHashMap<>();

    /**
     * All three services come in through the constructor and are never reassigned.
     */
    public ScenariosRestServiceController(DomainService domainService, ScenarioService scenarioService, ActivityLogService agentLogService) {
        this.agentLogService = agentLogService;
        this.domainService = domainService;
        this.scenarioService = scenarioService;
    }

    /**
     * Checks the filters in order: the domain, then the environment if one is given, then whether
     * scenarioId is numeric. It fetches references only after all three pass, so a bad parameter
     * fails before ScenarioService is called.
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public @ResponseBody
    Scenarios queryScenarios(
            @RequestParam(required = false) String domain,
            @RequestParam(required = false) String env,
            @RequestParam(required = false) String scenarioName,
            @RequestParam(required = false) String scenarioId,
            @RequestParam(required = false) String owner
    ) {
        logger.finest(
                "Get Scenarios for parameters: " +
                        domain + ", " + env + ", " + scenarioName + ", " + scenarioId + ", " + owner);

        // An unknown domain is rejected at once; its numeric id, not the parameter string, is what
        // the DomainId and EnvironmentId below carry.
        Domain dom = domainService.getDomain(domain);
        if (dom == null) {
            throw new DomainOrEnvironmentNotFoundRestException("Domain not found: " + domain);
        }
        DomainId domainId = new DomainId(dom.getId());
        EnvironmentId environmentId = null;
        // The environment is optional; with env null, environmentId stays null and the search
        // below covers every environment in the domain.
        if (env != null) {
            Environment environment = domainService.getEnvironment(dom, env);
            if (environment == null) {
                throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + env);
            }

            // The id is built from the domain's numeric id and the env string exactly as the
            // caller sent it, once getEnvironment has confirmed it exists.
            environmentId = new EnvironmentId(dom.getId(), env);
        }

        // The id filter is parsed once up front so acceptScenario can compare it with equals; "42"
        // becomes 42L, while "4x" is logged and raised as InvalidDataException with the parser's
        // message.
        Long scenarioIdNo = null;
        if (scenarioId != null) {
            try {
                scenarioIdNo = Long.parseLong(scenarioId);
            } catch (NumberFormatException e) {
                logger.log(Level.WARNING, "Could not parse scenario ID: " + scenarioId, e);
                throw new InvalidDataException(e.getMessage());
            }
        }


        try {
            List<ScenarioReference> scenarioReferences;
            // The null check picks between searching the whole domain and searching one
            // environment.
            if (environmentId == null) {
                scenarioReferences = scenarioService.findScenarioReferences(domainId);
            } else {
                scenarioReferences = scenarioService.findScenarioReferences(environmentId);
            }
            Scenarios scenarios = new Scenarios();
            for (ScenarioReference scenarioReference : scenarioReferences) {
                if (acceptScenario(scenarioReference, scenarioName, scenarioIdNo, owner)) {
                    // The href is relative and mirrors the endpoint pattern below; for example,
                    // domain id 7, environment "dev env" and scenario 42 give "7/dev%20env/42/".
                    String href = buildHref(scenarioReference.environmentReference.getLogicalIdentifier(), String.valueOf(scenarioReference.id));
                    Scenario scenario = new Scenario(String.valueOf(scenarioReference.id), scenarioReference.name, scenarioReference.owner, href);
                    scenarios.addScenario(scenario);
                }
            }

            return scenarios;

        } catch (DomainOrEnvironmentNotFoundException e) {
            throw new DomainOrEnvironmentNotFoundRestException(e.getMessage());
        }

    }


    /**
     * Splits the EnvironmentId into its numeric domain id, turned into a string, and its
     * environment name, then defers to the three-segment builder.
     */
    private String buildHref(EnvironmentId environmentId, String scenarioId) {
        return buildHref(String.valueOf(environmentId.domainId.id), environmentId.name, scenarioId);
    }

    /**
     * Each segment is percent-encoded as a single path segment, so a "/" inside a name cannot add
     * a level; the result always ends in "/". It returns null only if the "utf-8" charset name is
     * rejected.
     */
    private String buildHref(String domainId, String environmentName, String scenarioId) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(UriUtils.encodePathSegment(domainId, "utf-8"));
            builder.append("/");
            builder.append(UriUtils.encodePathSegment(environmentName, "utf-8"));
            builder.append("/");
            builder.append(UriUtils.encodePathSegment(scenarioId, "utf-8"));
            builder.append("/");
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.SEVERE, "Could not encode URI for scenario", e);
            return null;
        }
    }

    /**
     * A null filter imposes no constraint, and every non-null filter must match exactly through
     * equals, so name and owner matching is case-sensitive; with all three filters null, every
     * reference is accepted.
     */
    private boolean acceptScenario(ScenarioReference scenarioReference, String scenarioName, Long scenarioId, String owner) {
        if (scenarioName != null && !scenarioReference.name.equals(scenarioName)) {
            return false;
        }
        if (scenarioId != null && !scenarioReference.id.equals(scenarioId)) {
            return false;
        }

        if (owner != null && !scenarioReference.owner.equals(owner)) {
            return false;
        }

        return true;
    }

    /**
     * Builds the full scenario: metadata from ScenarioDetails plus each stub's definition,
     * configuration and agent selection, converted to REST types.
     */
    @RequestMapping(value = "/{domainId}/{envName}/{id}/", method = RequestMethod.GET)
    public @ResponseBody
    Scenario getScenarioDefinition(@PathVariable String domainId, @PathVariable String envName, @PathVariable String id) {

        logger.finest(
                "Get Scenario with id " + id);
        // Non-numeric domain or scenario ids fail here, before the service is queried.
        ScenarioId scenId = getScenarioIdOrThrowException(domainId, envName, id);

        ScenarioDetails scenarioDetails;
        try {
            scenarioDetails = scenarioService.getScenarioDetails(scenId);
        } catch (DomainOrEnvironmentNotFoundException e) {
            throw new DomainOrEnvironmentNotFoundRestException(e.getMessage());
        }

        // A null result means the scenario is unknown in a domain and environment the service
        // accepted, so it is reported as not found rather than as a missing domain or environment.
        if (scenarioDetails == null) {
            throw new NotFoundException();
        }

        List<StubConfigurationDetails> stubs = scenarioDetails.stubs;
        // Converts each stub configuration into a REST Stub, collecting them into a list pre-sized
        // to the number of stubs.
        ArrayList<Stub> restStubs = CollectionUtils.transform(stubs, new Function<StubConfigurationDetails, Stub>() {
            @Override
            public Stub apply(StubConfigurationDetails input) {
                StubDefinitionReference stubDefinition = input.stubDefinitionReference;
                // The log level and response time use StubsRestServiceController's static
                // converters, so this output matches the representation of those fields in the
                // stubs API.
                Configuration config = new Configuration(
                        convertInputTags(input.inputTags),
                        convertBehaviours(input.behaviours),
                        StubsRestServiceController.convertLogLevel(input.logLevel),
                        StubsRestServiceController.convertResponseTime(input.responseTime));


                // Agent selections are converted on their own and passed to the Stub alongside its
                // configuration.
                ArrayList<Agent> agents = convertAgentSelection(input.agents);

                Stub stub = new Stub(
                        String.valueOf(stubDefinition.id),
                        stubDefinition.name,
                        stubDefinition.version,
                        buildStubDefinitionHref(stubDefinition),
                        config,
                        agents);
                return stub;
            }
        }, new ArrayList<Stub>(stubs.size()));

        // The response reuses the id path string as received rather than the parsed number,
        // together with the status from ScenarioDetails.
        Scenario scenario = new Scenario(id, scenarioDetails.name, scenarioDetails.owner, scenarioDetails.status, restStubs);
        return scenario;
    }

    /**
     * Flattens the tag list into a key-to-value map; if two tags share a key, the later one in the
     * list wins. A null list throws NullPointerException from the for-each loop.
     */
    private Map<String, String> convertInputTags(List<StubInputTagDetails> inputTags) {
        Map<String, String> map = new HashMap<>();
        for (StubInputTagDetails stubInputTagDetails : inputTags) {
            map.put(stubInputTagDetails.key, stubInputTagDetails.value);
        }
        return map;
    }

    /**
     * Each behaviour keeps its name, and its parameters are converted by
     * convertBehaviourParameters.
     */
    private List<BehaviourInstance> convertBehaviours(List<BehaviourDetails> behaviours) {

        List<BehaviourInstance> converted = CollectionUtils.transform(behaviours, new Function<BehaviourDetails, BehaviourInstance>() {
            @Override
            public BehaviourInstance apply(BehaviourDetails input) {
                ArrayList<Parameter> parameters = convertBehaviourParameters(input);
                BehaviourInstance instance = new BehaviourInstance(input.name, parameters);
                return instance;
            }
        });

        return converted;
    }

    /**
     * Each parameter's defaultValue becomes the Parameter value, in the same order as the source
     * list.
     */
    private ArrayList<Parameter> convertBehaviourParameters(BehaviourDetails input) {

        ArrayList<Parameter> converted = new ArrayList<>();
        for (BehaviourParameterDetails fromItem : input.parameters) {
            converted.add(new Parameter(fromItem.name, fromItem.defaultValue));
        }

        return converted;
    }

    /**
     * A null or empty selection yields an empty list; otherwise each selection becomes one Agent
     * whose first argument is null and whose attributes come from its selection tags.
     */
    private ArrayList<Agent> convertAgentSelection(List<AgentSelectionDetails> agents) {
        ArrayList<Agent> convertedAgents = new ArrayList<>(1);

        if (agents != null && agents.size() > 0) {
            for (AgentSelectionDetails agent : agents) {
                List<AgentAttribute> attributes = convertAgentAttributes(agent);
                convertedAgents.add(new Agent(null, attributes));
            }
        }
        return convertedAgents;
    }

    /**
     * Produces one AgentAttribute per selection tag, preserving tag order.
     */
    private List<AgentAttribute> convertAgentAttributes(AgentSelectionDetails agent) {

        List<AgentAttribute> convertedAttributes = new ArrayList<>(agent.agentSelectionTags.size());
        for (String fromItem : agent.agentSelectionTags) {
            convertedAttributes.add(new AgentAttribute(fromItem));
        }

        return convertedAttributes;
    }

    private String buildStubDefinitionHref(StubDefinitionReference stubDefinition) {
        // Unlike the scenario hrefs, these segments use the domain name rather than its numeric
        // id, plus the project identifier.
        String domainName = stubDefinition.environmentReference.domain.name;
        String envName = stubDefinition.environmentReference.name;
        String uniqueProjectIdentifier = stubDefinition.uniqueProjectIdentifier;

        try {
            StringBuilder stringBuilder = new StringBuilder();

            // Form the URL relative to this one
            // .../domain/env/id/
            // to
            //../../../../stubs/domain/env/project/id/
            stringBuilder.append("../");
            stringBuilder.append("../");
            stringBuilder.append("../");
            stringBuilder.append("../");
            stringBuilder.append("stubs/");
            stringBuilder.append(UriUtils.encodePathSegment(domainName, "utf-8"));
            stringBuilder.append("/");
            stringBuilder.append(UriUtils.encodePathSegment(envName, "utf-8"));
            stringBuilder.append("/");
            stringBuilder.append(UriUtils.encodePathSegment(uniqueProjectIdentifier, "utf-8"));
            stringBuilder.append("/");
            stringBuilder.append(UriUtils.encodePathSegment(stubDefinition.id, "utf-8"));
            stringBuilder.append("/");
            return stringBuilder.toString();

        } catch (UnsupportedEncodingException e) {
            logger.log(Level.SEVERE, "Could not encode URI for scenario", e);
            return null;
        }

    }


    /**
     * On success the endpoint answers 202 Accepted with no body; the stop-stubs choice in the
     * request settings is translated to the service's StopStubsChoice.
     */
    @ResponseStatus(HttpStatus.ACCEPTED)
    @RequestMapping(value = "/{domainId}/{envName}/{id}/", method = RequestMethod.POST)
    public void startScenario(@PathVariable String domainId,
                              @PathVariable String envName,
                              @PathVariable String id,
                              @RequestBody StartScenario startScenario,
                              HttpServletRequest request) {

        logger.finest("Starting Scenario: " + id);

        ScenarioId scenId = getScenarioIdOrThrowException(domainId, envName, id);

        // NONE applies when the settings or the option are absent; ALL and OPERATIONS map one to
        // one, and any other enum value is raised as UnexpectedErrorException.
        StopStubsChoice stopStubsChoice = StopStubsChoice.NONE;
        ScenarioSettings scenarioSettings = startScenario.getSettings();
        if (scenarioSettings != null) {
            StopStubsOption stopStubsOption = scenarioSettings.getStopStubsOption();
            if (stopStubsOption != null) {
                switch (stopStubsOption) {
                    case ALL:
                        stopStubsChoice = StopStubsChoice.ALL;
                        break;
                    case OPERATIONS:
                        stopStubsChoice = StopStubsChoice.OPERATIONS;
                        break;
                    default:
                        throw new UnexpectedErrorException();
                }
            }
        }

        // Each service exception maps to its own REST exception, except ServerSideException, which
        // is wrapped in IllegalStateException and left to propagate.
        try {
            scenarioService.startScenario(scenId, stopStubsChoice);
        } catch (NoAgentAvailableException e) {
            throw new NoAgentsAvailableRestException("Unable to find agents to run the scenario");
        } catch (ServerSideException e) {
            throw new IllegalStateException(e);
        } catch (ScenarioNotFoundException e) {
            throw new ScenarioNotFoundRestException();
        } catch (ScenarioAlreadyRunningInEnvironmentException e) {
            throw new ScenarioAlreadyRunningRestException();
        } catch (DomainOrEnvironmentNotFoundException e) {
            throw new DomainOrEnvironmentNotFoundRestException(e.getMessage());
        }
    }

    /**
     * Only the domain id and scenario id must be numeric; the environment name passes through
     * unchecked. For example, "7", "dev" and "42" give ScenarioId(EnvironmentId(7, "dev"), 42),
     * while "x" for either id raises UnexpectedErrorException.
     */
    private ScenarioId getScenarioIdOrThrowException(String domainId, String envName, String id) {
        long domId;
        try {
            domId = Long.parseLong(domainId);
        } catch (NumberFormatException e) {
            throw new UnexpectedErrorException("domain Id is not a number");
        }
        long scenarioId;

        try {
            scenarioId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new UnexpectedErrorException("scenario Id is not a number");
        }

        EnvironmentId environmentId = new EnvironmentId(domId, envName);
        ScenarioId scenId = new ScenarioId(environmentId, scenarioId);
        return scenId;
    }

    /**
     * Kept for the plain DELETE path; stopScenarioInstance serves the /instance path by calling
     * this method.
     */
    @Deprecated
    @ResponseStatus(HttpStatus.ACCEPTED)
    @RequestMapping(value = "/{domainId}/{envName}/{id}/", method = RequestMethod.DELETE)
    public void stopScenario(
            @PathVariable String domainId,
            @PathVariable String envName,
            @PathVariable String id) {
        logger.finest("Stopping Scenario: " + id);

        ScenarioId scenId = getScenarioIdOrThrowException(domainId, envName, id);

        // A not-found result is narrowed down: the domain is checked first, then the environment,
        // so the caller learns which level is missing before the scenario itself is reported as
        // not found.
        try {
            scenarioService.stopScenario(scenId);
        } catch (ScenarioNotFoundException e) {

            Domain domain = domainService.getDomain(scenId.environmentId.domainId);
            if (domain == null) {
                throw new DomainOrEnvironmentNotFoundRestException("Domain not found: " + domainId);
            }
            Environment environment = domainService.getEnvironment(scenId.environmentId);
            if (environment == null) {
                throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + envName);
            }

            throw new ScenarioNotFoundRestException();
        }
    }

    /**
     * Its behaviour is identical to stopScenario, including the error mapping, since it only logs
     * and delegates.
     */
    @RequestMapping(value = "/{domainId}/{envName}/{id}/instance", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public void stopScenarioInstance(
            @PathVariable String domainId,
            @PathVariable String envName,
            @PathVariable String id) {

        logger.finest("Stopping Scenario (new method): " + id);
        stopScenario(domainId, envName, id);
    }

    /**
     * Returns the servlet's remote host for the request, which serves as the key for serverLog
     * throttling.
     */
    protected String getRequestHost(HttpServletRequest request) {
        String host = request.getRemoteHost();
        return host;
    }

    // Writes to the activity log only when the host has no recent entry; every call refreshes the host's timestamp
    protected void serverLog(String host, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message) {
        // Stale entries are cleared before the lookup, so a host unseen for more than 12 seconds
        // is logged again. For example: calls at 0s, 5s and 20s write at 0s, are suppressed at 5s
        // (refreshing the time to 5s), and write again at 20s because 5s + 12s < 20s.
        expireRegisteredErrorMap();
        Long lastRecordTime = registeredErrorMap.get(host);
        long timestamp = System.currentTimeMillis();

        if (lastRecordTime == null) {
            // The same timestamp fills both time arguments, and REST_CLIENT with the host
            // identifies the source of the entry.
            agentLogService.log(timestamp, timestamp, level.name(), "REST_CLIENT", host, "", message, null);
        }
        // The put runs even when logging was skipped, so a host calling more often than every 12
        // seconds gets only its first entry.
        registeredErrorMap.put(host, timestamp);
    }

    /**
     * Collects the expired hosts during one pass over the map and removes them afterwards.
     */
    private void expireRegisteredErrorMap() {
        long currentTime = System.currentTimeMillis();
        List<String> toRemove = new LinkedList<>();
        for (Map.Entry<String, Long> entry : registeredErrorMap.entrySet()) {
            String host = entry.getKey();
            Long recordedTime = entry.getValue();
            // An entry expires once it is strictly more than 12 seconds old; recorded at 1000 ms,
            // it survives at 13000 ms and is removed at 13001 ms.
            long expireTime = recordedTime + TimeUnit.SECONDS.toMillis(12L);
            if (expireTime < currentTime) {
                toRemove.add(host);
            }
        }

        for (String key : toRemove) {
            registeredErrorMap.remove(key);
        }

    }


}
