/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.CloseProject;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>CloseProject</b></em>'.
 */
public class CloseProjectImpl extends CommandImpl implements CloseProject {

	protected CloseProjectImpl() {
		super();
	}

	/**
	 * Makes eClass() report CLOSE_PROJECT; the static feature count of 0 is inherited from
	 * CommandImpl.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.CLOSE_PROJECT;
	}

	/**
	 * This slot, addressed by CLOSE_PROJECT__DEPLOY_STRING, sits in the same dynamic settings as
	 * the inherited instance name and UUID.
	 */
	public String getDeployString() {
		return (String) eDynamicGet(AgentPackage.CLOSE_PROJECT__DEPLOY_STRING, AgentPackage.Literals.CLOSE_PROJECT__DEPLOY_STRING, true, true);
	}

	public void setDeployString(String newValue) {
		eDynamicSet(AgentPackage.CLOSE_PROJECT__DEPLOY_STRING, AgentPackage.Literals.CLOSE_PROJECT__DEPLOY_STRING, newValue);
	}
}
