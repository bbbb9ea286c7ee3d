/*
 * Deployment descriptor for a group of agents: agent-group criteria, engine criteria and one stub
 * configuration deployed together. It has the same shape as StubDeploymentDescriptor but takes
 * AgentGroupCriteria, so one configuration can target either a count of tagged agents or an
 * explicit set of agents. ScenarioDetails holds a collection of these groups.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class StubDeploymentDescriptorGroup implements IsSerializable {

  /**
   * GWT RPC uses this constructor; it leaves all fields null.
   */
  StubDeploymentDescriptorGroup() {
  }

  public StubDeploymentDescriptorGroup(final AgentGroupCriteria agentSelection,
                                       final StubConfigurationDetails stubConfigurationDetails) {
    // Sets the engine to standardEngine(), a non-dedicated engine with an empty option list.
    this(agentSelection, EngineCriteria.standardEngine(), stubConfigurationDetails);
  }

  public StubDeploymentDescriptorGroup(final AgentGroupCriteria agentCriteria,
                                       final EngineCriteria engineCriteria,
                                       final StubConfigurationDetails stubConfiguration) {
    this.agentCriteria = agentCriteria;
    this.engineCriteria = engineCriteria;
    this.stubConfiguration = stubConfiguration;
  }

  /**
   * Hash and equals cover the same three fields, so groups that differ only in agent selection
   * still count as different.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((agentCriteria == null) ? 0 : agentCriteria.hashCode());
    result = prime * result + ((engineCriteria == null) ? 0 : engineCriteria.hashCode());
    result = prime * result + ((stubConfiguration == null) ? 0 : stubConfiguration.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    StubDeploymentDescriptorGroup other = (StubDeploymentDescriptorGroup) obj;
    if (agentCriteria == null) {
      if (other.agentCriteria != null) {
        return false;
      }
    } else if (!agentCriteria.equals(other.agentCriteria)) {
      return false;
    }
    // A null engine, which the three-argument constructor allows, equals only another null engine.
    if (engineCriteria == null) {
      if (other.engineCriteria != null) {
        return false;
      }
    } else if (!engineCriteria.equals(other.engineCriteria)) {
      return false;
    }
    if (stubConfiguration == null) {
      if (other.stubConfiguration != null) {
        return false;
      }
    } else if (!stubConfiguration.equals(other.stubConfiguration)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "StubDeploymentDescriptorGroup [agentCriteria=" + agentCriteria + ", engineCriteria= " + engineCriteria
        + ", stubConfiguration=" + stubConfiguration + "]";
  }

  public AgentGroupCriteria agentCriteria;
  public EngineCriteria engineCriteria;
  public StubConfigurationDetails stubConfiguration;
}
