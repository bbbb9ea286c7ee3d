/*
 * Pairs an optional agent id with a host name; the string constructor wraps the raw id, and
 * equality covers both parts.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * An agent as chosen by a user: its id (may be null) and its host name.
 */
public class AgentIdAndHost implements IsSerializable {

	public AgentId agentId;
	public String hostname;

	AgentIdAndHost() {
		// for serialisation
	}

	public AgentIdAndHost(final AgentId agentId, final String hostname) {
		this.agentId = agentId;
		this.hostname = hostname;
	}

	public AgentIdAndHost(final String agentId, final String hostname) {
		// A null string becomes a null AgentId rather than an AgentId holding null, so the result
		// still equals an instance built directly with a null AgentId and the same host.
		this(agentId == null ? null : new AgentId(agentId), hostname);
	}

	@Override
	public int hashCode() {
		return Objects.hash(agentId, hostname);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AgentIdAndHost other = (AgentIdAndHost) obj;
		return Objects.equals(agentId, other.agentId)
				&& Objects.equals(hostname, other.hostname);
	}

	@Override
	public String toString() {
		return "AgentIdAndHost [agentId=" + agentId + ", hostname=" + hostname + "]";
	}
}
