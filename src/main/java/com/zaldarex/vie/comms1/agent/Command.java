/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Command</b></em>'.
 */
public interface Command extends EObject {

	String getInstanceName();

	void setInstanceName(String value);

	String getInstanceUUID();

	void setInstanceUUID(String value);
}
