/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>AgentError</b></em>'.
 */
public interface AgentError extends EObject {

	String getInstanceUUID();

	void setInstanceUUID(String value);

	String getErrorMessage();

	void setErrorMessage(String value);
}
