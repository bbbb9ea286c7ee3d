/*
 * Holds the server-side view of one registered proxy: its registration details, last poll time,
 * health status, supported proxy types and a configuration builder that collects log and
 * observation levels. Status and poll time are plain fields that callers such as the expiry check
 * set. Level setters lock the configuration builder and stamp an update time only when the value
 * actually changes.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.EnumSet;
import java.util.Set;

public class ConfiguredProxy {

    /**
     * Health states set from poll age by ProxyExpiryChecker.
     */
    public static enum Status {
        OK,
        Warning,
        Disconnected
    }

    /**
     * Milliseconds of the last poll, compared against the timestamp service clock, and zero until
     * set.
     */
    private long lastPollTimestamp;
    private Status status;
    private Proxy.Registration details;
    /**
     * Mutable builder handed out by getConfiguration, while the level setters here synchronize on
     * it before reading or writing.
     */
    private final Proxy.Configuration.Builder configuration = Proxy.Configuration.newBuilder();
    private final Proxy.ProxyType type;
    private boolean hadRegistrationProblems;
    private final Set<Proxy.ProxyType> supportedTypes;

    public ConfiguredProxy(final Proxy.ProxyType type, final Proxy.Registration registrationRequest) {
        this.type = type;
        this.details = registrationRequest;
        this.status = Status.OK;

        // EnumSet.of gives a mutable set seeded with the primary type, so the registration's
        // additional capabilities can be added, and duplicates collapse.
        this.supportedTypes = EnumSet.of(type);
        supportedTypes.addAll(registrationRequest.getAdditionalCapabilityList());
    }

    public long getLastPollTimestamp() {
        return lastPollTimestamp;
    }

    public void setLastPollTimestamp(final long lastPollTimestamp) {
        this.lastPollTimestamp = lastPollTimestamp;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public String getStatusString() {
        return this.status.toString();
    }

    public Proxy.Registration getDetails() {
        return this.details;
    }

    public Proxy.Configuration.Builder getConfiguration() {
        return this.configuration;
    }

    public Proxy.ProxyType getType() {
        return this.type;
    }

    public boolean isSupportedType(final Proxy.ProxyType proxyType) {
        return supportedTypes.contains(proxyType);
    }

    public boolean hadRegistrationProblems() {
        return this.hadRegistrationProblems;
    }

    public void hadRegistrationProblems(final boolean hadRegistrationProblems) {
        this.hadRegistrationProblems = hadRegistrationProblems;
    }

    /**
     * The name must match a Level constant exactly, otherwise valueOf throws
     * IllegalArgumentException.
     */
    public void setLogLevel(final String logLevel) {
        setLogLevel(Logger.LogEvent.Level.valueOf(logLevel));
    }

    public void setLogLevel(final Logger.LogEvent.Level level) {
        // The registration details are rebuilt with the new level on every call and outside the
        // lock, while the configuration changes only when the level differs.
        details = details.toBuilder().setLogLevel(level).build();
        synchronized (this.configuration) {
            if (level != configuration.getLogLevel()) {
                configuration.setLogLevel(level);
                configuration.setLastLogLevelUpdate(System.currentTimeMillis());
            }
        }
    }

    public void setObservationLevel(final int obsLevel) {
        synchronized (this.configuration) {
            if (obsLevel != configuration.getObservationLevel()) {
                configuration.setObservationLevel(obsLevel);
                // Observation changes stamp lastUpdated, whereas log level changes stamp the
                // separate lastLogLevelUpdate field.
                configuration.setLastUpdated(System.currentTimeMillis());
            }
        }
    }
}
