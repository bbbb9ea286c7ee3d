/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Operation;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Operation</b></em>'.
 */
public class OperationImpl extends StubableImpl implements Operation {

	/**
	 * Operations extend StubableImpl, so besides name and uuid they carry the stubs feature that
	 * the package declares on Stubable.
	 */
	protected OperationImpl() {
		super();
	}

	/**
	 * Returns OPERATION so reflective access on an operation uses the Operation classifier loaded
	 * from the model.
	 */
	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.OPERATION;
	}

	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.OPERATION__NAME, DeploymentPackage.Literals.OPERATION__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.OPERATION__NAME, DeploymentPackage.Literals.OPERATION__NAME, newValue);
	}

	/**
	 * The uuid is stored as given; nothing here generates it or checks its format, and it is null
	 * until set.
	 */
	public String getUuid() {
		return (String) eDynamicGet(DeploymentPackage.OPERATION__UUID, DeploymentPackage.Literals.OPERATION__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(DeploymentPackage.OPERATION__UUID, DeploymentPackage.Literals.OPERATION__UUID, newValue);
	}
}
