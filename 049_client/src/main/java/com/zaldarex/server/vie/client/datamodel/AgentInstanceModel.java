/*
 * Client-side record of one agent instance as reported over the wire. The identity fields id,
 * agentVersion and instanceId are fixed at construction, while host metrics, project details,
 * domain, environment, instance name and status are replaced together by update. Ordering,
 * equality and hashing all rest on the same three keys (id, instanceName and instanceId), so
 * sorted and hashed collections agree on which instances are the same. The running-stubs list is
 * kept by reference and update never replaces it.
 */
package com.zaldarex.server.vie.client.datamodel;

import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;

import java.util.List;

public class AgentInstanceModel implements Comparable<AgentInstanceModel> {
    private final String id;
    private String remoteAddress;
    private final String agentVersion;
    private int availableProcessors;
    private String osName;
    private long freeMemory;
    private double loadAverage;
    private String projectId;
    private String projectName;
    private WireDomain domain;
    private WireEnvironment environment;
    private String projectVersion;
    /**
     * Held as the same list object that was passed in, and getRunningStubs returns that same
     * object, so any change a caller makes to it is visible through this model.
     */
    private final List<StubInstance> runningStubs;
    private final String instanceId;
    private String instanceName;
    private AgentInstanceStatus status;

    /**
     * Stores every argument exactly as given, with no null checks, so a null key field here later
     * affects compareTo, equals and hashCode.
     */
    public AgentInstanceModel(String id,
                                String remoteAddress,
                                String agentVersion,
                                int availableProcessors, 
                                String osName,
                                long freeMemory,
                                double loadAverage,
                                String projectId,
                                String projectName,
                                WireDomain domain,
                                WireEnvironment environment,
                                String projectVersion,
                                List<StubInstance> runningStubs,
                                String instanceId,
                                String instanceName,
                                AgentInstanceStatus status) {
        this.id = id;
        this.remoteAddress = remoteAddress;
        this.agentVersion = agentVersion;
        this.availableProcessors = availableProcessors;
        this.osName = osName;
        this.freeMemory = freeMemory;
        this.loadAverage = loadAverage;
        this.projectId = projectId;
        this.projectName = projectName;
        this.domain = domain;
        this.environment = environment;
        this.projectVersion = projectVersion;
        this.runningStubs = runningStubs;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.status = status;
    }
    
    public String getId() {
        return id;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public String getOsName() {
        return osName;
    }

    public int getAvailableProcessors() {
        return availableProcessors;
    }

    public long getFreePhysicalMemory() {
        return freeMemory;
    }

    public double getLoadAverage() {
        return loadAverage;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public WireDomain getDomain() {
        return domain;
    }

    public WireEnvironment getEnvironment() {
        return environment;
    }

    public List<StubInstance> getRunningStubs() {
        return runningStubs;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public AgentInstanceStatus getStatus() {
        return status;
    }

    /**
     * Overwrites every mutable field in one call, and each argument replaces its field even when
     * it is null, so callers must pass the current value for anything that has not changed. The
     * final fields id, agentVersion and instanceId, and the runningStubs list, are left untouched.
     * Because instanceName is part of equals, hashCode and compareTo, changing it here changes
     * where the object belongs in a hashed or sorted collection.
     */
    public void update(String remoteAddress,
                       String instanceName, 
                       int processors, 
                       String osName, 
                       long freeMem, 
                       double loadAvg,
                       String projectId,
                       String projectName,
                       WireDomain domain,
                       WireEnvironment environment,
                       String projectVersion,
                       AgentInstanceStatus status) {
        this.remoteAddress = remoteAddress;
        this.instanceName = instanceName;
        this.availableProcessors = processors;
        this.osName = osName;
        this.freeMemory = freeMem;
        this.loadAverage = loadAvg;
        this.projectId = projectId;
        this.projectName = projectName;
        this.domain = domain;
        this.environment = environment;
        this.projectVersion = projectVersion;
        this.status = status;
    }

    @Override
    public int compareTo(AgentInstanceModel o) {
        int compare = 0;
        // A null argument gives 1, which is non-zero, so both tie-break steps below are skipped
        // and never dereference o.
        if (o == null) {
            compare = 1;
        } else {
            compare = id.compareTo(o.id);
        }
        // Ties on id fall back to instanceName and then to instanceId. For example, ids "a" and
        // "a" with names "x" and "y" get a negative result from the name step, and instanceId is
        // never consulted.
        if (compare == 0) {
            compare = instanceName.compareTo(o.instanceName);
        }
        if (compare == 0) {
            compare = instanceId.compareTo(o.instanceId);
        }
        return compare;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((instanceId == null) ? 0 : instanceId.hashCode());
        result = prime * result + ((instanceName == null) ? 0 : instanceName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Identical references short-circuit here. Because of the exact class check below, an
        // instance of a subclass never equals a plain AgentInstanceModel.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AgentInstanceModel other = (AgentInstanceModel) obj;
        // Each key is compared null-safely: two nulls match, but a null against a non-null value
        // does not.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (instanceId == null) {
            if (other.instanceId != null) {
                return false;
            }
        } else if (!instanceId.equals(other.instanceId)) {
            return false;
        }
        if (instanceName == null) {
            if (other.instanceName != null) {
                return false;
            }
        } else if (!instanceName.equals(other.instanceName)) {
            return false;
        }
        return true;
    }
}
