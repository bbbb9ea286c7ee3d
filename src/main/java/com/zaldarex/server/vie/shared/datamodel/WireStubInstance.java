/*
 * Describes one stub instance as sent over GWT RPC: name, version, group label, project id,
 * hosting agent, metrics, response-time details, status, scenario flag and agent criteria.
 * Identity rests solely on stubInstanceUuid, since equals and hashCode ignore every other field,
 * so a newer snapshot of the same instance counts as equal to an older one in any set or map.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public class WireStubInstance implements IsSerializable {

	private StubInstanceId stubInstanceUuid;
	private String name;
	private String version;
	private String groupLabel;
	private String projectUniqueId;
	private WireAgentInstance agentInstance;
	/**
	 * Metric values keyed by string, kept as passed in without copying.
	 */
	private Map<String, WireMetricValue> metrics;
	private ResponseTimeDetails responseTime;
	private StubInstanceStatus state;
	private boolean runningInScenario;
	private AgentCriteria agentCriteria;

	// default constructor for serialisation
	WireStubInstance() {
	}
	
	/**
	 * Sets only the id and leaves every other field null or false; because equality uses only the
	 * id, this matches a fully populated instance with the same id in hash lookups.
	 */
	public WireStubInstance(StubInstanceId stubInstanceUuid) {
		this.stubInstanceUuid = stubInstanceUuid;
	}

	public WireStubInstance(StubInstanceId stubInstanceId,
			String name, String version, String groupLabel,
			String projectUniqueId, WireAgentInstance agentInstance,
			Map<String, WireMetricValue> metrics,
			ResponseTimeDetails responseTime, StubInstanceStatus state,
			boolean runningInScenario, AgentCriteria agentCriteria) {
		this.stubInstanceUuid = stubInstanceId;
		this.name = name;
		this.version = version;
		this.groupLabel = groupLabel;
		this.projectUniqueId = projectUniqueId;
		this.agentInstance = agentInstance;
		this.metrics = metrics;
		this.responseTime = responseTime;
		this.state = state;
		this.runningInScenario = runningInScenario;
		this.agentCriteria = agentCriteria;
	}

	public StubInstanceId getStubInstanceUuid() {
		return stubInstanceUuid;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public String getProjectUniqueId() {
		return projectUniqueId;
	}

	public WireAgentInstance getAgentInstance() {
		return agentInstance;
	}

	public Map<String, WireMetricValue> getMetrics() {
		return metrics;
	}

	public ResponseTimeDetails getResponseTime() {
		return responseTime;
	}

	public StubInstanceStatus getState() {
		return state;
	}

	public boolean isRunningInScenario() {
		return runningInScenario;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 for a null id, and a key-only instance hashes the same as a full one with the
		// same id.
		result = prime
				* result
				+ ((stubInstanceUuid == null) ? 0 : stubInstanceUuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WireStubInstance other = (WireStubInstance) obj;
		if (stubInstanceUuid == null) {
			if (other.stubInstanceUuid != null)
				return false;
		} else if (!stubInstanceUuid.equals(other.stubInstanceUuid))
			return false;
		return true;
	}

	/**
	 * agentInstance is printed with the inherited Object.toString, which shows its class name and
	 * hash rather than its fields and so never loops back through the agent's stub list; state,
	 * runningInScenario and agentCriteria are left out.
	 */
	@Override
	public String toString() {
		return "WireStubInstance [id=" + stubInstanceUuid + ", name=" + name
				+ ", version=" + version + ", groupLabel=" + groupLabel
				+ ", projectUniqueId=" + projectUniqueId + ", agentInstance="
				+ agentInstance + ", stubInstanceUuid=" + stubInstanceUuid
				+ ", metrics=" + metrics + ", responseTime=" + responseTime
				+ "]";
	}

	public AgentCriteria getAgentCriteria() {
		return agentCriteria;
	}

}
