/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Property;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Property</b></em>'.
 */
public class PropertyImpl extends MinimalEObjectImpl.Container implements Property {

	protected PropertyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.PROPERTY;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features, so name and value sit in the dynamic settings array at their
		// package feature IDs.
		return 0;
	}

	public String getName() {
		// Returns null until a name is set; nothing here enforces unique names among sibling
		// properties.
		return (String) eDynamicGet(DeploymentPackage.PROPERTY__NAME, DeploymentPackage.Literals.PROPERTY__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.PROPERTY__NAME, DeploymentPackage.Literals.PROPERTY__NAME, newValue);
	}

	public String getValue() {
		return (String) eDynamicGet(DeploymentPackage.PROPERTY__VALUE, DeploymentPackage.Literals.PROPERTY__VALUE, true, true);
	}

	public void setValue(String newValue) {
		// The value is a plain string; any typing or parsing is left to whoever reads it.
		eDynamicSet(DeploymentPackage.PROPERTY__VALUE, DeploymentPackage.Literals.PROPERTY__VALUE, newValue);
	}
}
