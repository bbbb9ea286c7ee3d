/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Operation;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>ServiceComponent</b></em>'.
 */
public class ServiceComponentImpl extends ComponentImpl implements ServiceComponent {

	protected ServiceComponentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Returning SERVICE_COMPONENT makes reflection report this subtype, while
		// eStaticFeatureCount is inherited from ComponentImpl rather than overridden here.
		return DeploymentPackage.Literals.SERVICE_COMPONENT;
	}

	@SuppressWarnings("unchecked")
	public EList<Operation> getOperations() {
		// The list is live, created on first read, and edited in place since there is no setter.
		return (EList<Operation>) eDynamicGet(DeploymentPackage.SERVICE_COMPONENT__OPERATIONS, DeploymentPackage.Literals.SERVICE_COMPONENT__OPERATIONS, true, true);
	}
}
