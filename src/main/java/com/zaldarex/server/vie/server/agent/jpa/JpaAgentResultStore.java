/*
 * Adapts the agent result store interface onto the JPA manager, splitting each environment id into
 * a domain id and an environment name and stamping times from the system clock. Creation builds an
 * entity, sets its creation time and persists it. An update fetches the record, changes its
 * status, update time and metrics, then writes it back through saveOrUpdate; the fetch and the
 * write each run in their own transaction.
 */
package com.zaldarex.server.vie.server.agent.jpa;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.agent.AgentResultStore;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class JpaAgentResultStore implements AgentResultStore {

    private static final Logger log = Logger
            .getLogger(JpaAgentResultStore.class.getName());

    private final JpaAgentResultManager manager;

    public JpaAgentResultStore(final JpaAgentResultManager manager) {
        this.manager = manager;
    }

    /**
     * Records a stub deployment with the DEPLOYING status name; the returned id is the one read
     * from the entity after persist has committed.
     */
    @Override
    public long createRecord(final EnvironmentId envId,
            final String taskInstanceId, final String agentUUID,
            final String instanceUUID, final String deployString,
            final String taskXML, final String stubName) {
        JpaAgentResult result = new JpaAgentResult(envId.domainId.id, envId.name,
                taskInstanceId, agentUUID, instanceUUID, deployString,
                StubInstanceStatus.DEPLOYING.getName(), taskXML, stubName);
        JpaAgentResult.pcSetcreatedTimestamp(result, System.currentTimeMillis());
        manager.persist(result);
        return JpaAgentResult.pcGetid(result);
    }
    
    /**
     * Records a scenario run together with the ids of the stub results it started.
     */
    @Override
    public long createRecord(final EnvironmentId envId,
            final long id, final String scenarioName,
            final String scenarioXML, final List<Long> startedStubAgentResultIds) {
        JpaAgentResult result = new JpaAgentResult(envId.domainId.id, envId.name,
                id, scenarioName, scenarioXML, startedStubAgentResultIds);
        JpaAgentResult.pcSetcreatedTimestamp(result, System.currentTimeMillis());
        manager.persist(result);
        return JpaAgentResult.pcGetid(result);
    }

    @Override
    public void updateRecord(final EnvironmentId envId,
            final String taskInstanceId, final String status, final Properties metrics) {
        JpaAgentResult result = manager.get(envId.domainId.id, envId.name,
                taskInstanceId);
        if (result != null) {
            // A record already holding the ERROR name is left unchanged, so later status reports
            // cannot overwrite a failure.
            if (StubInstanceStatus.ERROR.name().equals(JpaAgentResult.pcGetstatus(result))) {
                return;
            }
            JpaAgentResult.pcSetstatus(result, status);
            JpaAgentResult.pcSetlastUpdated(result, System.currentTimeMillis());
            // Null metrics keep the stored metrics; then only the status and the last update time
            // change.
            if (metrics != null) {
                result.setMetrics(metrics);
            }
            manager.saveOrUpdate(result);
        } else {
            // Updates for unknown task instances are logged and dropped; no record is created for
            // them.
            log.warning("Received update for agent result before create: "
                    + envId + " " + taskInstanceId);
        }
    }

    @Override
    public JpaAgentResult getRecord(final long id) {
        return manager.get(id);
    }
    
    @Override
    public JpaAgentResult getRecord(final EnvironmentId envId,
            final String taskInstanceId) {
        return manager.get(envId.domainId.id,
                envId.name, taskInstanceId);
    }

    @Override
    public JpaAgentResult getRecord(final EnvironmentId env, final long scenarioId) {
        return manager.get(env.domainId.id, env.name, scenarioId);
    }

}
