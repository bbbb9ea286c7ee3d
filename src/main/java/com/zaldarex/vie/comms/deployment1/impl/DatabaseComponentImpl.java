/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>DatabaseComponent</b></em>'.
 */
public class DatabaseComponentImpl extends ComponentImpl implements DatabaseComponent {

	protected DatabaseComponentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.DATABASE_COMPONENT;
	}
}
