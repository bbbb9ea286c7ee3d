/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>BehaviourParameter</b></em>'.
 */
public class BehaviourParameterImpl extends MinimalEObjectImpl.Container implements BehaviourParameter {

	/**
	 * Protected, so instances are made through DeploymentFactoryImpl.createBehaviourParameter in
	 * this package.
	 */
	protected BehaviourParameterImpl() {
		super();
	}

	/**
	 * Ties this object to the BEHAVIOUR_PARAMETER classifier that DeploymentPackageImpl loads from
	 * the serialized model, so reflective lookups by feature ID use that class.
	 */
	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.BEHAVIOUR_PARAMETER;
	}

	/**
	 * Reporting zero static features makes each feature ID a direct index into the dynamic
	 * settings, so eDynamicGet and eDynamicSet below keep name, description and default value
	 * there rather than in Java fields.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * When unset, eDynamicGet yields the attribute's model default, which is null for a String
	 * attribute declared without one.
	 */
	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.BEHAVIOUR_PARAMETER__NAME, DeploymentPackage.Literals.BEHAVIOUR_PARAMETER__NAME, true, true);
	}

	/**
	 * Stores the value in the dynamic settings and notifies attached adapters with the old and new
	 * value when notification is required.
	 */
	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.BEHAVIOUR_PARAMETER__NAME, DeploymentPackage.Literals.BEHAVIOUR_PARAMETER__NAME, newValue);
	}

	public String getDescription() {
		return (String) eDynamicGet(DeploymentPackage.BEHAVIOUR_PARAMETER__DESCRIPTION, DeploymentPackage.Literals.BEHAVIOUR_PARAMETER__DESCRIPTION, true, true);
	}

	public void setDescription(String newValue) {
		eDynamicSet(DeploymentPackage.BEHAVIOUR_PARAMETER__DESCRIPTION, DeploymentPackage.Literals.BEHAVIOUR_PARAMETER__DESCRIPTION, newValue);
	}

	/**
	 * The default value is held as plain text; nothing here parses it or checks it against any
	 * type.
	 */
	public String getDefaultValue() {
		return (String) eDynamicGet(DeploymentPackage.BEHAVIOUR_PARAMETER__DEFAULT_VALUE, DeploymentPackage.Literals.BEHAVIOUR_PARAMETER__DEFAULT_VALUE, true, true);
	}

	public void setDefaultValue(String newValue) {
		eDynamicSet(DeploymentPackage.BEHAVIOUR_PARAMETER__DEFAULT_VALUE, DeploymentPackage.Literals.BEHAVIOUR_PARAMETER__DEFAULT_VALUE, newValue);
	}
}
