/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>RegistrationEnvironment</b></em>'.
 */
public interface RegistrationEnvironment extends EObject {

	String getName();

	void setName(String value);
}
