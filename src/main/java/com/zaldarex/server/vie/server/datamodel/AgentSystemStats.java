/*
 * Immutable snapshot of one agent host: free physical memory, operating system name and version,
 * architecture, processor count and load average. All six are set once in the public constructor
 * and exposed only through getters.
 */
package com.zaldarex.server.vie.server.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class AgentSystemStats implements IsSerializable {

    /**
     * Stored exactly as the caller passed it, with no unit conversion applied.
     */
    private long freePhysicalMemory;
    private String osName;
    private String osVersion;
    private String architecture;
    private int availableProcessors;
    private double loadAverage;

    // Needed for GWT Serialization
    @SuppressWarnings("unused")
    AgentSystemStats() {

    }

    public AgentSystemStats(final long freePhysicalMemory, final String osName, final String osVersion,
            final String architecture, final int availableProcessors, final double loadAverage) {
        this.freePhysicalMemory = freePhysicalMemory;
        this.osName = osName;
        this.osVersion = osVersion;
        this.architecture = architecture;
        this.availableProcessors = availableProcessors;
        this.loadAverage = loadAverage;
    }

    public long getFreePhysicalMemory() {
        return freePhysicalMemory;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getArchitecture() {
        return architecture;
    }

    public int getAvailableProcessors() {
        return availableProcessors;
    }

    public double getLoadAverage() {
        return loadAverage;
    }

}
