/*
 * Declares the command side of the agent service: running projects and starting stubs on agents,
 * stopping stubs and engines, resetting metrics, changing stub response times and removing agents.
 * It also holds the value type that pairs a started stub instance with the id of its recorded
 * result, and startStubs returns one of these per started stub.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.dispatch.ServerSideExceptions;
import com.zaldarex.server.vie.server.agent.selection.AgentSelector;
import com.zaldarex.server.vie.server.agent.selection.DeploymentPattern;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.EngineId;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

import java.util.Collection;

public interface AgentCommandService {
	public AgentInstance runProject(AgentInstance instance, String deployString, SecurityToken securityToken, String agentUpdateSite);

	public AgentSelector createAgentSelector(EnvironmentId environmentId);

	/**
	 * Starts the stubs of the given scenario according to the deployment
	 * pattern.
	 * 
	 * @param deployment
	 * @param scenarioId
	 * @return the started stub instances and their result ids.
	 * @throws ServerSideExceptions
	 */
	public Collection<StartStubResponse> startStubs(DeploymentPattern deployment, ScenarioId scenarioId) throws ServerSideExceptions;

	/**
	 * Stops the given stub instance.
	 */
	public void stopStub(EnvironmentId environmentId, StubInstanceId stubInstanceId);

	/**
	 * This is the only method here that declares the checked ServerSideException, so callers must
	 * handle a failed response-time update.
	 */
	public void updateStubResponseTime(EnvironmentId envId, EngineId engineId, StubInstanceId stubInstanceId, ResponseTimeDetails responseTimeDetails) throws ServerSideException;

	/**
	 * These two methods identify their target by agent UUID, instance UUID and deploy string.
	 * AgentInstructorImpl joins the first two into its queue keys and matches the deploy string
	 * when purging project commands.
	 */
	public void resetMetrics(Domain domain, Environment environment, String agentUUID, String instanceUUID, String deployString);

	public void stopEngine(EnvironmentId envId, String agentUUID, String instanceUUID, String deployString);

	public void removeAgent(Agent agent);

	/**
	 * Mutable value holder: both fields are public and non-final. Changing one after the object is
	 * used as a hash set entry or map key changes its hash and breaks lookup.
	 */
	public static class StartStubResponse {
		public StubInstanceId stubInstanceId;
		public AgentResultId resultId;

		public StartStubResponse(StubInstanceId stubInstanceId, AgentResultId resultId) {
			this.stubInstanceId = stubInstanceId;
			this.resultId = resultId;
		}

		/**
		 * Combines the two fields with multiplier 31 and counts a null field as 0. With both
		 * fields null the result is 31 * (31 * 1 + 0) + 0 = 961, and equals also treats two
		 * all-null responses as equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((resultId == null) ? 0 : resultId.hashCode());
			result = prime * result + ((stubInstanceId == null) ? 0 : stubInstanceId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares exact classes, so an instance of a subclass never equals a
			// StartStubResponse even when its fields match.
			if (getClass() != obj.getClass())
				return false;
			StartStubResponse other = (StartStubResponse) obj;
			if (resultId == null) {
				if (other.resultId != null)
					return false;
			} else if (!resultId.equals(other.resultId))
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
			return "StartStubResponse [stubInstanceId=" + stubInstanceId + ", resultId=" + resultId + "]";
		}
	}

}
