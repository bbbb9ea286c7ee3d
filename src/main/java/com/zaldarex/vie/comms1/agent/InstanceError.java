/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>InstanceError</b></em>'.
 */
public interface InstanceError extends EObject {

	String getTaskInstanceId();

	void setTaskInstanceId(String value);

	String getErrorMessage();

	void setErrorMessage(String value);
}
