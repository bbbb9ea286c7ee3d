/*
 * Hands out agent instance names of the form "instance" plus the smallest positive number that is
 * neither reported by the agent store nor already handed out. Each name issued stays in a static
 * pending set until the store reports it, so two calls made before the agent confirms a name never
 * receive the same one.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.vie.server.agent.AgentStore;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.vie.comms1.agent.AgentStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgentUtils {

  private static final Set<String> pendingInstanceNames = new HashSet<String>();

  public static synchronized String createNewInstanceName(final AgentStore agentStore, final Agent agent) {
    List<String> currentInstanceNames;
    final AgentStatus status = agentStore.getStatus(agent.getId());
    // A null status means the store has nothing for this agent, so no names count as taken.
    if (status != null) {
      currentInstanceNames = status.getInstanceNames();
    } else {
      currentInstanceNames = new ArrayList<String>();
    }

    // remove entries from pending list that are now back as confirmed instance names
    for (final String instanceName : currentInstanceNames) {
      // Confirmed names leave the pending set here, so it keeps only names still awaiting
      // confirmation.
      pendingInstanceNames.remove(instanceName);
    }

    // find a name not currently used
    int i = 1;
    final String rootInstanceId = "instance";
    String newInstanceId;
    // With reported names instance1 and instance3 and pending instance2, the loop tries 1, 2, 3
    // and returns instance4.
    do {
      newInstanceId = rootInstanceId + i++;
    } while (currentInstanceNames.contains(newInstanceId) || pendingInstanceNames.contains(newInstanceId));
    pendingInstanceNames.add(newInstanceId);
    return newInstanceId;
  }

}
