/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>DeployedProject</b></em>'.
 */
public class DeployedProjectImpl extends MinimalEObjectImpl.Container implements DeployedProject {

	/**
	 * Protected, so only subclasses and code in this package can create an instance; every slot
	 * starts empty.
	 */
	protected DeployedProjectImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.DEPLOYED_PROJECT;
	}

	/**
	 * With no static features, every DEPLOYED_PROJECT__ constant is used directly as the index of
	 * its dynamic slot.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Name and uuid are separate slots, and nothing here requires either one to be set or unique.
	 */
	public String getName() {
		return (String) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__NAME, AgentPackage.Literals.DEPLOYED_PROJECT__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__NAME, AgentPackage.Literals.DEPLOYED_PROJECT__NAME, newValue);
	}

	public String getUuid() {
		return (String) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__UUID, AgentPackage.Literals.DEPLOYED_PROJECT__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__UUID, AgentPackage.Literals.DEPLOYED_PROJECT__UUID, newValue);
	}

	/**
	 * Deploy string, domain, environment, version and dedicated deployment use their own
	 * DEPLOYED_PROJECT__ IDs, so these values live on this object and not on any DeployProjectImpl
	 * with the same feature names.
	 */
	public String getDeployString() {
		return (String) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__DEPLOY_STRING, AgentPackage.Literals.DEPLOYED_PROJECT__DEPLOY_STRING, true, true);
	}

	public void setDeployString(String newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__DEPLOY_STRING, AgentPackage.Literals.DEPLOYED_PROJECT__DEPLOY_STRING, newValue);
	}

	public String getDomain() {
		return (String) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__DOMAIN, AgentPackage.Literals.DEPLOYED_PROJECT__DOMAIN, true, true);
	}

	public void setDomain(String newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__DOMAIN, AgentPackage.Literals.DEPLOYED_PROJECT__DOMAIN, newValue);
	}

	public String getEnvironment() {
		return (String) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__ENVIRONMENT, AgentPackage.Literals.DEPLOYED_PROJECT__ENVIRONMENT, true, true);
	}

	public void setEnvironment(String newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__ENVIRONMENT, AgentPackage.Literals.DEPLOYED_PROJECT__ENVIRONMENT, newValue);
	}

	/**
	 * Version is an opaque string; no ordering or comparison of versions is done here.
	 */
	public String getVersion() {
		return (String) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__VERSION, AgentPackage.Literals.DEPLOYED_PROJECT__VERSION, true, true);
	}

	public void setVersion(String newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__VERSION, AgentPackage.Literals.DEPLOYED_PROJECT__VERSION, newValue);
	}

	/**
	 * Status is a bare int taken by unboxing an Integer, so a null slot would throw
	 * NullPointerException instead of returning a code.
	 */
	public int getStatus() {
		return (Integer) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__STATUS, AgentPackage.Literals.DEPLOYED_PROJECT__STATUS, true, true);
	}

	/**
	 * No range check is made: any int, negative included, is boxed and stored as given.
	 */
	public void setStatus(int newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__STATUS, AgentPackage.Literals.DEPLOYED_PROJECT__STATUS, newValue);
	}

	/**
	 * Same unboxing rule as getStatus: the slot must hold a non-null Boolean.
	 */
	public boolean isDedicatedDeployment() {
		return (Boolean) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__DEDICATED_DEPLOYMENT, AgentPackage.Literals.DEPLOYED_PROJECT__DEDICATED_DEPLOYMENT, true, true);
	}

	public void setDedicatedDeployment(boolean newValue) {
		eDynamicSet(AgentPackage.DEPLOYED_PROJECT__DEDICATED_DEPLOYMENT, AgentPackage.Literals.DEPLOYED_PROJECT__DEDICATED_DEPLOYMENT, newValue);
	}

	/**
	 * Unlike DeployProjectImpl, this class has no environment properties, only the JVM option
	 * list, which is read and changed in place.
	 */
	@SuppressWarnings("unchecked")
	public EList<String> getDeploymentJvmOptions() {
		return (EList<String>) eDynamicGet(AgentPackage.DEPLOYED_PROJECT__DEPLOYMENT_JVM_OPTIONS, AgentPackage.Literals.DEPLOYED_PROJECT__DEPLOYMENT_JVM_OPTIONS, true, true);
	}
}
