/*
 * Builds the JSON body that describes either an execution agent or a configured intercept proxy,
 * flattening both into one shape: id, category, type, host, ports, registration, last activity,
 * state, file locations, version, attributes and system info. Each constructor reads its source
 * object and fills the private fields, and the annotated getters expose them to Jackson under
 * fixed property names. Source-specific statuses are translated into the shared State enum through
 * immutable bimaps. Registration sets are turned into one "; "-joined string of localized NLS
 * messages, and agent domain ids are resolved to names through the DomainReadService.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Iterables;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.agent.alt.AgentState;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

@JsonPropertyOrder({ "id", "identifier", "type", "host", "state" })
public class AgentResponseBody {

    public enum Category {
        @JsonProperty("executor")
            EXECUTOR,
        @JsonProperty("intercept")
            INTERCEPT,
        @JsonProperty("probe")
            PROBE;
    }

    public enum State {
        @JsonProperty("connected")
            CONNECTED,
        @JsonProperty("unknown")
            UNKNOWN,
        @JsonProperty("disconnected")
            DISCONNECTED;
    }

    // Non-static inner class, so it reads the enclosing instance's state field; it is serialized
    // as a nested object holding only "state".
    public class Status {
        @JsonProperty("state")
        public State getState() {
            return state;
        }
    }

    // The outer constructors set these package-private fields directly; the proxy constructor
    // fills only os, so cores and mem stay null there and are omitted from the output.
    public static class SystemInfo {

        String os;
        Long mem;
        Integer cores;

        @JsonProperty("os")
        public String getOS() {
            return os;
        }
        @JsonProperty("cores")
        @JsonInclude(value=Include.NON_NULL)
        public Integer getCores() {
            return cores;
        }
        @JsonProperty("mem")
        @JsonInclude(value=Include.NON_NULL)
        public String getMemory() {
            // Zero or negative memory is treated like a missing value and returns null, so
            // NON_NULL drops the "mem" property.
            if(mem != null && mem > 0) {
                return humanReadableByteCount(mem);
            }else {
                return null;
            }
        }

        /**
         * Uses decimal 1000-based units. For 1,500,000, log(1500000)/log(1000) is about 2.06,
         * which truncates to exp 2 and picks 'M', and 1500000/1000^2 gives "1.5 MB". Values under
         * 1000 are returned as a raw count such as "999 B", and String.format uses the default
         * locale for the decimal separator.
         */
        public static String humanReadableByteCount(long bytes) {
            if (bytes < 1000) return bytes + " B";
            int exp = (int) (Math.log(bytes) / Math.log(1000));
            char pre = "kMGTPE".charAt(exp-1);
            return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
        }   
    }

    // An AgentState with no entry here maps to null, which leaves the response state null.
    private static final BiMap<AgentState, State> executorStateMappings = ImmutableBiMap.of(
            AgentState.ACTIVE, State.CONNECTED,
            AgentState.INACTIVE, State.UNKNOWN,
            AgentState.LOST, State.DISCONNECTED
    );

    // Public display labels for proxy types. The proxy constructor maps the main type and every
    // additional capability through this map, and Guava's Joiner rejects null parts, so each type
    // that can reach that join needs an entry here.
    public static final BiMap<ProxyType, String> proxyTypeMappings = ImmutableBiMap.<ProxyType, String>builder()
            .put(ProxyType.CTG,        "CICS")
            .put(ProxyType.DB2_Z,      "DB2/z")
            .put(ProxyType.HTTP,       "HTTP(S)")
            .put(ProxyType.JAVA_AGENT, "JAVA")
            .put(ProxyType.JDBC,       "JDBC")
            .put(ProxyType.JMS,        "JMS")
            .put(ProxyType.SAP_RFC,    "SAP")
            .put(ProxyType.SIB,        "SIB")
            .put(ProxyType.TCP,        "TCP")
            .build();

    // A proxy status with no entry here maps to null, which leaves the response state null.
    private static final BiMap<ConfiguredProxy.Status, State> proxyStateMappings = ImmutableBiMap.of(
            ConfiguredProxy.Status.OK, State.CONNECTED,
            ConfiguredProxy.Status.Warning, State.UNKNOWN,
            ConfiguredProxy.Status.Disconnected, State.DISCONNECTED
    );

    private String id;
    private Category category;
    private String type;
    private String identifier;
    private String host;
    private String registration;
    private String lastActivity;
    private State state;
    private String logFileLocation;
    private String configFileLocation;
    private String version;
    private String ports;
    // Defaults to an empty list, so proxy responses, which never set it, serialize attributes as
    // [].
    private java.util.Collection<String> attributes = Collections.emptyList();
    // Created eagerly so systemInfo is present even when the source supplies few or no values.
    private SystemInfo sysInfo = new SystemInfo();

    public AgentResponseBody(final Agent agent, final DomainReadService domainReadService) {
        this.id = agent.id;

        // Only an agent whose capabilities equal exactly the single probe capability is a probe;
        // any additional or different capability makes it an executor.
        if (agent.capabilities.equals(Collections.singleton("com.ibm.rational.rit.capabilities.probe"))) {
            this.category = Category.PROBE;
            this.type = "PROBE";
        }
        else {
            this.category = Category.EXECUTOR;
            this.type = "AGENT";
        }

        this.identifier = agent.identifierName;

        // Without a host and port, both host and ports stay null; ports otherwise holds the single
        // port as text, e.g. "8080".
        if (agent.hostAndPort.isPresent()) {
            this.host = agent.hostAndPort.get().getHost();
            this.ports = String.valueOf(agent.hostAndPort.get().getPort());
        }

        this.registration = buildRegistrationString(agent.registration, domainReadService);

        // Epoch milliseconds become an ISO-8601 UTC string; 0 would give "1970-01-01T00:00:00Z". A
        // null timestamp leaves lastActivity null, so the property is omitted.
        if (agent.lastPollTimestamp != null) {
            this.lastActivity = Instant.ofEpochMilli(agent.lastPollTimestamp).toString();
        }
        else {
            this.lastActivity = null;
        }

        this.state = executorStateMappings.get(agent.state);

        // The log location comes from the agent's configuration metadata under the "logsDirectory"
        // key and is null when that key is absent.
        this.logFileLocation = agent.configurationMetadata.get("logsDirectory");
        this.configFileLocation = agent.configurationLocation;
        this.version = agent.version;
        this.attributes = agent.tags;
        this.sysInfo.cores = agent.processorCount;
        this.sysInfo.os = agent.osName;
        this.sysInfo.mem = agent.freeMemory;
    }

    public AgentResponseBody(final ConfiguredProxy proxy, final DomainReadService domainReadService) {
        this.id = proxy.getDetails().getId();
        this.category = Category.INTERCEPT;

        // Labels the proxy by its main type followed by its additional capabilities, each passed
        // through proxyTypeMappings; an HTTP proxy with an extra TCP capability gives "HTTP(S),
        // TCP".
        this.type = Joiner.on(", ").join(
                StreamSupport.stream(
                        Iterables.concat(
                                Collections.singleton(proxy.getType()),
                                proxy.getDetails().getAdditionalCapabilityList()
                        ).spliterator(), false
                ).map(proxyTypeMappings::get).iterator()
        );

        this.identifier = proxy.getDetails().getName();
        this.host = proxy.getDetails().getHost();

        // Only HTTP proxies report a port, read from their HTTP registration; ports stays null for
        // every other type.
        if (proxy.getType() == ProxyType.HTTP) {
                String httpPort = proxy.getDetails().getHttpRegistration().getProxyPort();
                this.ports = httpPort;
        }

        this.registration = buildRegistrationString(proxy.getDetails().getRegistrationDomainsList(), domainReadService);

        // The proxy timestamp is a primitive, so zero or a negative value stands for "no activity"
        // instead of null.
        if (proxy.getLastPollTimestamp() > 0L) {
            this.lastActivity = Instant.ofEpochMilli(proxy.getLastPollTimestamp()).toString();
        }
        else {
            this.lastActivity = null;
        }

        this.state = proxyStateMappings.get(proxy.getStatus());

        // Proxies have no log file, so the property is written as null.
        this.logFileLocation = null;
        this.configFileLocation = proxy.getDetails().getConfigLocation();
        this.version = proxy.getDetails().getVersion();
        this.sysInfo.os = proxy.getDetails().getOsName();
    }

    @JsonProperty("id")
    public String getId() {

        return id;
    }

    @JsonProperty("category")
    public Category getCategory() {
        return category;
    }

    @JsonProperty("type")
    @JsonInclude(value=Include.NON_NULL)
    public String getType() {
        return type;
    }

    @JsonProperty("identifier")
    @JsonInclude(value=Include.NON_NULL)
    public String getIdentifier() {
        return identifier;
    }

    @JsonProperty("host")
    public String getHost() {
        return host;
    }

    @JsonProperty("registration")
    public String getRegistration() {
        return registration;
    }

    // Returns a fresh Status wrapper on each call; it appears as "status": {"state": ...} in the
    // JSON.
    @JsonProperty("status")
    public Status getState(){
        return new Status();
    }

    @JsonProperty("lastActivity")
    @JsonInclude(value=Include.NON_NULL)
    public String getLastActivity() {
        return lastActivity;
    }

    @JsonProperty("version")
    public String version() {
        return version;
    }

    @JsonProperty("configFile")
    public String getconfigFileLocation() {
        return configFileLocation;
    }

    @JsonProperty("logFile")
    public String getLogFileLocation() {
        return logFileLocation;
    }

    @JsonProperty("ports")
    public String getPorts() {
        return ports;
    }

    @JsonProperty ("attributes")
    public java.util.Collection<String> getAttributes(){
        return this.attributes;
    }

    @JsonProperty("systemInfo")
    public SystemInfo getSystemInfo(){
        return sysInfo;
    }

    // Produces one localized phrase per agent registration entry and joins them with "; ". An
    // entry with a domain id is looked up by id, and "Unknown Domain" is used when the lookup
    // returns null. An entry with neither a domain nor an environment adds nothing.
    private static String buildRegistrationString(final Set<AgentRegistration> registration, final DomainReadService domainReadService) {
        final List<String> stringList = new ArrayList<>();

        for (final AgentRegistration entry : registration) {
            // Registration bound to a specific domain
            if (entry.domainId.isPresent()) {
                final Domain domain = domainReadService.readDomain(entry.domainId.get());
                final String domainName = (domain != null)? domain.name: "Unknown Domain";

                if (entry.environmentName.isPresent()) {
                    // Covers the case where both a domain and one environment are given.
                    stringList.add(NLSResources.getInstance().get("AgentResponseBody_domainAndEnv", domainName, entry.environmentName.get()));
                }
                else {
                    // A domain without an environment applies to all of that domain's
                    // environments.
                    stringList.add(NLSResources.getInstance().get("AgentResponseBody_domainAllEnv", domainName));
                }
            }
            else if (entry.environmentName.isPresent()){
                // An environment without a domain applies to that environment name in every
                // domain.
                stringList.add(NLSResources.getInstance().get("AgentResponseBody_allDomainsEnvName", entry.environmentName.get()));
            }
        }

        // An empty registration set, or one holding only unrestricted entries, yields the single
        // all-domains message.
        if (stringList.isEmpty()) {
            stringList.add(NLSResources.getInstance().get("AgentResponseBody_allDomains"));
        }

        return String.join("; ", stringList);
    }

    // A domain name of "*" means every domain. Named domains produce a phrase either for all their
    // environments or for a comma-separated environment list, and "*" entries that list
    // environments produce an all-domains phrase for those environments.
    private static String buildRegistrationString(final Collection<Proxy.RegistrationDomain> registration, final DomainReadService domainReadService) {
        final List<String> stringList = new ArrayList<>();

        for (final Proxy.RegistrationDomain entry : registration) {
            if (!"*".equals(entry.getName())) {
                if (entry.getEnvironmentNamesList().isEmpty()) {
                    stringList.add(NLSResources.getInstance().get("AgentResponseBody_nameAllEnv", entry.getName()));
                }
                else {
                    stringList.add(NLSResources.getInstance().get("AgentResponseBody_nameEnvList", entry.getName(), Joiner.on(", ").join(entry.getEnvironmentNamesList())));
                }
            }
            else {
                if (entry.getEnvironmentNamesList().isEmpty()) {
                    // A "*" entry with no environments ends the loop, so later entries are not
                    // rendered, while phrases already collected are kept.
                    break;
                }
                else {
                    stringList.add(NLSResources.getInstance().get("AgentResponseBody_allDomainEnvList",  Joiner.on(", ").join(entry.getEnvironmentNamesList())));
                }
            }
        }

        // If nothing was collected, including when the first entry is an unrestricted "*", the
        // all-domains message is used.
        if (stringList.isEmpty()) {
            stringList.add(NLSResources.getInstance().get("AgentResponseBody_allDomains2"));
        }

        return String.join("; ", stringList);
    }
}
