/*
 * Serializable description of one proxy's identity, location, state and supported domains with
 * their environments. The constructor sets everything except environments and capabilities, which
 * are filled afterwards through addEnvironment, setEnvironments and setCapabilities. Collections
 * are stored and returned by reference, so changing a returned set, map or list changes the proxy
 * itself.
 */
package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class WireProxy implements IsSerializable {

    /**
     * Capability identifier strings, although nothing in this class compares the capabilities set
     * against them.
     */
    public static final String PERF_TEST = "com.ibm.rational.rit.capabilities.perf";
    public static final String VIE = "com.ibm.rational.rit.capabilities.vie";
    public static final String PROBE = "com.ibm.rational.rit.capabilities.probe";

    /**
     * Observation levels as plain ints in rising order. This class never checks the stored maximum
     * level against them.
     */
    public static final int OBSERVATION_LEVEL_NONE = 0;
    public static final int OBSERVATION_LEVEL_STATISTICS = 1;
    public static final int OBSERVATION_LEVEL_RESOURCES = 2;

    /**
     * The ordinals follow declaration order, so reordering these constants changes ordinal and
     * compareTo results.
     */
    public enum WireProxyType {
        HTTP,
        JDBC,
        TCP,
        CTG,
        JAVA_AGENT,
        SIB,
        SAP_RFC,
        JMS,
        DB2_Z,
        ENGINE
    }

    /**
     * Declared from lowest to highest after UNKNOWN, so compareTo follows that order.
     */
    public enum WireActivityLevel {
        UNKNOWN,
        NONE,
        LOW,
        MEDIUM,
        HIGH
    }

    public enum WireProxyStatus {
        PENDING,
        OK,
        WARNING,
        DISCONNECTED
    }

    private String id;

    private String identifierName;

    // The domains and their environments that are supported.
    // domain => environments
    private Map<String, Set<String>> environments = new HashMap<String, Set<String>>();

    private String host;

    private String port;

    private String version;

    private String configurationLocation;

    private String logLevel;

    private WireProxyStatus status;
    /**
     * Read and written as getLastPollTimestamp and setLastPollTimestamp, and no unit or conversion
     * is applied.
     */
    private long lastPoll;

    private WireProxyType type;

    /**
     * Has no setter, so it is fixed by the constructor.
     */
    private boolean hadRegistrationProblems;

    private List<String> tags;

    /**
     * The constructor does not set this, so it stays null until setCapabilities is called.
     */
    private Set<String> capabilities;

    private WireActivityLevel activityLevel;

    /**
     * Stored as passed, with no check against the OBSERVATION_LEVEL constants.
     */
    private int maxSupportedObservationLevel;

    /**
     * Leaves the environments map empty and every other field at its default, so the type, status
     * and capabilities are null.
     */
    WireProxy() {
        // For serialization
    }

    /**
     * The name argument is stored as identifierName, and the tags list keeps the caller's
     * reference. The environments map stays empty and the capabilities stay null.
     */
    public WireProxy(final WireProxyType type, final String id, final String name,
            final String host, final String port, final String version,
            final String configurationLocation, final String logLevel,
            final WireProxyStatus status, WireActivityLevel activityLevel,
            final long lastPoll, final boolean hadRegistrationProblems,
            final List<String> tags, final int maxSupportedObservationLevel) {
        this.configurationLocation = configurationLocation;
        setType(type);
        this.id = id;
        this.identifierName = name;
        this.host = host;
        this.port = port;
        this.version = version;
        this.logLevel = logLevel;
        this.status = status;
        this.activityLevel = activityLevel;
        this.lastPoll = lastPoll;
        this.hadRegistrationProblems = hadRegistrationProblems;
        this.tags = tags;
        this.maxSupportedObservationLevel = maxSupportedObservationLevel;
    }

    public WireProxyType getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    public Set<String> getDomains() {
        // Returns a live view of the map's keys, so removing a domain from it also removes that
        // domain's environments.
        return environments.keySet();
    }

    public Set<String> getEnvironments(String domain) {
        // Returns null for a domain that has had no environment added, and otherwise the live set.
        return environments.get(domain);
    }

    public void addEnvironment(String domain, String environment) {
        // Creates the domain's set on first use, and the HashSet ignores a repeated environment.
        // For example, adding ("d","e1"), ("d","e1") and then ("d","e2") leaves {d=[e1, e2]}.
        if (!environments.containsKey(domain)) {
            Set<String> set = new HashSet<String>();
            environments.put(domain, set);
        }
        environments.get(domain).add(environment);
    }

    public Map<String, Set<String>> getEnvironments() {
        // Returns the internal map itself, not a copy.
        return environments;
    }

    public void setEnvironments(final Map<String, Set<String>> environments) {
        // Replaces the map wholesale, and passing null makes getDomains and addEnvironment throw
        // NullPointerException.
        this.environments = environments;
    }

    public String getHost() {
        return this.host;
    }

    public String getPort() {
        return this.port;
    }

    public String getVersion() {
        return this.version;
    }

    public String getConfigurationLocation() {
        return this.configurationLocation;
    }

    public String getLogLevel() {
        return this.logLevel;
    }

    public WireProxyStatus getStatus() {
        return this.status;
    }

    public long getLastPollTimestamp() {
        return this.lastPoll;
    }

    public Set<String> getCapabilities() {
        return this.capabilities;
    }

    public void setType(final WireProxyType type) {
        this.type = type;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setConfigurationLocation(final String configurationLocation) {
        this.configurationLocation = configurationLocation;
    }

    public void setLogLevel(final String logLevel) {
        this.logLevel = logLevel;
    }

    public void setStatus(final WireProxyStatus status) {
        this.status = status;
    }

    public void setLastPollTimestamp(final long lastPoll) {
        this.lastPoll = lastPoll;
    }

    public void setCapabilities(final Set<String> capabilities) {
        this.capabilities = capabilities;
    }

    public boolean hadRegistrationProblems() {
        return hadRegistrationProblems;
    }

    public List<String> getTags() {
        return tags;
    }

    public WireActivityLevel getActivityLevel() {
        return this.activityLevel;
    }

    public int getMaxSupportedObservationLevel() {
        return maxSupportedObservationLevel;
    }

}
