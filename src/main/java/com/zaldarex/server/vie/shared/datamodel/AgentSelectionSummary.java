/*
 * Reports how placing stub instances on agents went: an overall status, the problems found, and
 * how many instances were assigned out of those requested. isSuccess reduces the status to a
 * yes-or-no answer and ignores the other fields.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.List;
import java.util.Objects;

/**
 * The outcome of placing stub instances on agents.
 */
public class AgentSelectionSummary implements IsSerializable {

	public DeploymentPatternStatus status;
	public List<AgentSelectionProblem> problems;
	/**
	 * Both counts are stored as passed, and the constructor does not compare them; for example, 3
	 * assigned of 5 requested is kept next to whatever status was given.
	 */
	public int assignedStubInstances;
	public int requestedStubInstances;

	AgentSelectionSummary() {
		// for serialisation
	}

	public AgentSelectionSummary(final DeploymentPatternStatus status, final List<AgentSelectionProblem> problems, final int assignedStubInstances, final int requestedStubInstances) {
		this.status = status;
		this.problems = problems;
		this.assignedStubInstances = assignedStubInstances;
		this.requestedStubInstances = requestedStubInstances;
	}

	public boolean isSuccess() {
		// Only the SUCCESS status counts, whatever the counts or the problems list hold; a null
		// status gives false because the enum is compared by reference.
		return status == DeploymentPatternStatus.SUCCESS;
	}

	@Override
	public int hashCode() {
		return Objects.hash(status, problems, assignedStubInstances, requestedStubInstances);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AgentSelectionSummary other = (AgentSelectionSummary) obj;
		return Objects.equals(status, other.status)
				&& Objects.equals(problems, other.problems)
				&& assignedStubInstances == other.assignedStubInstances
				&& requestedStubInstances == other.requestedStubInstances;
	}

	@Override
	public String toString() {
		return "AgentSelectionSummary [status=" + status + ", problems=" + problems + ", assignedStubInstances=" + assignedStubInstances + ", requestedStubInstances=" + requestedStubInstances + "]";
	}
}
