/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.Stubable;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Stubable</b></em>'.
 */
public abstract class StubableImpl extends MinimalEObjectImpl.Container implements Stubable {

	/**
	 * The class is abstract, so only subclass constructors reach this one.
	 */
	protected StubableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.STUBABLE;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features, so the stubs slot is dynamic and indexed by its package feature
		// ID.
		return 0;
	}

	@SuppressWarnings("unchecked")
	public EList<Stub> getStubs() {
		// Returns the live list of Stub objects, created on first read; subclasses inherit this
		// getter together with its slot.
		return (EList<Stub>) eDynamicGet(DeploymentPackage.STUBABLE__STUBS, DeploymentPackage.Literals.STUBABLE__STUBS, true, true);
	}
}
