/*
 * Records and reads persisted results of stub and scenario runs. Start methods create records and
 * return their long ids, and stop and update methods change a record's status. The get overloads
 * find a result by numeric id, scenario, task or stub instance id.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.shared.agent.AgentResult;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.List;

public interface AgentResultService {
	public long recordStubStart(EnvironmentId envId, String agentUUID, String instanceUUID, String deployString, StartTask startTask, String name);

	public void recordStubStop(EnvironmentId envId, Task task);

	public void updateStub(EnvironmentId envId, Task task, StubInstanceStatus status);

	public void updateStub(EnvironmentId envId, String stubInstanceId, StubInstanceStatus status);

	public AgentResult get(long uniqueId);

	public AgentResult get(EnvironmentId env, Scenario scenario);

	public AgentResult get(EnvironmentId env, Task task);

	public AgentResult get(EnvironmentId env, StubInstanceId stubInstanceId);

	/**
	 * The started stubs must already be recorded through recordStubStart, because the scenario
	 * record stores their result ids.
	 */
	public long recordScenarioStart(EnvironmentId envId, Scenario scenario, List<StubInstanceId> startedStubIds);

}
