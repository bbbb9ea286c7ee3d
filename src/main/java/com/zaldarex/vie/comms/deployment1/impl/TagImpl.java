/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Tag;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Tag</b></em>'.
 */
public class TagImpl extends MinimalEObjectImpl.Container implements Tag {

	protected TagImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.TAG;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features keep name and value in the dynamic settings array at their package
		// feature IDs.
		return 0;
	}

	public String getName() {
		// Returns null until set; the cast throws ClassCastException if the slot holds another
		// type.
		return (String) eDynamicGet(DeploymentPackage.TAG__NAME, DeploymentPackage.Literals.TAG__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.TAG__NAME, DeploymentPackage.Literals.TAG__NAME, newValue);
	}

	public String getValue() {
		return (String) eDynamicGet(DeploymentPackage.TAG__VALUE, DeploymentPackage.Literals.TAG__VALUE, true, true);
	}

	public void setValue(String newValue) {
		// Stored as given, with no trimming or validation; null clears the value.
		eDynamicSet(DeploymentPackage.TAG__VALUE, DeploymentPackage.Literals.TAG__VALUE, newValue);
	}
}
