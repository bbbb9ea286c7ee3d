/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Property</b></em>'.
 */
public class PropertyImpl extends MinimalEObjectImpl.Container implements Property {

	protected PropertyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.PROPERTY;
	}

	@Override
	protected int eStaticFeatureCount() {
		// With no static features, all three PROPERTY features are dynamic and indexed by their
		// package IDs.
		return 0;
	}

	public String getName() {
		return (String) eDynamicGet(AgentPackage.PROPERTY__NAME, AgentPackage.Literals.PROPERTY__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.PROPERTY__NAME, AgentPackage.Literals.PROPERTY__NAME, newValue);
	}

	/**
	 * The value is stored as text whatever the type says; getType describes how it should be read.
	 */
	public String getValue() {
		return (String) eDynamicGet(AgentPackage.PROPERTY__VALUE, AgentPackage.Literals.PROPERTY__VALUE, true, true);
	}

	public void setValue(String newValue) {
		eDynamicSet(AgentPackage.PROPERTY__VALUE, AgentPackage.Literals.PROPERTY__VALUE, newValue);
	}

	/**
	 * The cast assumes the slot holds a PropertyType. An unset slot yields the feature's default.
	 */
	public PropertyType getType() {
		return (PropertyType) eDynamicGet(AgentPackage.PROPERTY__TYPE, AgentPackage.Literals.PROPERTY__TYPE, true, true);
	}

	/**
	 * The type and the value are set separately, and nothing here checks that they agree.
	 */
	public void setType(PropertyType newValue) {
		eDynamicSet(AgentPackage.PROPERTY__TYPE, AgentPackage.Literals.PROPERTY__TYPE, newValue);
	}
}
