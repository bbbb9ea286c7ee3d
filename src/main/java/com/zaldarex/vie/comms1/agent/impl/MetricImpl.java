/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.Metric;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Metric</b></em>'.
 */
public class MetricImpl extends MinimalEObjectImpl.Container implements Metric {

	protected MetricImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.METRIC;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features means METRIC__NAME and METRIC__VALUE are used directly as slot
		// indexes.
		return 0;
	}

	public String getName() {
		return (String) eDynamicGet(AgentPackage.METRIC__NAME, AgentPackage.Literals.METRIC__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.METRIC__NAME, AgentPackage.Literals.METRIC__NAME, newValue);
	}

	/**
	 * The value is kept as a String, so numeric readings are held as text and any parsing is left
	 * to the caller.
	 */
	public String getValue() {
		return (String) eDynamicGet(AgentPackage.METRIC__VALUE, AgentPackage.Literals.METRIC__VALUE, true, true);
	}

	/**
	 * This replaces the stored text and notifies listeners through eDynamicSet.
	 */
	public void setValue(String newValue) {
		eDynamicSet(AgentPackage.METRIC__VALUE, AgentPackage.Literals.METRIC__VALUE, newValue);
	}
}
