package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.agent.jpa.JpaAgentResult;

import java.util.List;
import java.util.Properties;

/**
 * Keeps the records of stub instances and scenarios started on agents. Every getRecord variant
 * returns null when no record matches.
 */
public interface AgentResultStore {

    /**
     * Records a stub instance start; returns the id of the new record.
     */
    long createRecord(EnvironmentId envId, String taskInstanceId, String agentUUID, String instanceUUID,
            String deployString, String taskXML, String stubName);

    /**
     * Records a scenario start with the records of the stubs it started; returns the id of the new
     * record.
     */
    long createRecord(EnvironmentId envId, long id, String scenarioName, String scenarioXML,
            List<Long> startedStubAgentResultIds);

    /**
     * Sets the status of the stub instance record, and its metrics unless they are null.
     */
    void updateRecord(EnvironmentId envId, String taskInstanceId, String status, Properties metrics);

    JpaAgentResult getRecord(long id);

    JpaAgentResult getRecord(EnvironmentId envId, String taskInstanceId);

    JpaAgentResult getRecord(EnvironmentId env, long scenarioId);
}
