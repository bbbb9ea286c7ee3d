/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>AgentError</b></em>'.
 */
public class AgentErrorImpl extends MinimalEObjectImpl.Container implements AgentError {

	/**
	 * Protected, so code outside this package obtains instances through
	 * AgentFactoryImpl.createAgentError rather than direct construction.
	 */
	protected AgentErrorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.AGENT_ERROR;
	}

	/**
	 * Zero static features means no attribute lives in a Java field; both attributes are kept in
	 * the dynamic settings that eDynamicGet and eDynamicSet use, indexed by the AGENT_ERROR__
	 * feature IDs.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Reads the dynamic slot for the instanceUUID feature with the resolve and core-type flags
	 * true, then casts the stored value to String.
	 */
	public String getInstanceUUID() {
		return (String) eDynamicGet(AgentPackage.AGENT_ERROR__INSTANCE_UUID, AgentPackage.Literals.AGENT_ERROR__INSTANCE_UUID, true, true);
	}

	public void setInstanceUUID(String newValue) {
		eDynamicSet(AgentPackage.AGENT_ERROR__INSTANCE_UUID, AgentPackage.Literals.AGENT_ERROR__INSTANCE_UUID, newValue);
	}

	public String getErrorMessage() {
		return (String) eDynamicGet(AgentPackage.AGENT_ERROR__ERROR_MESSAGE, AgentPackage.Literals.AGENT_ERROR__ERROR_MESSAGE, true, true);
	}

	public void setErrorMessage(String newValue) {
		eDynamicSet(AgentPackage.AGENT_ERROR__ERROR_MESSAGE, AgentPackage.Literals.AGENT_ERROR__ERROR_MESSAGE, newValue);
	}
}
