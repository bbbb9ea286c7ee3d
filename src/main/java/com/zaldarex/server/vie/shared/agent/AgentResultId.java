/*
 * Value key for an agent result that pairs an environment id with a numeric id; GWT RPC carries it
 * between client and server, and equals and hashCode both use the two fields.
 */
package com.zaldarex.server.vie.shared.agent;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import java.util.Objects;

/**
 * Identifies an agent result record.
 */
public class AgentResultId implements IsSerializable {

	public EnvironmentId environmentId;
	public long id;

	AgentResultId() {
		// for serialisation
	}

	public AgentResultId(final EnvironmentId environmentId, final long id) {
		this.environmentId = environmentId;
		this.id = id;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal keys land in the same bucket;
		// a null environmentId hashes without error.
		return Objects.hash(environmentId, id);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AgentResultId other = (AgentResultId) obj;
		return Objects.equals(environmentId, other.environmentId)
				&& id == other.id;
	}

	@Override
	public String toString() {
		return "AgentResultId [environmentId=" + environmentId + ", id=" + id + "]";
	}
}
