/*
 * Builds the JSON view of either an agent or a configured proxy so both can appear in one list.
 * Each constructor copies values from its source into the same private fields, translating states
 * and proxy types through fixed bidirectional maps. Jackson then reads the annotated getters,
 * leaving out values marked NON_NULL or NON_EMPTY when they are absent. The nested SystemInfo,
 * Status and Registration classes shape the "systemInfo", "status" and "registrations" objects.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Iterables;
import com.google.common.net.HostAndPort;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.agent.alt.AgentState;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

@JsonPropertyOrder({
        "id", "identifier", "type", "host", "state"
})
public class AgentResponseBody {

    public enum State {
        @JsonProperty("connected") CONNECTED,
        @JsonProperty("unknown") UNKNOWN,
        @JsonProperty("disconnected") DISCONNECTED,
    }

    // Each listed agent state maps to exactly one response state; an unlisted state makes get
    // return null, so the serialized state would be null.
    private static final BiMap<AgentState, State> executorStateMappings = ImmutableBiMap.of(
            AgentState.ACTIVE, State.CONNECTED,
            AgentState.INACTIVE, State.UNKNOWN,
            AgentState.LOST, State.DISCONNECTED
    );

    // Public so other code can translate in both directions. The proxy constructor needs every
    // type it meets, including additional capabilities, to have an entry here, because Joiner
    // rejects a null element.
    public static final BiMap<Proxy.ProxyType, String> proxyTypeMappings = ImmutableBiMap.<Proxy.ProxyType, String>builder()
            .put(Proxy.ProxyType.CTG, "CICS")
            .put(Proxy.ProxyType.DB2_Z, "DB2/z")
            .put(Proxy.ProxyType.HTTP, "HTTP(S)")
            .put(Proxy.ProxyType.JAVA_AGENT, "JAVA")
            .put(Proxy.ProxyType.JDBC, "JDBC")
            .put(Proxy.ProxyType.JMS, "JMS")
            .put(Proxy.ProxyType.SAP_RFC, "SAP")
            .put(Proxy.ProxyType.SIB, "SIB")
            .put(Proxy.ProxyType.TCP, "TCP")
            .build();

    // Uses the same three response states as the agent map, keyed by proxy status instead.
    private static final BiMap<ConfiguredProxy.Status, State> proxyStateMappings = ImmutableBiMap.of(
            ConfiguredProxy.Status.OK, State.CONNECTED,
            ConfiguredProxy.Status.Warning, State.UNKNOWN,
            ConfiguredProxy.Status.Disconnected, State.DISCONNECTED
    );

    public enum Category {
        @JsonProperty("executor") EXECUTOR,
        @JsonProperty("intercept") INTERCEPT,
        @JsonProperty("probe") PROBE;
    }

    
    private String id;
    private Category category;
    private String type;
    private String identifier;
    private String host;
    private String lastActivity;
    private State state;
    private String logFileLocation;
    private String configFileLocation;
    private String version;
    private String ports;
    // Starts empty, so a proxy-built body, which never sets attributes, serializes an empty array
    // rather than null.
    private Collection<String> attributes = Collections.emptyList();

    // Created eagerly so the constructors can fill its fields directly; a proxy sets only os.
    private SystemInfo sysInfo = new SystemInfo();

    public static class SystemInfo {
        String os;
        Long mem;
        Integer cores;

        public SystemInfo() {}

        @JsonProperty("os")
        public String getOS() {
            return os;
        }

        @JsonProperty("cores")
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public Integer getCores() {
            return cores;
        }

        @JsonProperty("mem")
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public String getMemory() {
            // Null or non-positive memory gives null, so NON_NULL leaves "mem" out of the JSON.
            if (mem != null && mem > 0) {
                return humanReadableByteCount(mem);
            }
            return null;
        }

        /**
         * Uses powers of 1000. For example, 1500 gives log(1500)/log(1000) ≈ 1.06, so exp is 1,
         * the prefix is 'k' and the result is "1.5 kB". Any value under 1000, including zero or a
         * negative value, returns "n B" directly. String.format uses the default locale, so the
         * decimal separator can vary.
         */
        public static String humanReadableByteCount(long bytes) {
            if (bytes < 1000) return bytes + " B";
            int exp = (int) (Math.log(bytes) / Math.log(1000));
            char pre = ("kMGTPE").charAt(exp-1);
            return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
        }
    }

    // Non-static, so getState reads the enclosing body's state; it serializes as a nested object
    // holding "state".
    public class Status {
        @JsonProperty("state")
        public State getState() {
            return state;
        }
    }

    private List<Registration> registrations;

    public static class Registration {
        Long domainId;
        String domainName;
        List<String> environmentNames = new ArrayList<>();

        public Registration() {

        }

        /**
         * An absent domain id becomes null, and the list holds at most the one optional
         * environment name.
         */
        public Registration(AgentRegistration registration) {
            this.domainId = registration.domainId.orNull();
            if (registration.environmentName.isPresent()) {
                environmentNames.add(registration.environmentName.get());
            }
        }

        /**
         * Proxy registrations carry a domain name rather than an id and may list several
         * environments.
         */
        public Registration(Proxy.RegistrationDomain registration) {
            this.domainName = registration.getName();
            this.environmentNames.addAll(registration.getEnvironmentNamesList());
        }

        @JsonProperty("domainId")
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public Long getDomainId() {
            return domainId;
        }

        @JsonProperty("domainName")
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public String getDomainName() {
            return domainName;
        }

        @JsonProperty("environmentNames")
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public List<String> getEnvironmentNames() {
            return environmentNames;
        }
    }

    public AgentResponseBody(final Agent agent) {
        this.id = agent.id;
        // An agent is a probe only when its capabilities equal a set holding just the probe
        // capability string; an agent with that capability plus any other is an executor.
        if (agent.capabilities.equals(Collections.singleton("com.ibm.rational.rit.capabilities.probe"))) {
            category = Category.PROBE;
            type = "PROBE";
        } else {
            category = Category.EXECUTOR;
            type = "AGENT";
        }
        this.identifier = agent.identifierName;
        // Host and ports stay null when the agent has no address; ports holds the single port as
        // text.
        if (agent.hostAndPort.isPresent()) {
            this.host = agent.hostAndPort.get().getHost();
            this.ports = String.valueOf(agent.hostAndPort.get().getPort());
        }
        this.registrations = agent.registration.stream().map(Registration::new).collect(Collectors.toList());
        // Epoch milliseconds are rendered as an ISO-8601 instant; for example, 0 becomes
        // "1970-01-01T00:00:00Z".
        if (agent.lastPollTimestamp != null) {
            this.lastActivity = Instant.ofEpochMilli(agent.lastPollTimestamp).toString();
        } else {
            this.lastActivity = null;
        }
        this.state = executorStateMappings.get(agent.state);
        this.logFileLocation = agent.configurationMetadata.get("logsDirectory");
        this.configFileLocation = agent.configurationLocation;
        this.version = agent.version;
        this.attributes = agent.tags;
        this.sysInfo.cores = agent.processorCount;
        this.sysInfo.os = agent.osName;
        // "mem" in the JSON comes from the agent's free memory value.
        this.sysInfo.mem = agent.freeMemory;
    }

    public AgentResponseBody(final ConfiguredProxy proxy) {
        this.id = proxy.getDetails().getId();
        this.category = Category.INTERCEPT;
        // The proxy's main type comes first, followed by each additional capability, all mapped to
        // display names and joined with ", ". For example, HTTP plus JMS gives "HTTP(S), JMS".
        this.type = Joiner.on(", ").join(
                StreamSupport.stream(Iterables.concat(
                        Collections.singleton(proxy.getType()),
                        proxy.getDetails().getAdditionalCapabilityList()
                ).spliterator(), false).map(t -> proxyTypeMappings.get(t)).iterator()
        );
        this.identifier = proxy.getDetails().getName();
        this.host = proxy.getDetails().getHost();
        // Only HTTP proxies report a port; for any other type, ports stays null.
        if (proxy.getType() == Proxy.ProxyType.HTTP) {
            this.ports = proxy.getDetails().getHttpRegistration().getProxyPort();
        }
        this.registrations = proxy.getDetails().getRegistrationDomainsList().stream().map(Registration::new).collect(Collectors.toList());
        // Here a zero or negative timestamp means no activity, giving a null lastActivity that
        // NON_NULL omits.
        if (proxy.getLastPollTimestamp() > 0) {
            this.lastActivity = Instant.ofEpochMilli(proxy.getLastPollTimestamp()).toString();
        } else {
            this.lastActivity = null;
        }
        this.state = proxyStateMappings.get(proxy.getStatus());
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
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getType() {
        return type;
    }

    @JsonProperty("identifier")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getIdentifier() {
        return identifier;
    }

    @JsonProperty("host")
    public String getHost() {
        return host;
    }

    @JsonProperty("registrations")
    public List<Registration> getRegistrations() {
        return registrations;
    }

    // Serialized under "status" as a fresh wrapper object on each call, with the state nested
    // inside it.
    @JsonProperty("status")
    public Status getState() {
        return new Status();
    }

    @JsonProperty("lastActivity")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getLastActivity() {
        return lastActivity;
    }

    // The method name lacks "get", so it is serialized only because of the annotation.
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

    @JsonProperty("attributes")
    public Collection<String> getAttributes() {
        return attributes;
    }

    @JsonProperty("systemInfo")
    public SystemInfo getSystemInfo() {
        return sysInfo;
    }
}
