/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.PassThrough;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Event</b></em>'.
 */
public class EventImpl extends MinimalEObjectImpl.Container implements Event {

	/**
	 * Protected, so instances are made through DeploymentFactoryImpl.createEvent.
	 */
	protected EventImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.EVENT;
	}

	/**
	 * Zero static features keeps uuid, name and the pass-through reference in the dynamic
	 * settings, each indexed directly by its feature ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The uuid is stored as given; nothing here generates it or checks its format.
	 */
	public String getUuid() {
		return (String) eDynamicGet(DeploymentPackage.EVENT__UUID, DeploymentPackage.Literals.EVENT__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(DeploymentPackage.EVENT__UUID, DeploymentPackage.Literals.EVENT__UUID, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.EVENT__NAME, DeploymentPackage.Literals.EVENT__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.EVENT__NAME, DeploymentPackage.Literals.EVENT__NAME, newValue);
	}

	/**
	 * With resolve set to true, a pass-through that was loaded as a proxy is resolved before it is
	 * returned; the result is null when none is set.
	 */
	public PassThrough getPassThrough() {
		return (PassThrough) eDynamicGet(DeploymentPackage.EVENT__PASS_THROUGH, DeploymentPackage.Literals.EVENT__PASS_THROUGH, true, true);
	}

	/**
	 * Replaces the single pass-through held by this event; passing null clears it.
	 */
	public void setPassThrough(PassThrough newValue) {
		eDynamicSet(DeploymentPackage.EVENT__PASS_THROUGH, DeploymentPackage.Literals.EVENT__PASS_THROUGH, newValue);
	}
}
