/*
 * Value object wrapping a set of agent selection tags; equality, hash code and text form all
 * derive only from that set, so two instances holding equal sets behave as the same map key.
 */
package com.zaldarex.server.vie.shared.datamodel;

import java.util.Set;

public class AgentSelectionDetails 
{

	/**
	 * Stored as given, not copied, so changing the set after use as a hash key changes the hash
	 * code.
	 */
	public final Set<String> agentSelectionTags;

	public AgentSelectionDetails(Set<String> agentSelectionTags) {
		this.agentSelectionTags = agentSelectionTags;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null set gives 31 * 1 + 0 = 31, and such an instance equals only another null-set
		// instance.
		result = prime * result
				+ ((agentSelectionTags == null) ? 0 : agentSelectionTags.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AgentSelectionDetails other = (AgentSelectionDetails) obj;
		if (agentSelectionTags == null) {
			if (other.agentSelectionTags != null)
				return false;
		} else if (!agentSelectionTags.equals(other.agentSelectionTags))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AgentSelectionDetails [agentSelectionTags="
				+ agentSelectionTags + "]";
	}
	
	
	
}
