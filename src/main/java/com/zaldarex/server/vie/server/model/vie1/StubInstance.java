/*
 * Declares a stub instance: its status, group name, project string, UUID, agent ID, instance ID
 * and error message, plus references to an agent Task, the StubDefinition it comes from and the
 * Scenario it belongs to. StubDefinition.getInstances and Scenario.getStubInstances both hold
 * lists of this type, so an instance can be reached from either side.
 */
package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.vie.comms1.agent.Task;

import org.eclipse.emf.ecore.EObject;

/**
 * Status is a StubInstanceStatus, not an EngineStatus.
 */
public interface StubInstance extends EObject {

	/**
	 * The two enums number constants differently: RUNNING is 0 here but 2 for engines.
	 */
	public StubInstanceStatus getStatus();

	public void setStatus(StubInstanceStatus value);

	public String getGroupName();

	public void setGroupName(String value);

	public String getUniqueProjectString();

	public void setUniqueProjectString(String value);

	public String getStubInstanceUUID();

	public void setStubInstanceUUID(String value);

	public Task getTaskReference();

	public void setTaskReference(Task value);

	/**
	 * Points back to the definition this instance was made from; StubDefinition.getInstances is
	 * the list-valued side of the same relationship in the model.
	 */
	public StubDefinition getStubDefinition();

	public void setStubDefinition(StubDefinition value);

	public Scenario getScenario();

	public void setScenario(Scenario value);

	public String getAgentId();

	public void setAgentId(String value);

	public String getInstanceId();

	public void setInstanceId(String value);

	public String getErrorMessage();

	public void setErrorMessage(String value);

}
