/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>ResetMetrics</b></em>'.
 */
public interface ResetMetrics extends Command {

	int getTaskId();

	void setTaskId(int value);

	EList<String> getMetricNames();
}
