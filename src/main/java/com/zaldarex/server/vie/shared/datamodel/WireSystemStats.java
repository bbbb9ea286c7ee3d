/*
 * Carries a snapshot of host resources for GWT RPC: free physical memory, operating system name
 * and version, architecture, processor count and load average, all set once through the
 * constructor and read through getters.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class WireSystemStats implements IsSerializable {

	private long freePhysicalMemory;
	private String osName;
	private String osVersion;
	private String architecture;
	private int availableProcessors;
	/**
	 * Stored exactly as supplied with no range check, and with no equals override, two stats
	 * objects compare by identity.
	 */
	private double loadAverage;

	// default constructor for serialisation
	WireSystemStats() {
	}

	public WireSystemStats(long freePhysicalMemory, String osName,
			String osVersion, String architecture, int availableProcessors,
			double loadAverage) {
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
