/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.InstanceError;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>InstanceError</b></em>'.
 */
public class InstanceErrorImpl extends MinimalEObjectImpl.Container implements InstanceError {

	/**
	 * The constructor is protected, so only this package and subclasses can call it directly.
	 */
	protected InstanceErrorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.INSTANCE_ERROR;
	}

	/**
	 * With no static features, each INSTANCE_ERROR feature ID is used directly as the dynamic slot
	 * index in the accessors below.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The ID is kept as a String, not an int. A call before setTaskInstanceId yields the
	 * attribute's default.
	 */
	public String getTaskInstanceId() {
		return (String) eDynamicGet(AgentPackage.INSTANCE_ERROR__TASK_INSTANCE_ID, AgentPackage.Literals.INSTANCE_ERROR__TASK_INSTANCE_ID, true, true);
	}

	public void setTaskInstanceId(String newValue) {
		eDynamicSet(AgentPackage.INSTANCE_ERROR__TASK_INSTANCE_ID, AgentPackage.Literals.INSTANCE_ERROR__TASK_INSTANCE_ID, newValue);
	}

	/**
	 * The getter and setter pair reads and writes the same dynamic slot, so a set here is visible
	 * to eGet on ERROR_MESSAGE.
	 */
	public String getErrorMessage() {
		return (String) eDynamicGet(AgentPackage.INSTANCE_ERROR__ERROR_MESSAGE, AgentPackage.Literals.INSTANCE_ERROR__ERROR_MESSAGE, true, true);
	}

	public void setErrorMessage(String newValue) {
		eDynamicSet(AgentPackage.INSTANCE_ERROR__ERROR_MESSAGE, AgentPackage.Literals.INSTANCE_ERROR__ERROR_MESSAGE, newValue);
	}
}
