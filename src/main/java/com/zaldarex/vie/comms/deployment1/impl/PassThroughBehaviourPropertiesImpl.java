/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviour;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.zaldarex.vie.comms.deployment1.Property;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>PassThroughBehaviourProperties</b></em>'.
 */
public class PassThroughBehaviourPropertiesImpl extends MinimalEObjectImpl.Container implements PassThroughBehaviourProperties {

	/**
	 * Protected, so instances are made through
	 * DeploymentFactoryImpl.createPassThroughBehaviourProperties.
	 */
	protected PassThroughBehaviourPropertiesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.PASS_THROUGH_BEHAVIOUR_PROPERTIES;
	}

	/**
	 * Zero static features keeps behaviour and properties in the dynamic settings, each indexed
	 * directly by its feature ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The value is a PassThroughBehaviour enumerator; when unset, eDynamicGet yields the
	 * attribute's model default, which for an enumeration attribute without an explicit default is
	 * normally its first literal.
	 */
	public PassThroughBehaviour getBehaviour() {
		return (PassThroughBehaviour) eDynamicGet(DeploymentPackage.PASS_THROUGH_BEHAVIOUR_PROPERTIES__BEHAVIOUR, DeploymentPackage.Literals.PASS_THROUGH_BEHAVIOUR_PROPERTIES__BEHAVIOUR, true, true);
	}

	/**
	 * Stores the enumerator and notifies attached adapters; when the model is read from text,
	 * DeploymentFactoryImpl.createFromString produces the same kind of value.
	 */
	public void setBehaviour(PassThroughBehaviour newValue) {
		eDynamicSet(DeploymentPackage.PASS_THROUGH_BEHAVIOUR_PROPERTIES__BEHAVIOUR, DeploymentPackage.Literals.PASS_THROUGH_BEHAVIOUR_PROPERTIES__BEHAVIOUR, newValue);
	}

	/**
	 * Properties are changed through the returned list, which eDynamicGet creates on first read
	 * and then keeps returning; this class has no setter for it.
	 */
	@SuppressWarnings("unchecked")
	public EList<Property> getProperties() {
		return (EList<Property>) eDynamicGet(DeploymentPackage.PASS_THROUGH_BEHAVIOUR_PROPERTIES__PROPERTIES, DeploymentPackage.Literals.PASS_THROUGH_BEHAVIOUR_PROPERTIES__PROPERTIES, true, true);
	}
}
