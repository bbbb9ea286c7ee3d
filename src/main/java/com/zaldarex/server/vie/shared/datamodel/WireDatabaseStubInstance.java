/*
 * Snapshot of one stub instance of a database for the dashboard: identifier, name, version, group,
 * the agent running it, a metrics map and its status. It is built once through the constructor,
 * read through getters and serialised through GWT RPC. Value equality covers every field, the
 * metrics included, so it tells whether two snapshots are identical rather than whether they
 * describe the same instance.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Map;
import java.util.Objects;

/**
 * A stub instance of a database as the dashboard shows it.
 */
public class WireDatabaseStubInstance implements IsSerializable {

	private StubInstanceId stubInstanceUuid;
	private String name;
	private String version;
	private String group;
	private WireAgentInstance agentInstance;
	private Map<String, WireMetricValue> metrics;
	private StubInstanceStatus state;

	WireDatabaseStubInstance() {
		// for serialisation
	}

	/**
	 * The metrics map is stored as given, not copied, so later changes by the caller show through
	 * getMetrics and alter equals and hashCode.
	 */
	public WireDatabaseStubInstance(final StubInstanceId stubInstanceUuid, final String name, final String version, final String group, final WireAgentInstance agentInstance, final Map<String, WireMetricValue> metrics, final StubInstanceStatus state) {
		this.stubInstanceUuid = stubInstanceUuid;
		this.name = name;
		this.version = version;
		this.group = group;
		this.agentInstance = agentInstance;
		this.metrics = metrics;
		this.state = state;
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

	public String getGroup() {
		return group;
	}

	public WireAgentInstance getAgentInstance() {
		return agentInstance;
	}

	public Map<String, WireMetricValue> getMetrics() {
		return metrics;
	}

	public StubInstanceStatus getState() {
		return state;
	}

	@Override
	public int hashCode() {
		// Map hashing and equality go by entries, so two snapshots whose metrics hold the same
		// keys with equal values match whatever the map's insertion order.
		return Objects.hash(stubInstanceUuid, name, version, group, agentInstance, metrics, state);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WireDatabaseStubInstance other = (WireDatabaseStubInstance) obj;
		return Objects.equals(stubInstanceUuid, other.stubInstanceUuid)
				&& Objects.equals(name, other.name)
				&& Objects.equals(version, other.version)
				&& Objects.equals(group, other.group)
				&& Objects.equals(agentInstance, other.agentInstance)
				&& Objects.equals(metrics, other.metrics)
				&& Objects.equals(state, other.state);
	}

	@Override
	public String toString() {
		return "WireDatabaseStubInstance [stubInstanceUuid=" + stubInstanceUuid + ", name=" + name + ", version=" + version + ", group=" + group + ", agentInstance=" + agentInstance + ", metrics=" + metrics + ", state=" + state + "]";
	}
}
