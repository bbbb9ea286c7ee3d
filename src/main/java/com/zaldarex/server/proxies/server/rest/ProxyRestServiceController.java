package com.zaldarex.server.proxies.server.rest;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.rest.DomainNotFoundRestException;
import com.zaldarex.server.container.server.rest.MethodFailureException;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.DefaultUserNames;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.ProxyService.RuleGroupId;
import com.zaldarex.server.proxies.WaitForProxiesToPollResponse;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRuleId;
import com.zaldarex.server.proxies.server.observation.ProxyPubSubService;
import com.zaldarex.server.proxies.server.rest.rules.ObservationRule;
import com.zaldarex.server.proxies.server.rest.rules.RuleNotFoundRestException;
import com.zaldarex.server.proxies.server.rest.rules.Rules;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy.Command;
import com.zaldarex.vie.comms.proxy.Proxy.Command.Builder;
import com.zaldarex.vie.comms.proxy.Proxy.Command.Type;
import com.zaldarex.vie.comms.proxy.Proxy.CommandRequest;
import com.zaldarex.vie.comms.proxy.Proxy.CommandResponse;
import com.zaldarex.vie.comms.proxy.Proxy.Configuration;
import com.zaldarex.vie.comms.proxy.Proxy.Metrics;
import com.zaldarex.vie.comms.proxy.Proxy.Originator;
import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;
import com.zaldarex.vie.comms.proxy.Proxy.Registration;
import com.zaldarex.vie.comms.proxy.Proxy.RegistrationList;
import com.zaldarex.vie.comms.proxy.Proxy.Rule;
import com.zaldarex.vie.comms.proxy.Proxy.RuleList;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * This is the primary class for the Proxy REST Service.
 * 
 * All inbound requests start here.
 * 
 */
@Controller
public class ProxyRestServiceController {

    /**
     * Logger for this class
     */
    private static final Logger         logger           = Logger.getLogger(ProxyRestServiceController.class.getName());

	private static final User PROXY_USER = new User(
			DefaultUserNames.REMOTE_PROXY_USER_NAME.getName(),
			Collections.emptySet());

    /**
     * Domain Service
     */
    private final DomainService         domainService;

    /**
     * Proxy Service
     */
    private final ProxyService          proxyService;

    /**
     * Rule Service
     */
    private final ProxyRuleService      ruleService;

    /**
     * Pub sub publisher
     */
    private final ProxyPubSubService    pubSubService;

    /**
     * The Context Service
     */
    private final ContextService contextService;

    /**
     * Activity Logger
     */

    private final ServerLogger          activityLogger;

    /**
     * List of hostnames which sent invalid data and have already been warned
     */
    private final Set<String>           failedProxyHosts;

	private final SecurityEnablementService securityEnablementService;
	private final PermissionCheckService permissionCheckService;

    /**
     * Spring Constructor
     * 
     * @param domainService
     * @param proxyService
     * @param ruleService
     * @param pubSubService
     * @param contextService
     * @param activityLogger
     * @param securityEnablementService
     * @param permissionCheckService
     */
    public ProxyRestServiceController(final DomainService domainService, final ProxyService proxyService,
            final ProxyRuleService ruleService, final ProxyPubSubService pubSubService,
            final ContextService contextService,
            final ServerLogger activityLogger,
            final SecurityEnablementService securityEnablementService,
            final PermissionCheckService permissionCheckService) {
        this.domainService = domainService;
        this.proxyService = proxyService;
        this.ruleService = ruleService;
        this.pubSubService = pubSubService;
        this.contextService = contextService;
        this.activityLogger = activityLogger;
        failedProxyHosts = Collections.synchronizedSet(new HashSet<String>());
		this.securityEnablementService = securityEnablementService;
		this.permissionCheckService = permissionCheckService;

    }

    /**
     * To be called when a proxy registers itself.
     * 
     * @param bytes
     *            Protobuf data
     * @param request
     *            servlet request
     * @return
     */
    @RequestMapping(value = "/register", method = RequestMethod.POST)
    public @ResponseBody Registration register(@RequestBody final byte[] bytes, final HttpServletRequest request) {
        logger.finest("Registering Proxy");
		checkSecurity(Permission.API_PROXY_REGISTER, null);
        Registration registration;
        try {
            registration = Registration.parseFrom(bytes);
        } catch (final Exception ex) {
            final String remoteHost = request.getRemoteHost();
            if (!failedProxyHosts.contains(remoteHost)) {
                logger.log(Level.SEVERE, "Unable to parse incoming proxy data from " + remoteHost + ": "
                        + Arrays.toString(bytes), ex);
                activityLogger.warn(VieNLSResources.getInstance().get("ProxyRestServiceController_unrecognisedMsg",
                        new Object[]{remoteHost}));
                failedProxyHosts.add(remoteHost);
            }
            throw new InvalidDataException();
        }

        try {
        	registration = proxyService.register(registration);

            if (registration == null) {
                throw new MethodFailureException("Invalid registration, unable to add proxy");
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Unexpected error", ex);
            throw new MethodFailureException(ex.getMessage());
        }

        return registration;
    }

    /**
     * To be called when a proxy polls the service for configuration.
     * 
     * @param id
     * @return
     */
    @RequestMapping(value = "/config/{id}", method = RequestMethod.GET)
    public @ResponseBody Configuration getConfig(@PathVariable final String id) {
        logger.finest("Getting Proxy Configuration for Proxy ID: " + id);
		checkSecurity(Permission.API_PROXY_CONFIG, null);

        /*
         * Lookup the proxy's configuration and return it. A no
         * such item exception will be thrown if the proxy id does not ring a
         * bell
         */
        return lookupConfig(id);
    }

    /**
     * To be called when a proxy polls the server for configuration with metrics
     * is enabled
     * 
     * @param bytes
     * @param id
     * @return
     */
    @RequestMapping(value = "/config/{id}", method = RequestMethod.POST)
    public @ResponseBody Configuration getConfigWithMetrics(@RequestBody final byte[] bytes,
            @PathVariable final String id) {
        logger.finest("Getting Proxy Configuration (with metrics) for Proxy ID: " + id);
		checkSecurity(Permission.API_PROXY_CONFIG, null);

        // parse and process metrics
        Configuration config = null;
        try {
            config = Configuration.parseFrom(bytes);
            for (final Metrics m : config.getMetricsList()) {
                ruleService.addInvocationCount(m.getActivityId(), m.getInvocationCount());
                ruleService.addPassthroughCount(m.getActivityId(), m.getPassthroughCount());
            }
        } catch (final Exception ignore) {
        	// logging unexpected exceptions at finest for support purposes 
        	logger.log(Level.FINEST, "Caught unexpected exception", ignore);
        }

        /*
         * Lookup the proxy's configuration and return it. A no
         * such item exception will be thrown if the proxy id does not ring a
         * bell
         */
        return lookupConfig(id);
    }

    /**
     * Lookup the configuration for the proxy matching the provided ID.
     * 
     * @param id
     * @return
     */
    private Configuration lookupConfig(final String id) {

        /*
         * Get the proxy and return the configuration if it's found. If the
         * proxy is unknown then bale otherwise we dont know what configuration
         * to return.
         */
        final ConfiguredProxy proxy = proxyService.getProxy(id);
        if (proxy != null) {
            proxy.setLastPollTimestamp(System.currentTimeMillis());
            final Configuration.Builder config = proxy.getConfiguration();

            /*
             * The configuration is mutable so snapshot it before handing it off
             */
            synchronized (config) {
                return config.build();
            }
        } else {
            throw new NoSuchItemException("No proxy found for ID " + id);
        }
    }

    /**
     * Get a list of proxies registered with the server. The proxies can be
     * filtered by type, domain and environment
     * 
     * @param type
     * @param domain
     * @param env
     * @return
     */
    @RequestMapping(value = "/proxies", method = RequestMethod.GET)
    public @ResponseBody RegistrationList getProxies(@RequestParam(required = false) final String type,
            @RequestParam(required = false) final String domain, @RequestParam(required = false) final String env) {
    	boolean lenient = true;
        logger.finest("Getting Proxies for type: " + type + ", domain: " + domain + ", env: " + env + ", lenient: " + lenient);
		checkSecurity(Permission.API_PROXY_QUERY, null);

        ProxyType proxyType = null;
        if (type != null) {
            proxyType = ProxyType.valueOf(type);
        }

        final RegistrationList.Builder list = RegistrationList.newBuilder();
        
        Collection<ConfiguredProxy> proxies = proxyService.getProxies(proxyType, domain, env, true);
        for (final ConfiguredProxy proxy : proxies) {
            final Registration copiedReg = proxy.getDetails();
            list.addRegistrations(copiedReg);
        }

        return list.build();
    }

    /**
     * Create one or more observation rule(s) from the provided data
     * 
     * @param rules
     * @return
     */
    @SuppressWarnings("deprecation")
    @RequestMapping(value = "/rules/", method = RequestMethod.POST, consumes = "application/xml", produces = "application/xml")
    public @ResponseBody Rules createObservationRule(@RequestBody final Rules rules) {
		checkSecurity(Permission.API_PROXY_RULE_ADD, null);
        final List<ObservationRule> rulesList = rules.getObservationRules();
        if (rulesList != null) {
            for (final ObservationRule restRule : rulesList) {
                final Domain domain = domainService.getDomain(restRule.getDomainName());
                if (domain == null) {
                    throw new DomainNotFoundRestException(restRule.getDomainName());
                }
                final EnvironmentId environmentId = new EnvironmentId(domain.getId(), restRule.getEnvironmentName());
                Environment environment = domainService.getEnvironment(environmentId);
                if (environment == null) {
                    // we create environments on demand 
                    environment = new Environment(environmentId.name);
                    domainService.addEnvironment(environmentId.domainId, environment);
                }
                environmentId.name = environment.getName();
                
                restRule.setEnvironmentName(environment.getName());
                final ProxyObservationRule serviceRule = new ProxyObservationRule(environmentId,
                        restRule.getInterceptType(), restRule.getLevel());

                final ProxyObservationRuleId ruleId = ruleService.addObservationRule(serviceRule);
                // fixup the rule bean
                restRule.setId(ruleId.id);
                restRule.setDomainId(domain.getId().intValue());
                restRule.setHref(ruleId.id);
            }
        }
        return rules;
    }

    @RequestMapping(value = "/rules/{ruleId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    public void deleteObservationRule(@PathVariable final String ruleId) throws RuleNotFoundRestException {
		checkSecurity(Permission.API_PROXY_RULE_DELETE, null);
        final ProxyObservationRuleId ruleIdObj = new ProxyObservationRuleId(ruleId);
        final boolean ruleRemoved = ruleService.removeObservationRule(ruleIdObj);
        if (!ruleRemoved) {
            throw new RuleNotFoundRestException(ruleIdObj);
        }
    }

    @RequestMapping(value = "/rules/{ruleId}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void heartbeatObservationRule(@PathVariable final String ruleId) {
		checkSecurity(Permission.API_PROXY_RULE_QUERY, null);
        final ProxyObservationRuleId ruleIdObj = new ProxyObservationRuleId(ruleId);
        ruleService.heartbeatObservationRule(ruleIdObj, TimeUnit.HOURS.toMillis(1));
    }

    @RequestMapping(value = "/rules/{ruleId}", method = RequestMethod.HEAD)
    @ResponseStatus(HttpStatus.OK)
    public void queryObservationRule(@PathVariable final String ruleId) throws RuleNotFoundRestException {
		checkSecurity(Permission.API_PROXY_RULE_QUERY, null);
        final ProxyObservationRuleId ruleIdObj = new ProxyObservationRuleId(ruleId);
        final ProxyObservationRule rule = ruleService.getObservationRule(ruleIdObj);
        if (rule == null) {
            throw new RuleNotFoundRestException(ruleIdObj);
        }
    }

    /**
     * Adds a rule to the proxy rulebase. The rule should be in a Command
     * message. If the rule is valid and can be added to the rulebase of the
     * proxies then the rule is accepted. If not, an exception is returned.
     * 
     * @param bytes
     * @return
     */
    @RequestMapping(value = "/rulebase", method = RequestMethod.POST)
    public @ResponseBody Command addToRuleBase(@RequestBody final byte[] bytes) {
        logger.finest("Processing command request");
		checkSecurity(Permission.API_PROXY_RULE_ADD, null);
        
        // If we have a command unpack it and return the unpacked command
        Command command;
        try {
            command = Command.parseFrom(bytes);
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Unable to parse incoming data", ex);
            throw new InvalidDataException();
        }
        
        // if client version is 5.4.0 && the command request has a recording then we don't wait for proxies
        // otherwise we wait for proxy poll
        boolean waitForProxies;
        if (contextService.getRestContext() != null
        		&& "5.4.0".equals(contextService.getRestContext().getClientVersion())
        		&& command.getRequest().getActivity().hasRecording())
        {
        	waitForProxies = false;
        }
        else
        {
        	waitForProxies = true;
        }

        Builder responseEnvelope = null;
        switch (command.getType()) {
        case REQUEST:
        {        	
        	// Single request
        	responseEnvelope = addToRuleBase(Collections.singletonList(command.getRequest()), waitForProxies);
            responseEnvelope.setType(Type.RESPONSE);
            responseEnvelope.setResponse(responseEnvelope.getResponses(0));
            responseEnvelope.clearResponses();
        	break;
        }

        case REQUESTS:
        {
        	List<CommandRequest> requestsList = command.getRequestsList();
			responseEnvelope = addToRuleBase(requestsList, waitForProxies);
            break;
        }
        default:
            break;
        }
        if (responseEnvelope == null) {
            logger.log(Level.SEVERE, "Invalid command, unable to build rule");
            throw new MethodFailureException("Invalid command, unable to build rule");
        }

        return responseEnvelope.build();
    }

    /**
     * Heartbeat the rules provided.
     * 
     * @param jsonBytes
     * @return JSON with a list of unknown rules in the given input
     */
    @RequestMapping(value = "/rulebase/heartbeat", method = RequestMethod.POST)
    public @ResponseBody ResponseEntity<byte[]> heartbeatRules(@RequestBody final byte[] jsonBytes) {
		checkSecurity(Permission.API_PROXY_RULE_QUERY, null);
        try {
            final List<String> ruleIds = new ArrayList<String>();
            final String jsonString = new String(jsonBytes, "UTF-8");
            final JSONObject json = new JSONObject(jsonString);
            final JSONArray ids = json.getJSONArray("ruleIds");
            for (int i = 0; i < ids.size(); i++) {
                ruleIds.add(ids.getString(i));
            }

            final List<String> unknown = ruleService.heartbeatRules(ruleIds);
            final JSONObject reply = new JSONObject();
            reply.put("unknownIds", unknown);
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            reply.write(bout);
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            return new ResponseEntity<byte[]>(bout.toByteArray(), headers, HttpStatus.OK);
        } catch (final UnsupportedEncodingException e1) {
            logger.log(Level.SEVERE, "Unable to process heartbeat json data", e1);
            throw new InvalidDataException();
        } catch (final JSONException e1) {
            logger.log(Level.SEVERE, "Unable to process heartbeat json data", e1);
            throw new InvalidDataException();
        }
    }

    /**
     * Adds the given rules to the proxy rulebase, optionally waiting for the
     * affected proxies to poll.
     * 
     * @param requestsList
     * @param waitForProxies
     * @return
     */
    private Builder addToRuleBase(final List<CommandRequest> requestsList, boolean waitForProxies) {
        final Builder replyEnvelope = Command.newBuilder();
        replyEnvelope.setType(Type.RESPONSES);
        Map<String, RuleGroupId> proxyGroupsToWaitFor = new HashMap<String, RuleGroupId>();
        
        for (final CommandRequest request : requestsList) {
            final ProxyRule createdRule = addRule(request);
            final CommandResponse.Builder response = CommandResponse.newBuilder();
            response.setId(createdRule.getId());
            response.setStatus(createdRule.getStateDetails());
            response.setRequestId(request.getRequestId());
            replyEnvelope.addResponses(response);
            proxyGroupsToWaitFor.put(request.getRequestId(), new RuleGroupId(request.getType(), request.getDomain(), request.getEnvironment()));
        }

        if (waitForProxies) {
        	WaitForProxiesToPollResponse proxyPollResponse = proxyService.waitForAllProxiesToPoll(new HashSet<RuleGroupId>(proxyGroupsToWaitFor.values()));
        	for (CommandResponse.Builder response : replyEnvelope.getResponsesBuilderList()) {
        		RuleGroupId proxyGroup = proxyGroupsToWaitFor.get(response.getRequestId());
        		response.setProxiesPolled(proxyPollResponse.forRuleGroup(proxyGroup).getProxiesPolled());
        		response.setProxiesAvailable(proxyPollResponse.forRuleGroup(proxyGroup).getProxiesAvailable());
        	}
        }
        return replyEnvelope;
    }

    /**
     * Adds the given command request to the rule base
     * 
     * @param request
     * @return
     */
    private ProxyRule addRule(final CommandRequest request) {
        final ProxyRule rule = new ProxyRule(request.getType(), request.getDomain(), request.getEnvironment(),
                request.getCondition(), request.getActivity(), request.getOriginator(), request.getHeartbeated());
        return ruleService.addRule(rule);
    }

    /**
     * Get the rule list filtered by type
     * 
     * @param type
     *            The type of rules to return
     * @return The rules
     */
    @RequestMapping(value = "/rulebase", method = RequestMethod.GET)
    public @ResponseBody RuleList queryRules(@RequestParam(required = false) final String type,
            @RequestParam(required = false) final String domain, @RequestParam(required = false) final String env) {
        logger.finest("Getting Proxy Rule status for type: " + type + ", domain: " + domain + ", environment: " + env);
		checkSecurity(Permission.API_PROXY_RULE_QUERY, null);

        ProxyRule.Type enumType = null;
        if (type != null) {
            enumType = ProxyRule.Type.valueOf(type);
        }

        final RuleList.Builder result = RuleList.newBuilder();
        for (final ProxyRule rule : ruleService.getRules(enumType, domain, env)) {
            // Skip rules of type Invalid. These are not valid and should not be
            // present.
            if (!rule.getState().equals(ProxyRule.State.Invalid)) {
                final Rule.Builder copiedRule = Rule.newBuilder();
                copiedRule.setCondition(rule.getCondition());
                copiedRule.addActivities(rule.getActivity());
                final Originator origin = rule.getOriginator();
                if (origin != null) {
                    copiedRule.setOriginator(origin);
                }
                copiedRule.setType(rule.getProxyType());
                result.addRules(copiedRule);
            }
        }

        return result.build();
    }

    /**
     * Get the status of a rule in the rule base
     * 
     * @param id
     * @return
     */
    @RequestMapping(value = "/rulebase/{id}", method = RequestMethod.GET)
    public @ResponseBody CommandResponse getRule(@PathVariable final String id) {
        logger.finest("Getting Proxy Rule status for id: " + id);
		checkSecurity(Permission.API_PROXY_RULE_QUERY, null);

        final ProxyRule rule = ruleService.getRule(id);

        if (rule != null) {
            final CommandResponse.Builder response = CommandResponse.newBuilder();
            response.setId(rule.getId());
            response.setStatus(rule.getStateDetails());
            response.setInvocationCount(rule.getIncovationCount());
            response.setPassthroughCount(rule.getPassthroughCount());
            return response.build();
        } else {
            throw new NoSuchItemException("No rule found for ID " + id);
        }
    }

    /**
     * Delete a rule from the rule base of all proxies
     * 
     * @param id
     */
    @RequestMapping(value = "/rulebase/{id}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public void deleteRule(@PathVariable final String id) {
        logger.finest("Deleting Proxy Rule with id: " + id);
		checkSecurity(Permission.API_PROXY_RULE_DELETE, null);

        final ProxyRule rule = ruleService.removeRule(id, true);

        if (rule == null) {
            throw new NoSuchItemException("No rule found for ID " + id);
        }
    }

    /**
     * When a POST request is made to {server}/observation/{id} this method is
     * invoked to publish a topology observation reported by a proxy to the
     * environments observed by that proxy.
     * 
     * @param id
     *            the identifier of the proxy that generated the observation
     * @param jsonLdBytes
     *            a JSON-LD entity
     */
    @RequestMapping(value = "/observation/{id}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void reportTopologyObservation(@PathVariable final String id, @RequestBody final byte[] jsonLdBytes) {

        logger.fine("Topology observation report received for: " + id);
		checkSecurity(Permission.API_PROXY_CONFIG, null);

        if (jsonLdBytes == null) {
            throw new InvalidDataException();
        } else if (id == null) {
            logger.warning("Null proxy ID passed to observation endpoint");
        } else {
            final ConfiguredProxy proxy = proxyService.getProxy(id);
            if (proxy == null) {
                logger.fine("Observation report ignored for proxy " + id + " Proxy does not exist");
            } else {
                try {
                    final String jsonLdString = new String(jsonLdBytes, "UTF-8");
                    final ProxyId proxyId = new ProxyId(id);
                    final Collection<EnvironmentId> targetEnvironments = proxyService.getObservationEnvironments(proxyId);
                    pubSubService.publish(targetEnvironments, proxyId, jsonLdString);
                } catch (final UnsupportedEncodingException ignore) {
                    // ignored
                }
            }

        }
    }

    /**
     * Thrown when a requested item does not exist; mapped to HTTP 404
     */
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public class NoSuchItemException extends RuntimeException {

        /**
         * Serial version UID
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor for a new NoSuchItemException
         * 
         * @param message
         */
        public NoSuchItemException(final String message) {
            super(message);
        }
    }

	private void checkSecurity(Permission permission, DomainId domainId)
	{
		boolean domainSecurityEnabled = securityEnablementService.isDomainSecurityEnabled();

		if (domainSecurityEnabled)
		{
			if (!permissionCheckService.checkPermission(permission, domainId))
			{
				throw new ForbiddenException();
			}
		}
		else
		{
			contextService.setUpCommandContext(PROXY_USER, null);
		}
	}
}
