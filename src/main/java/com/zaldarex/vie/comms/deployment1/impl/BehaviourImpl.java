/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Behaviour</b></em>'.
 */
public class BehaviourImpl extends MinimalEObjectImpl.Container implements Behaviour {

	/**
	 * Protected, so instances come through the factory or from subclasses rather than from direct
	 * construction.
	 */
	protected BehaviourImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.BEHAVIOUR;
	}

	/**
	 * Returning 0 marks no feature as static. Every feature is then stored through eDynamicGet and
	 * eDynamicSet, and each DeploymentPackage feature ID, such as BEHAVIOUR__NAME = 0, is used as
	 * the dynamic index unchanged.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		// The two true arguments ask EMF to resolve proxies and return the core value; the result
		// comes back as Object and is cast to String.
		return (String) eDynamicGet(DeploymentPackage.BEHAVIOUR__NAME, DeploymentPackage.Literals.BEHAVIOUR__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.BEHAVIOUR__NAME, DeploymentPackage.Literals.BEHAVIOUR__NAME, newValue);
	}

	public String getType() {
		return (String) eDynamicGet(DeploymentPackage.BEHAVIOUR__TYPE, DeploymentPackage.Literals.BEHAVIOUR__TYPE, true, true);
	}

	public void setType(String newValue) {
		eDynamicSet(DeploymentPackage.BEHAVIOUR__TYPE, DeploymentPackage.Literals.BEHAVIOUR__TYPE, newValue);
	}

	public String getDescription() {
		return (String) eDynamicGet(DeploymentPackage.BEHAVIOUR__DESCRIPTION, DeploymentPackage.Literals.BEHAVIOUR__DESCRIPTION, true, true);
	}

	public void setDescription(String newValue) {
		eDynamicSet(DeploymentPackage.BEHAVIOUR__DESCRIPTION, DeploymentPackage.Literals.BEHAVIOUR__DESCRIPTION, newValue);
	}

	@SuppressWarnings("unchecked")
	public EList<BehaviourParameter> getParameters() {
		// Returns the object's own list of parameters, so adding to it or removing from it changes
		// the model. The cast is unchecked because eDynamicGet returns Object.
		return (EList<BehaviourParameter>) eDynamicGet(DeploymentPackage.BEHAVIOUR__PARAMETERS, DeploymentPackage.Literals.BEHAVIOUR__PARAMETERS, true, true);
	}
}
