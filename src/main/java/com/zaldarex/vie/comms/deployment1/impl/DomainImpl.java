/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Domain;
import com.zaldarex.vie.comms.deployment1.Environment;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Domain</b></em>'.
 */
public class DomainImpl extends MinimalEObjectImpl.Container implements Domain {

	/**
	 * Protected, so instances are made through DeploymentFactoryImpl.createDomain.
	 */
	protected DomainImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.DOMAIN;
	}

	/**
	 * Zero static features puts both name and environments in the dynamic settings, each indexed
	 * directly by its feature ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Null until set, unless the model declares a default for the name attribute.
	 */
	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.DOMAIN__NAME, DeploymentPackage.Literals.DOMAIN__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.DOMAIN__NAME, DeploymentPackage.Literals.DOMAIN__NAME, newValue);
	}

	/**
	 * The environments list is created by eDynamicGet on first read and the same list is returned
	 * afterwards, so environments are added to or removed from it directly; this class has no
	 * setter for it.
	 */
	@SuppressWarnings("unchecked")
	public EList<Environment> getEnvironments() {
		return (EList<Environment>) eDynamicGet(DeploymentPackage.DOMAIN__ENVIRONMENTS, DeploymentPackage.Literals.DOMAIN__ENVIRONMENTS, true, true);
	}
}
