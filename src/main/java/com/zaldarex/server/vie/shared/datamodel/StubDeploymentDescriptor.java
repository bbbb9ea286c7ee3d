/*
 * Bundles what is needed to deploy one stub: criteria for choosing the agent, criteria for the
 * engine, and the stub's configuration. The two-argument constructor supplies a new default
 * EngineCriteria that is not dedicated and has no JVM options, so callers who leave out the engine
 * still get a non-null one. Equality covers all three parts.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class StubDeploymentDescriptor implements IsSerializable {

  /**
   * GWT RPC uses this no-argument constructor; all three fields stay null.
   */
  StubDeploymentDescriptor() {
  }

  public StubDeploymentDescriptor(final AgentCriteria agentCriteria,
                                  final StubConfigurationDetails stubConfiguration) {
    // This gives the same result as EngineCriteria.standardEngine(), which also just calls new
    // EngineCriteria().
    this(agentCriteria, new EngineCriteria(), stubConfiguration);
  }

  public StubDeploymentDescriptor(final AgentCriteria agentCriteria,
								  final EngineCriteria engineCriteria,
                                  final StubConfigurationDetails stubConfiguration) {
    this.agentCriteria = agentCriteria;
	this.engineCriteria = engineCriteria;
    this.stubConfiguration = stubConfiguration;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (agentCriteria == null ? 0 : agentCriteria.hashCode());
    result = prime * result + (engineCriteria == null ? 0 : engineCriteria.hashCode());
    result = prime * result + (stubConfiguration == null ? 0 : stubConfiguration.hashCode());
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
    StubDeploymentDescriptor other = (StubDeploymentDescriptor) obj;
    if (agentCriteria == null) {
      if (other.agentCriteria != null) {
        return false;
      }
    } else if (!agentCriteria.equals(other.agentCriteria)) {
      return false;
    }
    // Engine criteria compare by the dedicated flag and the option list, so descriptors that
    // differ only in JVM options are unequal.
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
    // The text output labels agentCriteria as agentSelection.
    return "StubDeploymentDescriptor [agentSelection=" + agentCriteria
			+ ", engineCriteria= " + engineCriteria + ", stubConfiguration=" + stubConfiguration + "]";
  }

  public AgentCriteria agentCriteria;
  public EngineCriteria engineCriteria;
  public StubConfigurationDetails stubConfiguration;
}
