/*
 * Holds a snapshot of one agent as sent over GWT RPC: its address, agent version, instance name
 * and UUID, project, domain and environment, deploy string, stub instances, host stats, status,
 * tags and dedicated-deployment settings. The public constructor fills every field, and the class
 * offers only getters, though the list, set and collection are kept as passed in. Equality and
 * hashing rest on id, instance name and instance UUID, while the logical engine identifier uses
 * only id and instance UUID.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class WireAgentInstance implements IsSerializable {

	private String id;
	private String remoteAddress;
	private String agentVersion;
	private String instanceName;
	private String instanceUUID;
	private String projectUUID;
	private String projectName;
	private String projectVersion;
	private DomainDetails domain;
	private EnvironmentDetails environment;
	private String deployString;
	/**
	 * A WireStubInstance in this list can point back to this agent through its agentInstance
	 * field, forming a cycle, but equals and hashCode in both classes never follow that link, so
	 * neither recurses.
	 */
	private List<WireStubInstance> wireStubs;
	private WireSystemStats wireStats;
	private WireAgentInstanceStatus status;
	private Set<String> agentTags;
	private boolean dedicatedDeployment;
	/**
	 * Declared as Collection, but the public constructor accepts only a List, so a value set
	 * through it is a List or null.
	 */
	private Collection<String> dedicatedDeploymentJvmOptions;

	// default for serialisation
	WireAgentInstance() {
	}

	/**
	 * Stores every argument by reference with no copying or null checks, and takes wireStats
	 * before the stub list, in a different order from the fields.
	 */
	public WireAgentInstance(String id, String remoteAddress,
			String agentVersion, String instanceName, String instanceUUID,
			String projectUUID, String projectName, String projectVersion,
			DomainDetails domain, EnvironmentDetails environment,
			String deployString, WireSystemStats wireStats,
			List<WireStubInstance> serialisableStubs,
			WireAgentInstanceStatus status, Set<String> agentTags,
			boolean dedicatedInstance, List<String> dedicatedDeploymentJvmOptions) {
		this.id = id;
		this.status = status;
		this.remoteAddress = remoteAddress;
		this.agentVersion = agentVersion;
		this.instanceName = instanceName;
		this.instanceUUID = instanceUUID;
		this.projectUUID = projectUUID;
		this.projectName = projectName;
		this.projectVersion = projectVersion;
		this.domain = domain;
		this.environment = environment;
		this.deployString = deployString;
		this.wireStubs = serialisableStubs;
		this.wireStats = wireStats;
		this.agentTags = agentTags;
		this.dedicatedDeployment = dedicatedInstance;
		this.dedicatedDeploymentJvmOptions = dedicatedDeploymentJvmOptions;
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

	public String getInstanceName() {
		return instanceName;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public String getProjectUUID() {
		return projectUUID;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getProjectVersion() {
		return projectVersion;
	}

	public DomainDetails getDomain() {
		return domain;
	}

	public EnvironmentDetails getEnvironment() {
		return environment;
	}

	public String getDeployString() {
		return deployString;

	}

	public List<WireStubInstance> getWireStubs() {
		return wireStubs;
	}

	public WireSystemStats getWireStats() {
		return wireStats;
	}

	public WireAgentInstanceStatus getStatus() {
		return status;
	}

	public Set<String> getAgentTags() {
		return agentTags;
	}

	/**
	 * Builds a new EngineId on each call from id and instanceUUID only, leaving out instanceName,
	 * so two agents that differ only by name share a logical identifier yet are not equal.
	 */
	public EngineId getLogicalIdentifier() {
		return new EngineId(id, instanceUUID);
	}

	public boolean isDedicatedDeployment() {
		return dedicatedDeployment;
	}

	public Collection<String> getDedicatedDeploymentJvmOptions() {
		return dedicatedDeploymentJvmOptions;
	}

	/**
	 * Uses the same three fields as equals, so equal agents hash alike; with all three null the
	 * result is 31*31*31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((instanceName == null) ? 0 : instanceName.hashCode());
		result = prime * result
				+ ((instanceUUID == null) ? 0 : instanceUUID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match means a subclass instance never equals this class.
		if (getClass() != obj.getClass())
			return false;
		WireAgentInstance other = (WireAgentInstance) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (instanceName == null) {
			if (other.instanceName != null)
				return false;
		} else if (!instanceName.equals(other.instanceName))
			return false;
		if (instanceUUID == null) {
			if (other.instanceUUID != null)
				return false;
		} else if (!instanceUUID.equals(other.instanceUUID))
			return false;
		return true;
	}
}
