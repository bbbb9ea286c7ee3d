/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.RunProject;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>RunProject</b></em>'.
 */
public class RunProjectImpl extends CommandImpl implements RunProject {

	protected RunProjectImpl() {
		super();
	}

	/**
	 * Like the other command classes, this relies on CommandImpl for eStaticFeatureCount, and the
	 * RUN_PROJECT feature IDs are passed as they stand.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.RUN_PROJECT;
	}

	/**
	 * Returns the stored deploy string unchanged. Nothing here parses or checks it.
	 */
	public String getDeployString() {
		return (String) eDynamicGet(AgentPackage.RUN_PROJECT__DEPLOY_STRING, AgentPackage.Literals.RUN_PROJECT__DEPLOY_STRING, true, true);
	}

	public void setDeployString(String newValue) {
		eDynamicSet(AgentPackage.RUN_PROJECT__DEPLOY_STRING, AgentPackage.Literals.RUN_PROJECT__DEPLOY_STRING, newValue);
	}

	/**
	 * The project URL is held as a String; no URL validation takes place in this accessor.
	 */
	public String getProjectURL() {
		return (String) eDynamicGet(AgentPackage.RUN_PROJECT__PROJECT_URL, AgentPackage.Literals.RUN_PROJECT__PROJECT_URL, true, true);
	}

	public void setProjectURL(String newValue) {
		eDynamicSet(AgentPackage.RUN_PROJECT__PROJECT_URL, AgentPackage.Literals.RUN_PROJECT__PROJECT_URL, newValue);
	}

	/**
	 * The token is stored as an ordinary dynamic attribute, readable through this getter and
	 * through reflective eGet.
	 */
	public String getSecurityToken() {
		return (String) eDynamicGet(AgentPackage.RUN_PROJECT__SECURITY_TOKEN, AgentPackage.Literals.RUN_PROJECT__SECURITY_TOKEN, true, true);
	}

	public void setSecurityToken(String newValue) {
		eDynamicSet(AgentPackage.RUN_PROJECT__SECURITY_TOKEN, AgentPackage.Literals.RUN_PROJECT__SECURITY_TOKEN, newValue);
	}
}
