/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>CloseWorkspace</b></em>'.
 */
public class CloseWorkspaceImpl extends CommandImpl implements CloseWorkspace {

	protected CloseWorkspaceImpl() {
		super();
	}

	/**
	 * Makes eClass() report CLOSE_WORKSPACE, while the static feature count of 0 comes from
	 * CommandImpl.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.CLOSE_WORKSPACE;
	}

	/**
	 * Uses CLOSE_WORKSPACE__DEPLOY_STRING, so this value is its own slot and is not shared with
	 * the deploy string of CloseProjectImpl.
	 */
	public String getDeployString() {
		return (String) eDynamicGet(AgentPackage.CLOSE_WORKSPACE__DEPLOY_STRING, AgentPackage.Literals.CLOSE_WORKSPACE__DEPLOY_STRING, true, true);
	}

	public void setDeployString(String newValue) {
		eDynamicSet(AgentPackage.CLOSE_WORKSPACE__DEPLOY_STRING, AgentPackage.Literals.CLOSE_WORKSPACE__DEPLOY_STRING, newValue);
	}
}
