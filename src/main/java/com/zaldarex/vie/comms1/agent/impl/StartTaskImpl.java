/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.StartTask;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>StartTask</b></em>'.
 */
public class StartTaskImpl extends CommandImpl implements StartTask {

	protected StartTaskImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.START_TASK;
	}

	/**
	 * The uuid and taskInstanceId are separate slots; setting one does not change the other.
	 */
	public String getUuid() {
		return (String) eDynamicGet(AgentPackage.START_TASK__UUID, AgentPackage.Literals.START_TASK__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(AgentPackage.START_TASK__UUID, AgentPackage.Literals.START_TASK__UUID, newValue);
	}

	/**
	 * A getter called before setTaskInstanceId returns the attribute's default value.
	 */
	public String getTaskInstanceId() {
		return (String) eDynamicGet(AgentPackage.START_TASK__TASK_INSTANCE_ID, AgentPackage.Literals.START_TASK__TASK_INSTANCE_ID, true, true);
	}

	public void setTaskInstanceId(String newValue) {
		eDynamicSet(AgentPackage.START_TASK__TASK_INSTANCE_ID, AgentPackage.Literals.START_TASK__TASK_INSTANCE_ID, newValue);
	}

	/**
	 * The engine name is plain text stored in its own dynamic slot.
	 */
	public String getEngineName() {
		return (String) eDynamicGet(AgentPackage.START_TASK__ENGINE_NAME, AgentPackage.Literals.START_TASK__ENGINE_NAME, true, true);
	}

	public void setEngineName(String newValue) {
		eDynamicSet(AgentPackage.START_TASK__ENGINE_NAME, AgentPackage.Literals.START_TASK__ENGINE_NAME, newValue);
	}

	/**
	 * The environment name is kept apart from the engine name and read back exactly as it was set.
	 */
	public String getEnvironmentName() {
		return (String) eDynamicGet(AgentPackage.START_TASK__ENVIRONMENT_NAME, AgentPackage.Literals.START_TASK__ENVIRONMENT_NAME, true, true);
	}

	public void setEnvironmentName(String newValue) {
		eDynamicSet(AgentPackage.START_TASK__ENVIRONMENT_NAME, AgentPackage.Literals.START_TASK__ENVIRONMENT_NAME, newValue);
	}

	/**
	 * The group is a free-form String; nothing here constrains its values.
	 */
	public String getGroup() {
		return (String) eDynamicGet(AgentPackage.START_TASK__GROUP, AgentPackage.Literals.START_TASK__GROUP, true, true);
	}

	public void setGroup(String newValue) {
		eDynamicSet(AgentPackage.START_TASK__GROUP, AgentPackage.Literals.START_TASK__GROUP, newValue);
	}

	/**
	 * The token is stored as an ordinary String attribute and can also be read through reflective
	 * eGet.
	 */
	public String getSecurityToken() {
		return (String) eDynamicGet(AgentPackage.START_TASK__SECURITY_TOKEN, AgentPackage.Literals.START_TASK__SECURITY_TOKEN, true, true);
	}

	public void setSecurityToken(String newValue) {
		eDynamicSet(AgentPackage.START_TASK__SECURITY_TOKEN, AgentPackage.Literals.START_TASK__SECURITY_TOKEN, newValue);
	}

	/**
	 * Properties are returned as a live EList, created on first access, and are never null.
	 */
	@SuppressWarnings("unchecked")
	public EList<Property> getProperties() {
		return (EList<Property>) eDynamicGet(AgentPackage.START_TASK__PROPERTIES, AgentPackage.Literals.START_TASK__PROPERTIES, true, true);
	}

	/**
	 * Behaviour parameters follow the same lazy, live-list rule as the properties.
	 */
	@SuppressWarnings("unchecked")
	public EList<BehaviourParameter> getBehaviourParameters() {
		return (EList<BehaviourParameter>) eDynamicGet(AgentPackage.START_TASK__BEHAVIOUR_PARAMETERS, AgentPackage.Literals.START_TASK__BEHAVIOUR_PARAMETERS, true, true);
	}

	/**
	 * The events list holds Event objects from the deployment1 package. It is created on first
	 * access and edited in place.
	 */
	@SuppressWarnings("unchecked")
	public EList<Event> getEvents() {
		return (EList<Event>) eDynamicGet(AgentPackage.START_TASK__EVENTS, AgentPackage.Literals.START_TASK__EVENTS, true, true);
	}
}
