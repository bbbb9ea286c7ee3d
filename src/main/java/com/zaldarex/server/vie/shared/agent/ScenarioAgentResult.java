/*
 * Groups the agent results of one scenario's stubs under that scenario's id and travels over GWT
 * RPC; equality and hashing use both fields.
 */
package com.zaldarex.server.vie.shared.agent;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import java.util.List;
import java.util.Objects;

/**
 * The agent results of the stubs a scenario started.
 */
public class ScenarioAgentResult implements IsSerializable {

	public List<AgentResult> stubResults;
	public ScenarioId scenarioId;

	ScenarioAgentResult() {
		// for serialisation
	}

	public ScenarioAgentResult(final List<AgentResult> stubResults, final ScenarioId scenarioId) {
		this.stubResults = stubResults;
		this.scenarioId = scenarioId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(stubResults, scenarioId);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ScenarioAgentResult other = (ScenarioAgentResult) obj;
		// List equality depends on order, so the same results in another order make two objects
		// unequal; a null list equals only another null list.
		return Objects.equals(stubResults, other.stubResults)
				&& Objects.equals(scenarioId, other.scenarioId);
	}

	@Override
	public String toString() {
		return "ScenarioAgentResult [stubResults=" + stubResults + ", scenarioId=" + scenarioId + "]";
	}
}
