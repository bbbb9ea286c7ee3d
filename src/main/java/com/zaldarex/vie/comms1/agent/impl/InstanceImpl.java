/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.Instance;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Instance</b></em>'.
 */
public class InstanceImpl extends MinimalEObjectImpl.Container implements Instance {

	/**
	 * The constructor is protected, so outside code cannot call it directly.
	 */
	protected InstanceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.INSTANCE;
	}

	/**
	 * A count of 0 maps every INSTANCE feature ID straight onto a dynamic slot. Adding a static
	 * field later would need this value and the IDs passed below to agree.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Resolving is requested (true), though for a plain String attribute no proxy is involved.
	 */
	public String getName() {
		return (String) eDynamicGet(AgentPackage.INSTANCE__NAME, AgentPackage.Literals.INSTANCE__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.INSTANCE__NAME, AgentPackage.Literals.INSTANCE__NAME, newValue);
	}

	public String getUuid() {
		return (String) eDynamicGet(AgentPackage.INSTANCE__UUID, AgentPackage.Literals.INSTANCE__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(AgentPackage.INSTANCE__UUID, AgentPackage.Literals.INSTANCE__UUID, newValue);
	}

	/**
	 * Because resolve is true, a DeployedProject that is still a proxy is resolved before it is
	 * returned.
	 */
	public DeployedProject getDeployedProject() {
		return (DeployedProject) eDynamicGet(AgentPackage.INSTANCE__DEPLOYED_PROJECT, AgentPackage.Literals.INSTANCE__DEPLOYED_PROJECT, true, true);
	}

	/**
	 * eDynamicSet stores the reference and raises a change notification when adapters are
	 * listening.
	 */
	public void setDeployedProject(DeployedProject newValue) {
		eDynamicSet(AgentPackage.INSTANCE__DEPLOYED_PROJECT, AgentPackage.Literals.INSTANCE__DEPLOYED_PROJECT, newValue);
	}
}
