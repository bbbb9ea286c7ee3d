package com.zaldarex.server.vie.server.agent.engine;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;

import java.util.List;

/**
 * Engine lifecycle operations used by engine selection. An engine is created on an agent and has a
 * project deployed to it. That project is closed before a different one is deployed.
 * getRunningStubs reports whether a deployed project still has stubs running, which decides
 * whether its engine can be given to another request.
 */
public interface EngineService {
	/*
	 * Create a new Engine.
	 */
	String createNewEngine(String agentId);

	/**
	 * Deploy this project on an agent.
	 * 
	 * @param instance
	 *            An instance that is already requested
	 * @param domain
	 *            The domain from which to retrieve the project.
	 * @param environment
	 *            The environment from which to retrieve the project.
	 * @param uniqueProjectId
	 *            The unique id of the project to be retrieved.
	 * @return the Instance
	 */
	AgentInstance deployProject(AgentInstance instance, Domain domain, Environment environment,
			String uniqueProjectId, ProjectDetails projectDetails, EngineCriteria engineCriteria);

	/**
	 * Close any projects deployed to the agent instance.
	 * 
	 * @param domain
	 *            The domain from which to retrieve the project.
	 * @param environment
	 *            The environment from which to retrieve the project.
	 * @param instance
	 *            The agent instance on which deployed projects should be
	 *            closed.
	 * @param uniqueProjectId
	 *            The unique id of the project to be closed.
	 */
	void closeProject(Domain domain, Environment environment, AgentInstance instance, String uniqueProjectId)
			throws ServerSideException;

	/**
	 * Returns all of the stubs that are currently running on an instance.
	 * 
	 * @param environmentId
	 * 
	 * @param instanceUuid
	 *            The instance for which we want to retrieve running stubs.
	 * @return The stubs that are running on the provided instance.
	 */
	public List<Stub> getRunningStubs(final EnvironmentId environmentId, String agentId, String instanceUuid);
}
