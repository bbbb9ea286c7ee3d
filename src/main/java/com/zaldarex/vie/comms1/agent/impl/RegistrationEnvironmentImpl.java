/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>RegistrationEnvironment</b></em>'.
 */
public class RegistrationEnvironmentImpl extends MinimalEObjectImpl.Container implements RegistrationEnvironment {

	protected RegistrationEnvironmentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.REGISTRATION_ENVIRONMENT;
	}

	@Override
	protected int eStaticFeatureCount() {
		// The single feature, the name, is dynamic and stored at slot
		// REGISTRATION_ENVIRONMENT__NAME.
		return 0;
	}

	/**
	 * Proxy resolution (true) has no effect on a String attribute; the flags follow the pattern of
	 * the other accessors.
	 */
	public String getName() {
		return (String) eDynamicGet(AgentPackage.REGISTRATION_ENVIRONMENT__NAME, AgentPackage.Literals.REGISTRATION_ENVIRONMENT__NAME, true, true);
	}

	/**
	 * Storing the name goes through eDynamicSet, so listeners attached to this object receive a
	 * change notification.
	 */
	public void setName(String newValue) {
		eDynamicSet(AgentPackage.REGISTRATION_ENVIRONMENT__NAME, AgentPackage.Literals.REGISTRATION_ENVIRONMENT__NAME, newValue);
	}
}
