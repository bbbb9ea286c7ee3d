/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.StopTask;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>StopTask</b></em>'.
 */
public class StopTaskImpl extends CommandImpl implements StopTask {

	protected StopTaskImpl() {
		super();
	}

	/**
	 * The STOP_TASK feature IDs are used with the static feature count inherited from CommandImpl.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.STOP_TASK;
	}

	public String getEngineName() {
		return (String) eDynamicGet(AgentPackage.STOP_TASK__ENGINE_NAME, AgentPackage.Literals.STOP_TASK__ENGINE_NAME, true, true);
	}

	public void setEngineName(String newValue) {
		eDynamicSet(AgentPackage.STOP_TASK__ENGINE_NAME, AgentPackage.Literals.STOP_TASK__ENGINE_NAME, newValue);
	}

	/**
	 * The stored Integer is unboxed to int, so a null in this slot cannot be returned.
	 */
	public int getId() {
		return (Integer) eDynamicGet(AgentPackage.STOP_TASK__ID, AgentPackage.Literals.STOP_TASK__ID, true, true);
	}

	/**
	 * The int argument is autoboxed to an Integer before eDynamicSet stores it.
	 */
	public void setId(int newValue) {
		eDynamicSet(AgentPackage.STOP_TASK__ID, AgentPackage.Literals.STOP_TASK__ID, newValue);
	}
}
