/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.Command;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Command</b></em>'.
 */
public abstract class CommandImpl extends MinimalEObjectImpl.Container implements Command {

	/**
	 * The class is abstract, so this constructor runs only as part of creating a concrete subclass
	 * such as the close or deploy commands.
	 */
	protected CommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.COMMAND;
	}

	/**
	 * Subclasses keep this count at 0, so their added features also go into dynamic slots, and
	 * every feature, inherited or not, is read the same way.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Instance name and UUID are shared by all command subclasses; nothing here checks that the
	 * two identify the same instance.
	 */
	public String getInstanceName() {
		return (String) eDynamicGet(AgentPackage.COMMAND__INSTANCE_NAME, AgentPackage.Literals.COMMAND__INSTANCE_NAME, true, true);
	}

	public void setInstanceName(String newValue) {
		eDynamicSet(AgentPackage.COMMAND__INSTANCE_NAME, AgentPackage.Literals.COMMAND__INSTANCE_NAME, newValue);
	}

	/**
	 * Returned as a plain String; no UUID format is checked on read or on set.
	 */
	public String getInstanceUUID() {
		return (String) eDynamicGet(AgentPackage.COMMAND__INSTANCE_UUID, AgentPackage.Literals.COMMAND__INSTANCE_UUID, true, true);
	}

	public void setInstanceUUID(String newValue) {
		eDynamicSet(AgentPackage.COMMAND__INSTANCE_UUID, AgentPackage.Literals.COMMAND__INSTANCE_UUID, newValue);
	}
}
