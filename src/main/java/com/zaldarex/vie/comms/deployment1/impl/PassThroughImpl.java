/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.PassThrough;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviour;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviourProperties;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>PassThrough</b></em>'.
 */
public class PassThroughImpl extends MinimalEObjectImpl.Container implements PassThrough {

	/**
	 * Leaves every feature unset, so single-valued getters return null and the properties list is
	 * created on its first read.
	 */
	protected PassThroughImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.PASS_THROUGH;
	}

	/**
	 * Zero means no feature is kept in a Java field, so the package's feature IDs passed to
	 * eDynamicGet and eDynamicSet serve directly as slots in the dynamic settings array; a nonzero
	 * count would shift every slot.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public PassThroughBehaviour getBehaviour() {
		// The third argument asks EMF to resolve a proxy before returning it, so callers get the
		// loaded object rather than a placeholder.
		return (PassThroughBehaviour) eDynamicGet(DeploymentPackage.PASS_THROUGH__BEHAVIOUR, DeploymentPackage.Literals.PASS_THROUGH__BEHAVIOUR, true, true);
	}

	public void setBehaviour(PassThroughBehaviour newValue) {
		// eDynamicSet also notifies any attached adapters of the old and new value.
		eDynamicSet(DeploymentPackage.PASS_THROUGH__BEHAVIOUR, DeploymentPackage.Literals.PASS_THROUGH__BEHAVIOUR, newValue);
	}

	public String getTransportType() {
		return (String) eDynamicGet(DeploymentPackage.PASS_THROUGH__TRANSPORT_TYPE, DeploymentPackage.Literals.PASS_THROUGH__TRANSPORT_TYPE, true, true);
	}

	public void setTransportType(String newValue) {
		eDynamicSet(DeploymentPackage.PASS_THROUGH__TRANSPORT_TYPE, DeploymentPackage.Literals.PASS_THROUGH__TRANSPORT_TYPE, newValue);
	}

	@SuppressWarnings("unchecked")
	public EList<PassThroughBehaviourProperties> getProperties() {
		// There is no setter: the returned list is the live model list, so adding or removing
		// items on it changes this object.
		return (EList<PassThroughBehaviourProperties>) eDynamicGet(DeploymentPackage.PASS_THROUGH__PROPERTIES, DeploymentPackage.Literals.PASS_THROUGH__PROPERTIES, true, true);
	}
}
