/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Environment;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Environment</b></em>'.
 */
public class EnvironmentImpl extends MinimalEObjectImpl.Container implements Environment {

	/**
	 * Protected, so instances are made through DeploymentFactoryImpl.createEnvironment.
	 */
	protected EnvironmentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.ENVIRONMENT;
	}

	/**
	 * Zero static features means name and uuid live in the dynamic settings array, with each
	 * feature ID used directly as its index.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.ENVIRONMENT__NAME, DeploymentPackage.Literals.ENVIRONMENT__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.ENVIRONMENT__NAME, DeploymentPackage.Literals.ENVIRONMENT__NAME, newValue);
	}

	/**
	 * The uuid is whatever a caller stored; nothing here generates it or checks its format, and it
	 * is null until set.
	 */
	public String getUuid() {
		return (String) eDynamicGet(DeploymentPackage.ENVIRONMENT__UUID, DeploymentPackage.Literals.ENVIRONMENT__UUID, true, true);
	}

	/**
	 * Setting notifies attached adapters with the old and new value when notification is required.
	 */
	public void setUuid(String newValue) {
		eDynamicSet(DeploymentPackage.ENVIRONMENT__UUID, DeploymentPackage.Literals.ENVIRONMENT__UUID, newValue);
	}
}
