/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.ResetMetrics;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>ResetMetrics</b></em>'.
 */
public class ResetMetricsImpl extends CommandImpl implements ResetMetrics {

	protected ResetMetricsImpl() {
		super();
	}

	/**
	 * There is no eStaticFeatureCount override here, so the count inherited from CommandImpl
	 * governs how the RESET_METRICS feature IDs map to dynamic slots.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.RESET_METRICS;
	}

	/**
	 * The Integer from eDynamicGet is unboxed to int, so the slot must hold a non-null Integer.
	 */
	public int getTaskId() {
		return (Integer) eDynamicGet(AgentPackage.RESET_METRICS__TASK_ID, AgentPackage.Literals.RESET_METRICS__TASK_ID, true, true);
	}

	public void setTaskId(int newValue) {
		eDynamicSet(AgentPackage.RESET_METRICS__TASK_ID, AgentPackage.Literals.RESET_METRICS__TASK_ID, newValue);
	}

	/**
	 * This is a list of plain String attribute values, created on first access and edited in
	 * place.
	 */
	@SuppressWarnings("unchecked")
	public EList<String> getMetricNames() {
		return (EList<String>) eDynamicGet(AgentPackage.RESET_METRICS__METRIC_NAMES, AgentPackage.Literals.RESET_METRICS__METRIC_NAMES, true, true);
	}
}
