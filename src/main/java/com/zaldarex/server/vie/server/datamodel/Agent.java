/*
 * Holds what the server knows about one connected agent: an identity, address and registration
 * data fixed at construction, plus a status, poll timestamp, HTTP port and capability set that can
 * change afterwards. Equality and hashing use only the id, so two instances with the same id are
 * interchangeable as map keys whatever their other fields hold. The shorter constructors chain
 * into the full one and fill the omitted values with nulls or empty collections.
 */
package com.zaldarex.server.vie.server.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.vie.shared.datamodel.AgentId;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Agent implements IsSerializable {

    public enum Status {
        OK, Warning, Disconnected
    }

    private final String id;
    private String httpPort;
    private final String configurationLocation;
    /**
     * Null until setStatus is first called, and getStatusString calls toString on it, so it must
     * be set before that method is used.
     */
    private Status status;
    private long lastPollTimestamp;
    private final String remoteAddress;
    private final List<RegistrationDomain> registrationDomainsList;
    /**
     * Owned by this object: it is filled only through setCapabilities and handed out only as a
     * copy, so callers cannot change it in place.
     */
    private final Set<String> capabilities = new HashSet<String>();
    private final Map<String, String> configurationMetadata;
    private final Set<String> agentTags;
    private final String identifierName;

    public Agent(final String remoteAddress) {
        // Leaves id null, so every agent built this way equals every other agent with a null id,
        // and all of them hash to 31.
        this(null, null, remoteAddress, Collections.<RegistrationDomain> emptyList());
    }

    public Agent(final String id, final String httpPort, final String remoteAddress,
            final List<RegistrationDomain> registrationDomainsList) {
        // The empty map and set used here come from Collections and cannot be modified, so
        // getConfigurationMetadata and getAgentTags on such an agent return collections that
        // reject additions.
        this(id, remoteAddress, registrationDomainsList, httpPort, null, Collections.<String, String> emptyMap(),
                Collections.<String> emptySet(), null);
    }

    public Agent(final String id, final String remoteAddress, final List<RegistrationDomain> registrationDomainsList,
            final String httpPort, final String configurationLocation,
            final Map<String, String> configurationMetadata, final Set<String> tags, final String identifierName) {
        this.id = id;
        this.remoteAddress = remoteAddress;
        // Lists, maps and sets are stored as given, not copied, so later changes made by the
        // caller show through the getters.
        this.registrationDomainsList = registrationDomainsList;
        this.httpPort = httpPort;
        this.configurationLocation = configurationLocation;
        this.configurationMetadata = configurationMetadata;
        this.agentTags = tags;
        this.identifierName = identifierName;
    }

    public String getId() {
        return id;
    }

    public AgentId getLogicalIdentifier() {
        // Builds a fresh AgentId from the raw id on every call.
        return new AgentId(id);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public long getLastPollTimestamp() {
        return lastPollTimestamp;
    }

    public void setLastPollTimestamp(final long timestamp) {
        this.lastPollTimestamp = timestamp;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getStatusString() {
        return status.toString();
    }

    public Map<String, String> getConfigurationMetadata() {
        return configurationMetadata;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With prime 31 and a start of 1, this gives 31 + id.hashCode(), or 31 for a null id,
        // which agrees with equals comparing id alone.
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Agent other = (Agent) obj;
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public String getHttpPort() {
        return this.httpPort;
    }

    public void setHttpPort(final String httpPort) {
        this.httpPort = httpPort;
    }

    public String getConfigurationLocation() {
        return configurationLocation;
    }

    @Override
    public String toString() {
        return "Agent [id=" + id + " remoteAddress=" + remoteAddress + " httpPort=" + httpPort + "]";
    }

    public List<RegistrationDomain> getRegistrationDomainsList() {
        return registrationDomainsList;
    }

    public void setCapabilities(final List<String> capabilities) {
        // Clearing first makes the set hold exactly the new list, with duplicate entries
        // collapsed; a null list throws after the clear, which leaves the set empty.
        this.capabilities.clear();
        this.capabilities.addAll(capabilities);
    }

    public Set<String> getCapabilities() {
        return new HashSet<String>(capabilities);
    }

    public Set<String> getAgentTags() {
        return agentTags;
    }

    public String getIdentifierName() {
        return identifierName;
    }
}
