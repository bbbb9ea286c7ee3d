/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>RegistrationDomain</b></em>'.
 */
public class RegistrationDomainImpl extends MinimalEObjectImpl.Container implements RegistrationDomain {

	protected RegistrationDomainImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.REGISTRATION_DOMAIN;
	}

	@Override
	protected int eStaticFeatureCount() {
		// A count of 0 lets the REGISTRATION_DOMAIN feature IDs act directly as dynamic slot
		// indexes.
		return 0;
	}

	/**
	 * Returns the stored name, or the feature default if setName was never called.
	 */
	public String getName() {
		return (String) eDynamicGet(AgentPackage.REGISTRATION_DOMAIN__NAME, AgentPackage.Literals.REGISTRATION_DOMAIN__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.REGISTRATION_DOMAIN__NAME, AgentPackage.Literals.REGISTRATION_DOMAIN__NAME, newValue);
	}

	/**
	 * The environments list is created lazily and returned live. Callers add
	 * RegistrationEnvironment objects to it because no setter exists.
	 */
	@SuppressWarnings("unchecked")
	public EList<RegistrationEnvironment> getEnvironments() {
		return (EList<RegistrationEnvironment>) eDynamicGet(AgentPackage.REGISTRATION_DOMAIN__ENVIRONMENTS, AgentPackage.Literals.REGISTRATION_DOMAIN__ENVIRONMENTS, true, true);
	}
}
