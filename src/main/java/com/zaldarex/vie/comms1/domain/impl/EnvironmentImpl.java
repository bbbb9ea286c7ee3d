/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.DomainPackage;
import com.zaldarex.vie.comms1.domain.Environment;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Environment</b></em>'.
 */
public class EnvironmentImpl extends MinimalEObjectImpl.Container implements Environment {

	/**
	 * Protected; the factory's createEnvironment builds instances for other packages.
	 */
	protected EnvironmentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Ties this object to the Environment class of the loaded package, which defines the name
		// attribute read and written below.
		return DomainPackage.Literals.ENVIRONMENT;
	}

	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		// Reads name from the dynamic settings, since no static features are declared.
		return (String) eDynamicGet(DomainPackage.ENVIRONMENT__NAME, DomainPackage.Literals.ENVIRONMENT__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DomainPackage.ENVIRONMENT__NAME, DomainPackage.Literals.ENVIRONMENT__NAME, newValue);
	}
}
