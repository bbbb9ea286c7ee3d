/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import com.zaldarex.vie.comms1.agent.Metric;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.Task;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Task</b></em>'.
 */
public class TaskImpl extends MinimalEObjectImpl.Container implements Task {

	protected TaskImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.TASK;
	}

	/**
	 * With no static features, each TASK feature ID serves directly as the dynamic slot index for
	 * the accessors below.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Returns the stored uuid, or the feature default if it was never set.
	 */
	public String getUuid() {
		return (String) eDynamicGet(AgentPackage.TASK__UUID, AgentPackage.Literals.TASK__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(AgentPackage.TASK__UUID, AgentPackage.Literals.TASK__UUID, newValue);
	}

	public String getTaskInstanceId() {
		return (String) eDynamicGet(AgentPackage.TASK__TASK_INSTANCE_ID, AgentPackage.Literals.TASK__TASK_INSTANCE_ID, true, true);
	}

	public void setTaskInstanceId(String newValue) {
		eDynamicSet(AgentPackage.TASK__TASK_INSTANCE_ID, AgentPackage.Literals.TASK__TASK_INSTANCE_ID, newValue);
	}

	/**
	 * The numeric id is unboxed from Integer and is a separate slot from the String uuid and
	 * taskInstanceId.
	 */
	public int getId() {
		return (Integer) eDynamicGet(AgentPackage.TASK__ID, AgentPackage.Literals.TASK__ID, true, true);
	}

	public void setId(int newValue) {
		eDynamicSet(AgentPackage.TASK__ID, AgentPackage.Literals.TASK__ID, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(AgentPackage.TASK__NAME, AgentPackage.Literals.TASK__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.TASK__NAME, AgentPackage.Literals.TASK__NAME, newValue);
	}

	public String getGroup() {
		return (String) eDynamicGet(AgentPackage.TASK__GROUP, AgentPackage.Literals.TASK__GROUP, true, true);
	}

	public void setGroup(String newValue) {
		eDynamicSet(AgentPackage.TASK__GROUP, AgentPackage.Literals.TASK__GROUP, newValue);
	}

	/**
	 * The token is stored as a plain String attribute and is readable through reflective eGet as
	 * well.
	 */
	public String getSecurityToken() {
		return (String) eDynamicGet(AgentPackage.TASK__SECURITY_TOKEN, AgentPackage.Literals.TASK__SECURITY_TOKEN, true, true);
	}

	public void setSecurityToken(String newValue) {
		eDynamicSet(AgentPackage.TASK__SECURITY_TOKEN, AgentPackage.Literals.TASK__SECURITY_TOKEN, newValue);
	}

	/**
	 * Metrics, properties and behaviour parameters are each lazily created, live ELists with no
	 * setters.
	 */
	@SuppressWarnings("unchecked")
	public EList<Metric> getMetrics() {
		return (EList<Metric>) eDynamicGet(AgentPackage.TASK__METRICS, AgentPackage.Literals.TASK__METRICS, true, true);
	}

	/**
	 * getProperty below searches this list, so the order of entries here decides which duplicate
	 * it finds.
	 */
	@SuppressWarnings("unchecked")
	public EList<Property> getProperties() {
		return (EList<Property>) eDynamicGet(AgentPackage.TASK__PROPERTIES, AgentPackage.Literals.TASK__PROPERTIES, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<BehaviourParameter> getBehaviourParameters() {
		return (EList<BehaviourParameter>) eDynamicGet(AgentPackage.TASK__BEHAVIOUR_PARAMETERS, AgentPackage.Literals.TASK__BEHAVIOUR_PARAMETERS, true, true);
	}

	/**
	 * A linear search by name over getProperties returns the first match in list order. For
	 * example, with names [a, b, a], the call getProperty("a") returns the element at index 0.
	 */
	public Property getProperty(String name) {
		for (Property property : getProperties()) {
			// The call is made on the argument, so a null name throws NullPointerException, while
			// a property with a null name is skipped.
			if (name.equals(property.getName())) {
				return property;
			}
		}
		// Returns null when no property matches, including when the list is empty.
		return null;
	}
}
