/*
 * Reply to a stub start, carrying an AgentSelectionSummary and a list of AgentResultId values. The
 * one-argument constructor leaves resultIds null, so readers of the list must handle null as well
 * as an empty list. equals and hashCode cover both fields and treat null fields without throwing.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class StartStubResult implements Result {

	public List<AgentResultId> resultIds;
	public AgentSelectionSummary agentSelectionSummary;

	// for GWT serialization
	@SuppressWarnings("unused")
	StartStubResult() {}

	public StartStubResult(AgentSelectionSummary agentSelectionSummary,
			List<AgentResultId> resultIds) {
		this.agentSelectionSummary = agentSelectionSummary;
		this.resultIds = resultIds;
	}

	public StartStubResult(AgentSelectionSummary agentSelectionSummary) {
		this.agentSelectionSummary = agentSelectionSummary;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((agentSelectionSummary == null) ? 0 : agentSelectionSummary
						.hashCode());
		// With both fields null, the result goes from 31*1+0=31 to 31*31+0=961. The list
		// contributes List.hashCode, which depends on element order.
		result = prime * result
				+ ((resultIds == null) ? 0 : resultIds.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StartStubResult other = (StartStubResult) obj;
		if (agentSelectionSummary == null) {
			if (other.agentSelectionSummary != null) {
				return false;
			}
		} else if (!agentSelectionSummary.equals(other.agentSelectionSummary)) {
			return false;
		}
		if (resultIds == null) {
			if (other.resultIds != null) {
				return false;
			}
		} else if (!resultIds.equals(other.resultIds)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "StartStubResult [resultIds=" + resultIds
				+ ", agentSelectionSummary=" + agentSelectionSummary + "]";
	}

}
