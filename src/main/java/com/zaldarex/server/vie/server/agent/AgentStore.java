package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;

import java.util.Collection;

/**
 * Holds registered agents by the domains and environments they registered for, with their last
 * reported status and a dashboard model per agent.
 */
public interface AgentStore {
    /**
     * Add an agent to the locations it registered for.
     * 
     * @param agent
     *            The agent to add.
     */
    void addAgent(Agent agent);

    void createEngine(String agentId, String engineName);

    void projectDeployed(String agentId, String engineName, String processId, String projectId);

    void projectLaunched(String agentId, String engineName, String processId, String filename);

    void projectFailed(String agentId, String projectId);

    /**
     * Returns true only when an engine of a known agent matched and was marked STOPPING.
     */
    boolean projectClosed(String agentId, String engineName, String processId);

    void updateStatus(String id, AgentStatus status) throws AgentLimitException;

    AgentStatus getStatus(String id);

    Agent getAgent(String id);

    /**
     * Returns all the agents matching the given criteria.
     *
     * @return the agents matching the given criteria
     */
    Collection<Agent> getAgents(Criteria criteria);

    com.zaldarex.server.vie.server.model.vie1.Agent getDashboardAgent(String agentId);

    /**
     * Looks up by agent id and instance UUID together; null when nothing was recorded.
     */
    EngineInstanceStatus getStatus(String id, String instanceUUID);

    void updateEngineStatus(String agentUuid, String engineUuid, EngineInstanceStatus newStatus);

    /**
     * Remove an agent from all locations.
     * 
     * @param agent
     *            The agent to remove.
     */
    AgentStatus removeAgent(Agent agent);

    EngineInstanceStatus removeEngine(Agent agent, Instance engine);

    /**
     * Callers can synchronize on this object to span several calls; in AgentStoreImpl it is the
     * store itself.
     */
    Object getLockObject();

}
