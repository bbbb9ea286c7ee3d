/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Task</b></em>'.
 */
public interface Task extends EObject {

	String getUuid();

	void setUuid(String value);

	String getTaskInstanceId();

	void setTaskInstanceId(String value);

	int getId();

	void setId(int value);

	String getName();

	void setName(String value);

	String getGroup();

	void setGroup(String value);

	String getSecurityToken();

	void setSecurityToken(String value);

	EList<Metric> getMetrics();

	EList<Property> getProperties();

	EList<BehaviourParameter> getBehaviourParameters();

	/**
	 * Returns the first property of this task with the given name, or null.
	 */
	Property getProperty(String name);

}
