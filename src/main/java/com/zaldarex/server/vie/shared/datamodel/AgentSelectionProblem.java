/*
 * Reports why agent selection failed for one stub deployment by pairing a problem type with the
 * descriptor it concerns. The type supplies the identifier string exposed through
 * HasProblemIdentifier. Equality depends on the type and on the whole descriptor.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.overrides.HasProblemIdentifier;

public class AgentSelectionProblem implements HasProblemIdentifier, IsSerializable {

  /**
   * Each constant carries a fixed hyphenated identifier string, which getProblemIdentifierString
   * returns unchanged.
   */
  public enum AgentSelectionProblemType implements HasProblemIdentifier, IsSerializable {
    AGENT_CRITERIA_NOT_SATISFIED("agent-criteria-unsatisfied"),
    REUSED_AGENT_FOR_SAME_STUB("reused-agent"),
    ENGINE_CRITERIA_NOT_SATISFIED("engine-criteria-unsatisfied");

    private AgentSelectionProblemType(final String identifier) {
      this.identifier = identifier;
    }

    private String identifier;

    @Override
    public String getProblemIdentifierString() {
      return this.identifier;
    }
  }

  /**
   * GWT RPC uses this no-argument constructor; it leaves type and descriptor null.
   */
  AgentSelectionProblem() {
  }

  public AgentSelectionProblem(final AgentSelectionProblemType type, final StubDeploymentDescriptor descriptor) {
    this.type = type;
    this.stubDeploymentDescriptor = descriptor;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (stubDeploymentDescriptor == null ? 0 : stubDeploymentDescriptor.hashCode());
    result = prime * result + (type == null ? 0 : type.hashCode());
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
    AgentSelectionProblem other = (AgentSelectionProblem) obj;
    if (stubDeploymentDescriptor == null) {
      if (other.stubDeploymentDescriptor != null)
        return false;
    } else if (!stubDeploymentDescriptor.equals(other.stubDeploymentDescriptor))
      return false;
    // Enum constants are single instances, so comparing references is enough here.
    if (type != other.type)
      return false;
    return true;
  }

  /**
   * Delegates to the type's identifier; with a null type, as the no-argument constructor leaves
   * it, this call throws NullPointerException.
   */
  @Override
  public String getProblemIdentifierString() {
    return this.type.getProblemIdentifierString();
  }

  @Override
  public String toString() {
    return "AgentSelectionProblem [type=" + type + ", stubDeployment=" + stubDeploymentDescriptor + "]";
  }

  public AgentSelectionProblemType type;
  public StubDeploymentDescriptor stubDeploymentDescriptor;
}
