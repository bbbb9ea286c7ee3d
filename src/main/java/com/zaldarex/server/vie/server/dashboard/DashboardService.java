package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionReference;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceReference;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;

import java.util.Collection;

/**
 * Reads and updates each environment's dashboard model: projects, stub definitions and instances,
 * and scenarios. Environments are addressed either by Domain and Environment or by EnvironmentId,
 * and several lookups exist in both forms.
 */
public interface DashboardService {

    public void addProject(EnvironmentId environmentId, ProjectMetadata projectMetadata, String actorUuid);

    public Project getProject(EnvironmentId environmentId, String projectId);

    /**
     * Update the dashboard from an operation status message.
     * 
     * @param domain
     *            The domain
     * @param environment
     *            The environment
     * @param agentStatus
     *            The status to update the dash from
     * @param engineInstanceStatus
     *            The operation status of the engine instance
     * @param agentName
     *            The agent name
     * @param agentVersion
     *            The agent version
     */
    public void updateStatus(Domain domain, Environment environment, AgentStatus agentStatus, EngineInstanceStatus engineInstanceStatus,
            String agentName, String agentVersion);

    /**
     * Overload taking only the agent status, with no domain, environment, engine status, agent
     * name or version.
     */
    public void updateStatus(AgentStatus status);

    public Dashboard getDashboard(Domain domain, Environment environment);

    public Dashboard getDashboard(EnvironmentId environmentId);

    /**
     * Addresses the stub by names along the path domain, environment, component, operation, stub.
     */
    public void setError(String domainName, String environmentName, String componentName, String operationName, String stubName,
            String message);

    /**
     * Addresses the stub by identifiers instead of names. Here the environment is a plain string,
     * not an EnvironmentId.
     */
    public void setError(String envId, String projectUUID, String stubUUID, String errorDetail);

    public StubDefinition getStubDefinition(Domain domain, Environment environment, String componentName, String operationName);

    public void setStubStatus(Domain domain, Environment environment, String componentName, String operationName, String stubName,
            String stubVersion, String projectId, String agentId, StubInstanceStatus status, ScenarioId scenarioId);

    /**
     * Keyed by the same unique project string as getStubInstance below.
     */
    public void clearStubInstance(Domain domain, Environment environment, String uniqueProjectString);

    /**
     * Get the StubInstance for the specified environment and project ID.
     * 
     * @param domain
     *            The domain
     * @param environment
     *            The environment
     * @param uniqueProjectString
     *            The unique ID of the StubInstance owning project
     */
    public StubInstance getStubInstance(Domain domain, Environment environment, String uniqueProjectString);

    /**
     * Interface members are implicitly public, so the missing modifier does not change visibility.
     */
    StubInstance getStubInstance(Domain domain, Environment environment, StubInstanceId stubInstanceId);

    public StubInstanceDetails getStubInstanceDetails(EnvironmentId environmentId, StubInstanceId stubInstanceId);

    /**
     * Get a collection of details relating to the stub instances in the
     * specified environment.
     * 
     * @param environmentId
     *            The environment ID for which to get stub instances
     * @return A collection of details relating to the stub instances in the
     *         specified environment
     */
    public Collection<StubInstanceReference> getStubInstanceReferences(EnvironmentId environmentId);

    /**
     * Takes a Domain and a project identifier but no environment.
     */
    public void deleteProject(Domain domain, String uniqueProjectIdentifier);

    public void addOrReplaceScenario(EnvironmentId environmentId, Scenario scenario);

    /**
     * Scenarios are read and deleted by ScenarioId alone, while adding and status updates take an
     * EnvironmentId.
     */
    public Scenario getScenario(ScenarioId scenarioId);

    public void updateScenarioStatus(EnvironmentId environmentId);

    public void deleteScenario(ScenarioId scenarioId);

    /**
     * Get the stub definition reference for the specified parameters.
     * 
     * @param environmentId
     *            The environment ID for which to get the stub definition
     * @param projectId
     *            The unique project ID for which to get the stub definition
     * @param stubName
     *            The name of the stub for which to get the stub definition
     * @return The stub definition reference for the specified parameters
     */
    public StubDefinitionReference getStubDefinitionReference(EnvironmentId environmentId, String projectId, String stubName);

    public StubDefinitionReference getStubDefinitionReference(StubDefinitionId stubDefinitionId);

}
