/*
 * Wraps an agent's uuid string as a serializable value whose equality, hash and string form depend
 * on the uuid alone.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * Identifies an agent by its uuid.
 */
public class AgentId implements IsSerializable {

	public String uuid;

	AgentId() {
		// for serialisation
	}

	public AgentId(final String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int hashCode() {
		return Objects.hash(uuid);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AgentId other = (AgentId) obj;
		// Two ids with null uuids count as equal, since Objects.equals treats two nulls as the
		// same.
		return Objects.equals(uuid, other.uuid);
	}

	@Override
	public String toString() {
		return "AgentId [uuid=" + uuid + "]";
	}
}
