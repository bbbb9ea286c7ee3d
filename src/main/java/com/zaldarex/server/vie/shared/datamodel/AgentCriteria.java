package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Which agent a stub instance is to run on: one named agent (agent, agents) or one agent with the tags.
 */
public class AgentCriteria implements IsSerializable {

	public AgentIdAndHost agent;
	public Set<AgentIdAndHost> agents;
	public int agentCount;
	public Set<String> agentTags;

	AgentCriteria() {
		// for serialisation
	}

	/**
	 * Any one agent, no tags required.
	 */
	public static final AgentCriteria ANY_AGENT = new AgentCriteria(Collections.<String> emptySet());

	/**
	 * One specific agent.
	 */
	public AgentCriteria(final AgentIdAndHost agent) {
		this.agent = agent;
		this.agents = new HashSet<AgentIdAndHost>(Collections.singleton(agent));
		this.agentCount = 1;
	}

	/**
	 * One agent carrying all the given tags.
	 */
	public AgentCriteria(final Set<String> agentTags) {
		this.agentTags = agentTags;
		this.agentCount = 1;
	}

	@Override
	public int hashCode() {
		return Objects.hash(agent, agents, agentCount, agentTags);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AgentCriteria other = (AgentCriteria) obj;
		return Objects.equals(agent, other.agent)
				&& Objects.equals(agents, other.agents)
				&& agentCount == other.agentCount
				&& Objects.equals(agentTags, other.agentTags);
	}

	@Override
	public String toString() {
		return "AgentCriteria [agent=" + agent + ", agents=" + agents + ", agentCount=" + agentCount + ", agentTags=" + agentTags + "]";
	}
}
