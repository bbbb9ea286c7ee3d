/*
 * Extends a scenario reference with the groups of stub deployment descriptors the scenario holds.
 * Equality and hashing build on the parent's and add the stub groups.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;

import java.util.Collection;

public class ScenarioDetails extends ScenarioReference {
  public ScenarioDetails(long id, String name, String owner, EnvironmentReference environmentReference,
						 ScenarioStatus status,
						 Collection<StubDeploymentDescriptorGroup> stubGroups) {

    super(id, name, owner, environmentReference, status);
    this.stubs = stubGroups;
  }


  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + (stubs == null ? 0 : stubs.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    // The getClass test after the parent comparison makes sure obj is a ScenarioDetails before the
    // cast below, whatever the parent's equals accepts.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    ScenarioDetails other = (ScenarioDetails) obj;
    // Collection equality depends on the runtime type of stubs; for a List, for example, order
    // matters.
    if (stubs == null) {
      if (other.stubs != null)
        return false;
    } else if (!stubs.equals(other.stubs))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "ScenarioDetails [stubs=" + stubs + ", id=" + id + ", name=" + name + ", owner=" + owner
        + ", environmentReference=" + environmentReference + ", status=" + status + "]";
  }

  public Collection<StubDeploymentDescriptorGroup> stubs;
}
