/*
 * Holds what a deployed stub agent reports: the agent and agent-instance identifiers, the deploy
 * string, the stub instance it belongs to, and string metrics keyed by name. It is a mutable value
 * sent over GWT RPC. Equality and hashing use all five fields, so two results match only when
 * every field matches, including the whole metrics map.
 */
package com.zaldarex.server.vie.shared.agent;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

import java.util.Map;

public class StubAgentResult implements IsSerializable {

  StubAgentResult() {
  }

  public StubAgentResult(final String agentUUID, final String deployString, final String agentInstanceUuid,
      final StubInstanceId stubInstanceId, final Map<String, String> metrics) {
    super();
    this.agentUUID = agentUUID;
    this.deployString = deployString;
    this.agentInstanceUuid = agentInstanceUuid;
    this.stubInstanceId = stubInstanceId;
    this.metrics = metrics;
  }

  /**
   * Uses the usual 31-multiplier hash over the same five fields that equals compares, with null
   * counting as 0; because the fields are public and mutable, changing one after the object is
   * stored as a hash key or set element leaves it under the old hash.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (agentUUID == null ? 0 : agentUUID.hashCode());
    result = prime * result + (deployString == null ? 0 : deployString.hashCode());
    result = prime * result + (agentInstanceUuid == null ? 0 : agentInstanceUuid.hashCode());
    result = prime * result + (metrics == null ? 0 : metrics.hashCode());
    result = prime * result + (stubInstanceId == null ? 0 : stubInstanceId.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class rather than using instanceof, so a subclass instance never
    // equals a StubAgentResult.
    if (getClass() != obj.getClass())
      return false;
    StubAgentResult other = (StubAgentResult) obj;
    if (agentUUID == null) {
      if (other.agentUUID != null)
        return false;
    } else if (!agentUUID.equals(other.agentUUID))
      return false;
    if (deployString == null) {
      if (other.deployString != null)
        return false;
    } else if (!deployString.equals(other.deployString))
      return false;
    if (agentInstanceUuid == null) {
      if (other.agentInstanceUuid != null)
        return false;
    } else if (!agentInstanceUuid.equals(other.agentInstanceUuid))
      return false;
    // Map equality compares the entries themselves, whatever the map implementation or iteration
    // order.
    if (metrics == null) {
      if (other.metrics != null)
        return false;
    } else if (!metrics.equals(other.metrics))
      return false;
    if (stubInstanceId == null) {
      if (other.stubInstanceId != null)
        return false;
    } else if (!stubInstanceId.equals(other.stubInstanceId))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "StubAgentResult [agentUUID=" + agentUUID + ", deployString=" + deployString + ", agentInstanceUuid=" + agentInstanceUuid
        + ", stubInstanceId=" + stubInstanceId + ", metrics=" + metrics + "]";
  }

  public String agentUUID;

  public String deployString;

  public String agentInstanceUuid;

  public StubInstanceId stubInstanceId;

  public Map<String, String> metrics;

}
