/*
 * Describes which agents a stub group should run on, in one of two forms: a required agent count
 * with a set of selection tags, or an explicit set of agents with their hosts. Each public
 * constructor fills only its own form and leaves the other fields at 0 or null. Equality covers
 * all three fields.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Set;

public class AgentGroupCriteria implements IsSerializable {

  AgentGroupCriteria() {
  }

  public AgentGroupCriteria(final int agentCount, final Set<String> agentSelectionTags) {
    this.agentCount = agentCount;
    this.agentTags = agentSelectionTags;
  }

  public AgentGroupCriteria(Set<AgentIdAndHost> agents) {
    this.agents = agents;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // agentCount is 0 when the explicit-agents constructor was used, so in that case this step
    // only multiplies by 31.
    result = prime * result + agentCount;
    result = prime * result + (agentTags == null ? 0 : agentTags.hashCode());
    result = prime * result + (agents == null ? 0 : agents.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AgentGroupCriteria other = (AgentGroupCriteria) obj;
    if (agentCount != other.agentCount)
      return false;
    if (agentTags == null) {
      if (other.agentTags != null)
        return false;
    } else if (!agentTags.equals(other.agentTags))
      return false;
    if (agents == null) {
      if (other.agents != null)
        return false;
    } else if (!agents.equals(other.agents))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "AgentGroupCriteria [agentCount=" + agentCount + ", agentTags=" + agentTags + ", agents=" + agents + "]";
  }

  public int agentCount;
  public Set<String> agentTags;
  public Set<AgentIdAndHost> agents;
}
