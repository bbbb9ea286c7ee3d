/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.EnvironmentTask;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>EnvironmentTask</b></em>'.
 */
public class EnvironmentTaskImpl extends MinimalEObjectImpl.Container implements EnvironmentTask {

	/**
	 * Protected, so instances are made through DeploymentFactoryImpl.createEnvironmentTask.
	 */
	protected EnvironmentTaskImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.ENVIRONMENT_TASK;
	}

	/**
	 * Zero static features keeps name and resource ID in the dynamic settings, each indexed
	 * directly by its feature ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.ENVIRONMENT_TASK__NAME, DeploymentPackage.Literals.ENVIRONMENT_TASK__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.ENVIRONMENT_TASK__NAME, DeploymentPackage.Literals.ENVIRONMENT_TASK__NAME, newValue);
	}

	/**
	 * The resource ID is stored as plain text; nothing here checks that it refers to an existing
	 * resource, and it is null until set.
	 */
	public String getResourceId() {
		return (String) eDynamicGet(DeploymentPackage.ENVIRONMENT_TASK__RESOURCE_ID, DeploymentPackage.Literals.ENVIRONMENT_TASK__RESOURCE_ID, true, true);
	}

	/**
	 * Setting notifies attached adapters with the old and new value; the text is stored as given,
	 * without trimming or validation.
	 */
	public void setResourceId(String newValue) {
		eDynamicSet(DeploymentPackage.ENVIRONMENT_TASK__RESOURCE_ID, DeploymentPackage.Literals.ENVIRONMENT_TASK__RESOURCE_ID, newValue);
	}
}
