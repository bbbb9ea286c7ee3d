/*
 * Holds the outcome of one agent selection run: which stub deployment descriptors each agent
 * received, plus a summary holding status and problems. The selector fills both during
 * performSelection; getStatus, getProblems and isSuccess delegate to the summary, so they need it
 * set first.
 */
package com.zaldarex.server.vie.server.agent.selection;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.zaldarex.server.vie.shared.datamodel.AgentId;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.DeploymentPatternStatus;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;

import java.util.List;

public class DeploymentPattern {

	// Stub deployments assigned to each agent.
	public final Multimap<AgentId, StubDeploymentDescriptor> agentStubs = ArrayListMultimap.create();
	/**
	 * Left null on construction; the selector assigns it before any step records problems or
	 * status.
	 */
	public AgentSelectionSummary agentSelectionSummary;

	public Multimap<AgentId, StubDeploymentDescriptor> getAgentStubs() {
		return agentStubs;
	}

	public DeploymentPatternStatus getStatus() {
		return agentSelectionSummary.status;
	}

	/**
	 * Returns the summary's problems field itself, so adding to it records a problem in the
	 * summary.
	 */
	public List<AgentSelectionProblem> getProblems() {
		return agentSelectionSummary.problems;
	}

	public boolean isSuccess() {
		return agentSelectionSummary.isSuccess();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality both cover the summary and the assignment multimap; ArrayListMultimap
		// compares value lists, so the order of descriptors per agent matters.
		result = prime * result + ((agentSelectionSummary == null) ? 0 : agentSelectionSummary.hashCode());
		result = prime * result + ((agentStubs == null) ? 0 : agentStubs.hashCode());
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
		DeploymentPattern other = (DeploymentPattern) obj;
		if (agentSelectionSummary == null) {
			if (other.agentSelectionSummary != null)
				return false;
		} else if (!agentSelectionSummary.equals(other.agentSelectionSummary))
			return false;
		if (agentStubs == null) {
			if (other.agentStubs != null)
				return false;
		} else if (!agentStubs.equals(other.agentStubs))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DeploymentPattern [agentStubs=" + agentStubs + ", agentSelectionSummary=" + agentSelectionSummary
				+ "]";
	}
}
