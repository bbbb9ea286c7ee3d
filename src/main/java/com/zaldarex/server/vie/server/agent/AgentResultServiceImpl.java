/*
 * Implements result recording over an AgentResultStore holding two kinds of JpaAgentResult record.
 * A stub record is keyed by task instance id and holds a status and metric properties. A scenario
 * record holds the numeric ids of its stub records. Starts store the StartTask or Scenario
 * serialized as XML, and status updates pass the status name plus, when given a task, its metrics.
 * Reads tell the kinds apart by a null scenario id and rebuild the shared AgentResult, computing a
 * scenario's status from its stubs.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.agent.jpa.JpaAgentResult;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.shared.agent.AgentResult;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.agent.ScenarioAgentResult;
import com.zaldarex.server.vie.shared.agent.StubAgentResult;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceStatus;
import com.zaldarex.vie.comms1.agent.Metric;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AgentResultServiceImpl implements AgentResultService {
	private final AgentResultStore agentResultStore;
	private final EMFSerialisationHelper serializer;

	public AgentResultServiceImpl(AgentResultStore agentResultStore) {
		this.agentResultStore = agentResultStore;
		// One serializer per service, used by both start methods to produce the XML stored with a
		// record.
		this.serializer = new EMFSerialisationHelper();
	}

	@Override
	public long recordStubStart(EnvironmentId envId, String agentUUID, String instanceUUID, String deployString, StartTask startTask, String name) {
		final String taskXML = serializer.getXML(startTask);
		return agentResultStore.createRecord(envId, startTask.getTaskInstanceId(), agentUUID, instanceUUID, deployString, taskXML, name);
	}

	@Override
	public void recordStubStop(EnvironmentId envId, Task task) {
		// Stores only the STOPPED status name and passes null properties, unlike updateStub with a
		// task.
		agentResultStore.updateRecord(envId, task.getTaskInstanceId(), com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus.STOPPED.getName(), null);
	}

	@Override
	public void updateStub(EnvironmentId envId, Task task, com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus stubStatus) {
		final List<Metric> metrics = task.getMetrics();
		final Properties properties = createPropertiesFromMetrics(metrics);
		agentResultStore.updateRecord(envId, task.getTaskInstanceId(), stubStatus.getName(), properties);
	}

	private Properties createPropertiesFromMetrics(List<Metric> metrics) {
		final Properties properties = new Properties();
		// Each metric name becomes a property key. A duplicate name keeps the last value, and a
		// null name or value makes Properties throw NullPointerException.
		for (Metric metric : metrics) {
			properties.put(metric.getName(), metric.getValue());
		}
		return properties;
	}

	@Override
	public void updateStub(EnvironmentId envId, String stubInstanceId, com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus stubStatus) {
		agentResultStore.updateRecord(envId, stubInstanceId, stubStatus.getName(), null);
	}

	@Override
	public AgentResult get(final long uniqueId) {
		final JpaAgentResult record = agentResultStore.getRecord(uniqueId);
		if (record == null) {
			return null;
		}
		// A null scenario id marks a stub record; any other record is rebuilt as a scenario
		// together with its stub results.
		if (JpaAgentResult.pcGetscenarioId(record) == null) {
			return transformStub(record);
		} else {
			return transformScenario(record);
		}
	}

	@Override
	public AgentResult get(EnvironmentId env, Scenario scenario) {
		// Converts the record found for the scenario id as a scenario without checking its kind.
		JpaAgentResult record = agentResultStore.getRecord(env, scenario.getId());
		if (record == null) {
			return null;
		} else {
			return transformScenario(record);
		}
	}

	@Override
	public AgentResult get(final EnvironmentId env, final Task task) {
		// The task instance id doubles as the stub instance uuid, the same key recordStubStart
		// stored the record under.
		final StubInstanceId stubInstanceId = new StubInstanceId(task.getTaskInstanceId());
		return get(env, stubInstanceId);
	}

	@Override
	public AgentResult get(EnvironmentId env, StubInstanceId stubInstanceId) {
		final JpaAgentResult record = agentResultStore.getRecord(env, stubInstanceId.uuid);
		if (record == null) {
			return null;
		}
		return transformStub(record);
	}

	@Override
	public long recordScenarioStart(EnvironmentId envId, Scenario scenario, List<StubInstanceId> startedStubIds) {
		final String scenarioXML = serializer.getXML(scenario);
		final List<Long> startedStubAgentResultIds = convertStubIds(envId, startedStubIds);
		return agentResultStore.createRecord(envId, scenario.getId(), scenario.getName(), scenarioXML, startedStubAgentResultIds);
	}

	// Convenience method to translate stub ids into their agent result ids
	private List<Long> convertStubIds(EnvironmentId envId, List<StubInstanceId> startedStubIds) {

		// Keeps the order of startedStubIds, turning each stub instance uuid into the numeric id
		// of its stored record.
		final List<Long> result = new ArrayList<Long>(startedStubIds.size());
		for (StubInstanceId stubInstanceId : startedStubIds) {
			final JpaAgentResult record = agentResultStore.getRecord(envId, stubInstanceId.uuid);
			result.add(JpaAgentResult.pcGetid(record));
		}
		return result;

	}

	private AgentResult transformStub(final JpaAgentResult record) {
		final AgentResultId id = getAgentResultId(record);
		final StubInstanceId stubInstanceId = new StubInstanceId(JpaAgentResult.pcGettaskInstanceId(record));
		final StubAgentResult stubAgentResult = new StubAgentResult(JpaAgentResult.pcGetagentUUID(record), JpaAgentResult.pcGetdeployString(record),
				JpaAgentResult.pcGetinstanceUUID(record), stubInstanceId, processMetrics(record.getMetrics()));

		final StubInstanceStatus status = convertState(record);
		return new AgentResult(id, JpaAgentResult.pcGetname(record), JpaAgentResult.pcGetcreatedTimestamp(record), JpaAgentResult.pcGetlastUpdated(record), status, stubAgentResult);
	}

	private Map<String, String> processMetrics(Properties metrics) {
		final Map<String, String> result = new HashMap<String, String>();
		for (Object key : metrics.keySet()) {
			// Keys and values are cast to String, so a non-String entry in the stored properties
			// throws ClassCastException.
			String stringkey = (String) key;
			String value = (String) metrics.get(key);
			result.put(stringkey, value);
		}
		return result;
	}

	private AgentResultId getAgentResultId(JpaAgentResult record) {
		// Rebuilds the environment id from the record's domain id and environment name, then pairs
		// it with the record's numeric id.
		final EnvironmentId envId = new EnvironmentId(JpaAgentResult.pcGetdomainId(record), JpaAgentResult.pcGetenvironmentName(record));
		return new AgentResultId(envId, JpaAgentResult.pcGetid(record));
	}

	private AgentResult transformScenario(final JpaAgentResult record) {
		final List<Long> stubIds = record.getStubIds();
		final List<AgentResult> stubResults = new LinkedList<AgentResult>();
		// Loads each stub record by the numeric id stored in the scenario record and converts it
		// the same way as a standalone stub.
		for (Long stubResultId : stubIds) {
			final JpaAgentResult stubRecord = agentResultStore.getRecord(stubResultId);
			final AgentResult stubResult = transformStub(stubRecord);
			stubResults.add(stubResult);
		}

		final AgentResultId id = getAgentResultId(record);
		final StubInstanceStatus status = createStatus(stubResults);
		final EnvironmentId envId = new EnvironmentId(JpaAgentResult.pcGetdomainId(record), JpaAgentResult.pcGetenvironmentName(record));
		final ScenarioId scenarioId = new ScenarioId(envId, JpaAgentResult.pcGetscenarioId(record));
		final ScenarioAgentResult scenarioAgentResult = new ScenarioAgentResult(stubResults, scenarioId);
		return new AgentResult(id, JpaAgentResult.pcGetname(record), JpaAgentResult.pcGetcreatedTimestamp(record), JpaAgentResult.pcGetlastUpdated(record), status, scenarioAgentResult);
	}

	/**
	 * Folds stub statuses into one scenario status. Any ERROR returns at once. Otherwise DEPLOYING
	 * beats RUNNING (which also covers RESETTING and SETTING), RUNNING beats STOPPING, and STOPPED
	 * is what remains. For example, RUNNING, DEPLOYING, STOPPED gives DEPLOYING; STOPPING, STOPPED
	 * gives STOPPING; an empty list gives STOPPED.
	 */
	private StubInstanceStatus createStatus(List<AgentResult> stubResults) {
		boolean anyRunning = false;
		boolean anyStopping = false;
		boolean anyDeploying = false;
		for (AgentResult stubResult : stubResults) {
			final StubInstanceStatus status = stubResult.status;
			switch (status) {
			case ERROR:
				return StubInstanceStatus.ERROR;
			case STOPPED:
				// Check all others running first, default will be stopped if no
				// other states detected
				break;
			case DEPLOYING:
				// Check for errors first
				anyDeploying = true;
				break;
			case STOPPING:
				anyStopping = true;
				break;
			case RESETTING:
			case RUNNING:
			case SETTING:
				anyRunning = true;
				break;
			}
		}
		final StubInstanceStatus status;
		if (anyDeploying) {
			status = StubInstanceStatus.DEPLOYING;
		} else if (anyRunning) {
			status = StubInstanceStatus.RUNNING;
		} else if (anyStopping) {
			status = StubInstanceStatus.STOPPING;
		} else {
			status = StubInstanceStatus.STOPPED;
		}
		return status;
	}

	/**
	 * Maps the stored status name one to one onto the shared enum for the seven listed constants;
	 * any other constant of the model enum becomes DEPLOYING.
	 */
	private static StubInstanceStatus convertState(final JpaAgentResult record) {
		com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus status = com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus.getByName(JpaAgentResult.pcGetstatus(record));
		switch (status) {
		case RESETTING:
			return StubInstanceStatus.RESETTING;
		case SETTING:
			return StubInstanceStatus.SETTING;
		case ERROR:
			return StubInstanceStatus.ERROR;
		case RUNNING:
			return StubInstanceStatus.RUNNING;
		case DEPLOYING:
			return StubInstanceStatus.DEPLOYING;
		case STOPPING:
			return StubInstanceStatus.STOPPING;
		case STOPPED:
			return StubInstanceStatus.STOPPED;
		default:
			return StubInstanceStatus.DEPLOYING;
		}
	}
}
