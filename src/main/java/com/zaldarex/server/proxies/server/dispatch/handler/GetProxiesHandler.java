/*
 * Assembles the proxy list shown in the GUI from two sources. Configured proxies from the proxy
 * service come first, then agents from the agent read service appear as ENGINE entries. Both are
 * converted to WireProxy, with status, capabilities and the domain and environment pairs they
 * register for. Configured proxies also get an activity level and a polling notice from the
 * observation service, plus a maximum observation level derived from type and version. When an
 * execution context is available, the proxy rules are fetched through it and attached to the same
 * result.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.google.common.base.Optional;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ConfiguredProxy.Status;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
import com.zaldarex.server.proxies.shared.action.GetProxiesAction;
import com.zaldarex.server.proxies.shared.action.GetProxiesResult;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesAction;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesResult;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy.WireActivityLevel;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy.WireProxyStatus;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy.WireProxyType;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.vie.comms.proxy.Proxy.CTGRegistration;
import com.zaldarex.vie.comms.proxy.Proxy.HTTPRegistration;
import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;
import com.zaldarex.vie.comms.proxy.Proxy.Registration;
import com.zaldarex.vie.comms.proxy.Proxy.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.Capabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for servicing requests for Proxies from the GUI{@code .}
 */
public class GetProxiesHandler extends BaseHandler<GetProxiesAction, GetProxiesResult> {
    private static final Logger logger = LoggerFactory.getLogger(GetProxiesHandler.class);

    private final ProxyService proxyService;
    private final DomainReadService domainService;
    private final AgentReadService agentService;
    /**
     * Read for each configured proxy's activity level, and told each time that proxy is polled by
     * this request.
     */
    private final AgentPageProxyObservationService appoService;

    public GetProxiesHandler(final ProxyService httpProxyService,
                             final DomainReadService domainService,
                             final AgentReadService agentService,
                             final AgentPageProxyObservationService appoService) {
        this.proxyService = httpProxyService;
        this.domainService = domainService;
        this.agentService = agentService;
        this.appoService = appoService;
    }

    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    @Override
    public GetProxiesResult execute(final GetProxiesAction action, final ExecutionContext context) throws DispatchException {
        // Every configured proxy is converted, in the order the service returns them. Agents are
        // appended after them.
        final Collection<ConfiguredProxy> serverProxies = proxyService.getProxies();
        final List<WireProxy> wireProxies = new ArrayList<>();

        for (final ConfiguredProxy serverProxy : serverProxies) {
            final WireProxy.WireProxyType type = convertType(serverProxy.getType());
            final String id = serverProxy.getDetails().getId();
            final String name = serverProxy.getDetails().getName();
            final String host = serverProxy.getDetails().getHost();
            final String port = convertPort(serverProxy);
            final String version = serverProxy.getDetails().getVersion();
            final String configLocation = serverProxy.getDetails().getConfigLocation();
            // The log level is converted with name(), so it is the enum constant's name as text.
            final String logLevel = serverProxy.getDetails().getLogLevel().name();
            final WireProxyStatus status = convertStatus(serverProxy.getStatus());
            final long lastPoll = serverProxy.getLastPollTimestamp();
            final boolean hadRegistrationProblems = serverProxy.hadRegistrationProblems();
            final ProxyId proxyId = new ProxyId(id);
            // The activity level is read before this poll is registered with pollProxyId, so the
            // order of these two calls matters.
            final WireActivityLevel activityLevel = appoService.getActivityLevel(proxyId);
            appoService.pollProxyId(proxyId);
            // The wire proxy starts with an empty tag list. Its capabilities and environments are
            // added after construction.
            final int maxSupportedObservationLevel = getMaxSupportedObservationLevel(serverProxy);
            final WireProxy wireProxy = new WireProxy(type, id, name, host, port, version, configLocation, logLevel,
                    status, activityLevel, lastPoll,
                    hadRegistrationProblems, new ArrayList<>(0), maxSupportedObservationLevel);
            wireProxy.setCapabilities(buildProxyCapabilitiesSet(serverProxy.getDetails()));

            // A registration domain with no environment names adds one entry with a null
            // environment. Otherwise it adds one entry per named environment. Example: domain D
            // with environments E1 and E2 adds (D, E1) and (D, E2).
            final List<RegistrationDomain> domains = serverProxy.getDetails().getRegistrationDomainsList();
            for (final RegistrationDomain domain : domains) {
                final List<String> environments = domain.getEnvironmentNamesList();
                if (environments.size() == 0) {
                    wireProxy.addEnvironment(domain.getName(), null);
                } else {
                    for (final String environment : environments) {
                        wireProxy.addEnvironment(domain.getName(), environment);
                    }
                }
            }
            wireProxies.add(wireProxy);
        }

        // Get all Agents

        final Set<String> agentIds = agentService.findAgents(Capabilities.ANY);
        for (final Agent agent : agentService.readAgents(agentIds)) {
            // Host and port are both null when the agent reports no address. The port is turned
            // into text to match the configured-proxy form.
            final String host = agent.hostAndPort.isPresent() ? agent.hostAndPort.get().getHost() : null;
            final String port = agent.hostAndPort.isPresent() ? String.valueOf(agent.hostAndPort.get().getPort()) :  null;
            final WireProxy.WireProxyStatus status;
            // An agent state outside ACTIVE, INACTIVE and LOST throws, which aborts the whole
            // request rather than skipping the agent.
            switch (agent.state) {
                case ACTIVE:
                    status = WireProxy.WireProxyStatus.OK;
                    break;
                case INACTIVE:
                    status = WireProxy.WireProxyStatus.WARNING;
                    break;
                case LOST:
                    status = WireProxy.WireProxyStatus.DISCONNECTED;
                    break;
                default:
                    throw new IllegalStateException("Unknown state: " + agent.state);
            }
            // Tags are copied and sorted case-insensitively, so "alpha" sorts before "Beta".
            final List<String> tags = new ArrayList<>(agent.tags);
            Collections.sort(tags, String.CASE_INSENSITIVE_ORDER);
            // Agent entries use a null log level, an UNKNOWN activity level and a maximum
            // observation level of 0. A missing version becomes "" and a missing last poll becomes
            // 0.
            WireProxy wireProxy = new WireProxy(
                    WireProxyType.ENGINE,
                    agent.id,
                    agent.identifierName,
                    host,
                    port,
                    Optional.fromNullable(agent.version).or(""),
                    agent.configurationLocation,
                    null,
                    status,
                    WireActivityLevel.UNKNOWN,
                    Optional.fromNullable(agent.lastPollTimestamp).or(0L),
                    false,
                    tags,
                    0);
            wireProxy.setCapabilities(new HashSet<>(agent.capabilities));


            // An agent whose registration set is exactly the single UNRESTRICTED entry gets no
            // environments at all. Any other set is listed registration by registration.
            if (!agent.registration.equals(Collections.singleton(AgentRegistration.UNRESTRICTED))) {
                for (final AgentRegistration registration : agent.registration) {
                    // A registration with no domain ID uses "*" as the domain name, with its
                    // environment name or null.
                    if (!registration.domainId.isPresent()) {
                        if (!registration.environmentName.isPresent()) {
                            wireProxy.addEnvironment("*", null);
                        } else {
                            wireProxy.addEnvironment("*", registration.environmentName.get());
                        }
                    } else {
                        // A registration whose domain cannot be read is logged and contributes
                        // nothing. The agent itself stays in the list.
                        final Domain domain = domainService.readDomain(registration.domainId.get());
                        if (domain == null) {
                            logger.warn("Couldn't find domain {} (referenced by {})", registration.domainId.get(), agent);
                        } else {
                            if (!registration.environmentName.isPresent()) {
                                wireProxy.addEnvironment(domain.name, null);
                            } else {
                                wireProxy.addEnvironment(domain.name, registration.environmentName.get());
                            }
                        }
                    }
                }
            }
            wireProxies.add(wireProxy);
        }

        final GetProxiesResult result = new GetProxiesResult(wireProxies);
        // With a null context the result is returned without proxy rules. Otherwise the rules come
        // from a nested GetProxyRulesAction built with null.
        if (context != null) {
            final GetProxyRulesResult proxyRulesResult = context.execute(new GetProxyRulesAction(null));
            result.setProxyRulesResult(proxyRulesResult);
        }
        return result;
    }

    /**
     * Returns 1 for JAVA_AGENT. Every other type returns 2 when its reported version is at least
     * the minimum, or is the literal "unknown", and returns 0 otherwise.
     */
    private int getMaxSupportedObservationLevel(final ConfiguredProxy proxy) {
        final Registration reg = proxy.getDetails();
        if (reg.getType() == ProxyType.JAVA_AGENT) {
            return 1;
        } else {
            String minVersion = "8.6.0.0";
            if (reg.getType() == ProxyType.CTG && reg.hasCtgRegistration()) {
                final CTGRegistration ctg = reg.getCtgRegistration();
                if (ctg.hasCicsType() && ctg.getCicsType() == CTGRegistration.CICSRegType.TS) {
                    minVersion = "8.7.0.0";
                }
            }

            final String version = reg.getVersion();
            final int comparison = VersionUtils.compareReleases(version, minVersion);
            @SuppressWarnings("checkstyle:innerassignment")
            boolean supportsObservations = "unknown".equals(version) ? true
                    : comparison >= 0;

            return supportsObservations ? 2 : 0;
        }
    }

    /**
     * Only HTTP registrations carry a proxy port here. Every other type yields a null port.
     */
    private String convertPort(final ConfiguredProxy serverProxy) {
        Registration reg = serverProxy.getDetails();
        if (ProxyType.HTTP == reg.getType()) {
            HTTPRegistration httpReg = reg.getHttpRegistration();
            return httpReg.getProxyPort();
        }
        return null;
    }

    /**
     * Package-private and static, unlike the other converters. A null type, or one not listed,
     * logs a warning and yields null rather than failing.
     */
    static WireProxy.WireProxyType convertType(final ProxyType serverType) {
        if (serverType != null) {
            switch (serverType) {
            case HTTP:
                return WireProxyType.HTTP;
            case JDBC:
                return WireProxyType.JDBC;
            case TCP:
                return WireProxyType.TCP;
            case CTG:
                return WireProxyType.CTG;
            case JAVA_AGENT:
                return WireProxyType.JAVA_AGENT;
            case SIB:
                return WireProxyType.SIB;
            case SAP_RFC:
                return WireProxyType.SAP_RFC;
            case JMS:
                return WireProxyType.JMS;
            case DB2_Z:
                return WireProxyType.DB2_Z;
            default:
                break;
            }
        }
        logger.warn("Using default case (null) for converting proxy type {} for serialisation", serverType);
        return null;
    }

    /**
     * A null or unlisted status logs a warning and becomes null in the wire object.
     */
    private WireProxy.WireProxyStatus convertStatus(final Status serverStatus) {
        if (serverStatus != null) {
            switch (serverStatus) {
            case OK:
                return WireProxy.WireProxyStatus.OK;
            case Warning:
                return WireProxy.WireProxyStatus.WARNING;
            case Disconnected:
                return WireProxy.WireProxyStatus.DISCONNECTED;
            default:
                break;
            }
        }
        logger.warn("Using default case (null) for converting proxy status {} for serialisation", serverStatus);
        return null;
    }

    /**
     * The strings come from NLSResources keys, so the client receives localised labels, not codes.
     */
    private Set<String> buildProxyCapabilitiesSet(final Registration reg) {
        // A LinkedHashSet keeps the labels in the order they are added.
        Set<String> capabilities = new LinkedHashSet<>();
        // A CTG proxy with CTG details lists recording and routing only when each is enabled, then
        // adds exactly one of cicsTS or cicsTG.
        if (reg.getType() == ProxyType.CTG) {
            if (reg.hasCtgRegistration()) {
                CTGRegistration ctg = reg.getCtgRegistration();
                if (ctg.getRecordingEnabled()) {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
                }
                if (ctg.getRoutingEnabled()) {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_routing"));
                }
                if (ctg.hasCicsType() && ctg.getCicsType() == CTGRegistration.CICSRegType.TS) {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_cicsTS"));
                } else {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_cicsTG"));
                }
            } else {
                // A CTG proxy without CTG details falls back to recording plus cicsTG.
                capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
                capabilities.add(NLSResources.getInstance().get("getProxiesHandler_cicsTG"));
            }
        } else if (reg.getType() == ProxyType.JDBC) {
            // JDBC proxies always list recording and simulation. Every other type lists recording
            // and routing.
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_simulation"));
        } else {
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_routing"));
        }
        return capabilities;
    }
}
