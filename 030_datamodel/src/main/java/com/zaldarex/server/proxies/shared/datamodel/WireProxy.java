/*
 * Holds one proxy's registration details as a GWT-serializable value object for RPC: its kind,
 * identity, network address, version, configuration location, log level, status, last poll time,
 * tags, capability names and a map from domain to environment names. The public constructor sets
 * everything except the capabilities and the environment map. Those are filled in afterwards
 * through setCapabilities and addEnvironment or setEnvironments. Getters return the stored
 * collections themselves, so callers share them with this object.
 */
package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WireProxy implements IsSerializable {

    public enum WireProxyType {
            HTTP, JDBC, TCP, CTG, ENGINE
    }
    
    public enum WireProxyStatus {
            PENDING, OK, WARNING, DISCONNECTED
    }
    
    public static final String PERF_TEST = "com.ibm.rational.rit.capabilities.perf";
    public static final String VIE = "com.ibm.rational.rit.capabilities.vie";
    public static final String PROBE = "com.ibm.rational.rit.capabilities.probe";
    
    /**
     * Maps each domain name to the set of environment names under it. It starts empty so
     * addEnvironment can add without a null check, but setEnvironments may replace it with any
     * map, including null.
     */
    private Map<String, Set<String>> environments = new HashMap<>();
    
    /**
     * GWT serialization needs this no-argument constructor to rebuild the object. It leaves every
     * field except environments at its default: null, 0 or false.
     */
    WireProxy() {
    }
    
    /**
     * Leaves capabilities null until setCapabilities runs, and stores the given tags list as is.
     */
    public WireProxy (WireProxyType type, String id, String host, String port, String version, String configurationLocation, String logLevel, WireProxyStatus status, long lastPoll, boolean hadRegistrationProblems, List<String> tags) {
        this.configurationLocation = configurationLocation;
        setType(type);
        this.id = id;
        this.host = host;
        this.port = port;
        this.version = version;
        this.logLevel = logLevel;
        this.status = status;
        this.lastPoll = lastPoll;
        this.hadRegistrationProblems = hadRegistrationProblems;
        this.tags = tags;
    }

    public WireProxyType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the map's live key view, so removing a domain through it also drops that domain's
     * environment set.
     */
    public Set<String> getDomains() {
        return environments.keySet();
    }

    /**
     * Gives null, not an empty set, for a domain that never had an environment added.
     */
    public Set<String> getEnvironments(String domain) {
        return environments.get(domain);
    }
    
    /**
     * Creates the set the first time a domain is seen, and the set keeps duplicates out. For
     * example, calling addEnvironment("d", "e") twice leaves {d=[e]}.
     */
    public void addEnvironment(String domain, String environment) {
        if (!environments.containsKey(domain)) {
            Set<String> set = new HashSet<>();
            environments.put(domain, set);
        }
        environments.get(domain).add(environment);
    }

    public Map<String, Set<String>> getEnvironments() {
        return environments;
    }

    public void setEnvironments(Map<String, Set<String>> environments) {
        this.environments = environments;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    public String getConfigurationLocation() {
        return configurationLocation;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public WireProxyStatus getStatus() {
        return status;
    }

    public long getLastPollTimestamp() {
        return lastPoll;
    }
    
    /**
     * Null after either constructor until setCapabilities is called.
     */
    public Set<String> getCapabilities() {
        return capabilities;
    }

    
    public void setType(WireProxyType type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setConfigurationLocation(String configurationLocation) {
        this.configurationLocation = configurationLocation;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
    
    public void setStatus(WireProxyStatus status) {
        this.status = status;
    }
    
    /**
     * Writes the same field the constructor's lastPoll argument fills, as a raw long with no
     * conversion.
     */
    public void setLastPollTimestamp(long lastPoll) {
        this.lastPoll = lastPoll;
    }
    
    public void setCapabilities(Set<String> capabilities) {
        this.capabilities = capabilities;
    }
    
    /**
     * Only the public constructor sets this flag, since the class has no setter for it.
     */
    public boolean hadRegistrationProblems() {
        return hadRegistrationProblems;
    }

    private String id;
    private String host;
    private String port;
    private String version;
    private String configurationLocation;
    private String logLevel;
    private WireProxyStatus status;
    private long lastPoll;
    private WireProxyType type;
    private boolean hadRegistrationProblems;
    private List<String> tags;
    private Set<String> capabilities;

    /**
     * Returns the list given to the constructor, or null after the no-argument constructor.
     */
    public List<String> getTags() {
        return tags;
    }
    
    
}
