/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.SetProperties;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>SetProperties</b></em>'.
 */
public class SetPropertiesImpl extends CommandImpl implements SetProperties {

	protected SetPropertiesImpl() {
		super();
	}

	/**
	 * eStaticFeatureCount is inherited from CommandImpl, which fixes how SET_PROPERTIES feature
	 * IDs index dynamic slots.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.SET_PROPERTIES;
	}

	public String getEngineName() {
		return (String) eDynamicGet(AgentPackage.SET_PROPERTIES__ENGINE_NAME, AgentPackage.Literals.SET_PROPERTIES__ENGINE_NAME, true, true);
	}

	public void setEngineName(String newValue) {
		eDynamicSet(AgentPackage.SET_PROPERTIES__ENGINE_NAME, AgentPackage.Literals.SET_PROPERTIES__ENGINE_NAME, newValue);
	}

	/**
	 * The stored Integer is unboxed, so the slot must not hold null.
	 */
	public int getTaskId() {
		return (Integer) eDynamicGet(AgentPackage.SET_PROPERTIES__TASK_ID, AgentPackage.Literals.SET_PROPERTIES__TASK_ID, true, true);
	}

	public void setTaskId(int newValue) {
		eDynamicSet(AgentPackage.SET_PROPERTIES__TASK_ID, AgentPackage.Literals.SET_PROPERTIES__TASK_ID, newValue);
	}

	/**
	 * The properties list is created lazily by eDynamicGet and returned live. There is no setter,
	 * so callers add Property objects to the returned list.
	 */
	@SuppressWarnings("unchecked")
	public EList<Property> getProperties() {
		return (EList<Property>) eDynamicGet(AgentPackage.SET_PROPERTIES__PROPERTIES, AgentPackage.Literals.SET_PROPERTIES__PROPERTIES, true, true);
	}
}
