/*
 * Identifies an engine by the agent it runs on plus its own uuid, so two engines with the same
 * uuid on different agents stay distinct.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * Identifies an engine by its agent and its own uuid.
 */
public class EngineId implements IsSerializable {

	public AgentId agentId;
	public String uuid;

	EngineId() {
		// for serialisation
	}

	public EngineId(final AgentId agentId, final String uuid) {
		this.agentId = agentId;
		this.uuid = uuid;
	}

	public EngineId(final String agentId, final String uuid) {
		// Always builds a new AgentId, even for a null string, unlike AgentIdAndHost, which keeps
		// a null id as null.
		this(new AgentId(agentId), uuid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(agentId, uuid);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final EngineId other = (EngineId) obj;
		return Objects.equals(agentId, other.agentId)
				&& Objects.equals(uuid, other.uuid);
	}

	@Override
	public String toString() {
		return "EngineId [agentId=" + agentId + ", uuid=" + uuid + "]";
	}
}
