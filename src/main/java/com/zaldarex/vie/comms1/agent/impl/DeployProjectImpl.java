/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.Property;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>DeployProject</b></em>'.
 */
public class DeployProjectImpl extends CommandImpl implements DeployProject {

	protected DeployProjectImpl() {
		super();
	}

	/**
	 * Makes eClass() report DEPLOY_PROJECT; the inherited count of 0 keeps all thirteen of this
	 * class's features, plus the two command ones, in dynamic settings.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.DEPLOY_PROJECT;
	}

	/**
	 * Each getter below reads its own DEPLOY_PROJECT__ slot with resolve and coreType true, and
	 * each setter writes the same slot.
	 */
	public String getDeployString() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DEPLOY_STRING, AgentPackage.Literals.DEPLOY_PROJECT__DEPLOY_STRING, true, true);
	}

	public void setDeployString(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DEPLOY_STRING, AgentPackage.Literals.DEPLOY_PROJECT__DEPLOY_STRING, newValue);
	}

	public String getDomain() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DOMAIN, AgentPackage.Literals.DEPLOY_PROJECT__DOMAIN, true, true);
	}

	public void setDomain(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DOMAIN, AgentPackage.Literals.DEPLOY_PROJECT__DOMAIN, newValue);
	}

	public String getEnvironment() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__ENVIRONMENT, AgentPackage.Literals.DEPLOY_PROJECT__ENVIRONMENT, true, true);
	}

	public void setEnvironment(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__ENVIRONMENT, AgentPackage.Literals.DEPLOY_PROJECT__ENVIRONMENT, newValue);
	}

	/**
	 * The source environment is a separate slot from the environment, and this class neither
	 * copies one into the other nor compares them.
	 */
	public String getSourceEnvironment() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__SOURCE_ENVIRONMENT, AgentPackage.Literals.DEPLOY_PROJECT__SOURCE_ENVIRONMENT, true, true);
	}

	public void setSourceEnvironment(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__SOURCE_ENVIRONMENT, AgentPackage.Literals.DEPLOY_PROJECT__SOURCE_ENVIRONMENT, newValue);
	}

	/**
	 * The project URL is kept as a String; no URL parsing or format check happens here.
	 */
	public String getProjectURL() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__PROJECT_URL, AgentPackage.Literals.DEPLOY_PROJECT__PROJECT_URL, true, true);
	}

	public void setProjectURL(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__PROJECT_URL, AgentPackage.Literals.DEPLOY_PROJECT__PROJECT_URL, newValue);
	}

	/**
	 * The Boolean cast is unboxed, so the slot must hold a non-null Boolean when this is called.
	 */
	public boolean isDedicatedDeployment() {
		return (Boolean) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DEDICATED_DEPLOYMENT, AgentPackage.Literals.DEPLOY_PROJECT__DEDICATED_DEPLOYMENT, true, true);
	}

	/**
	 * The value is autoboxed to Boolean on the way in, which matches the unboxing in
	 * isDedicatedDeployment.
	 */
	public void setDedicatedDeployment(boolean newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DEDICATED_DEPLOYMENT, AgentPackage.Literals.DEPLOY_PROJECT__DEDICATED_DEPLOYMENT, newValue);
	}

	/**
	 * No code in this class reads this flag, so the database fields below are stored whatever its
	 * value.
	 */
	public boolean isOverrideDbValues() {
		return (Boolean) eDynamicGet(AgentPackage.DEPLOY_PROJECT__OVERRIDE_DB_VALUES, AgentPackage.Literals.DEPLOY_PROJECT__OVERRIDE_DB_VALUES, true, true);
	}

	public void setOverrideDbValues(boolean newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__OVERRIDE_DB_VALUES, AgentPackage.Literals.DEPLOY_PROJECT__OVERRIDE_DB_VALUES, newValue);
	}

	/**
	 * Driver, URL, user and password are four separate string slots, with no validation and no
	 * combined getter.
	 */
	public String getDbDriver() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DB_DRIVER, AgentPackage.Literals.DEPLOY_PROJECT__DB_DRIVER, true, true);
	}

	public void setDbDriver(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DB_DRIVER, AgentPackage.Literals.DEPLOY_PROJECT__DB_DRIVER, newValue);
	}

	public String getDbUrl() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DB_URL, AgentPackage.Literals.DEPLOY_PROJECT__DB_URL, true, true);
	}

	public void setDbUrl(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DB_URL, AgentPackage.Literals.DEPLOY_PROJECT__DB_URL, newValue);
	}

	public String getDbUser() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DB_USER, AgentPackage.Literals.DEPLOY_PROJECT__DB_USER, true, true);
	}

	public void setDbUser(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DB_USER, AgentPackage.Literals.DEPLOY_PROJECT__DB_USER, newValue);
	}

	/**
	 * Returns the string exactly as it was passed to setDbPass; this class makes no change to it.
	 */
	public String getDbPass() {
		return (String) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DB_PASS, AgentPackage.Literals.DEPLOY_PROJECT__DB_PASS, true, true);
	}

	public void setDbPass(String newValue) {
		eDynamicSet(AgentPackage.DEPLOY_PROJECT__DB_PASS, AgentPackage.Literals.DEPLOY_PROJECT__DB_PASS, newValue);
	}

	/**
	 * JVM options and environment properties have no setters; entries are added to the returned
	 * lists, which keep their insertion order.
	 */
	@SuppressWarnings("unchecked")
	public EList<String> getDeploymentJvmOptions() {
		return (EList<String>) eDynamicGet(AgentPackage.DEPLOY_PROJECT__DEPLOYMENT_JVM_OPTIONS, AgentPackage.Literals.DEPLOY_PROJECT__DEPLOYMENT_JVM_OPTIONS, true, true);
	}

	/**
	 * The elements are Property model objects, and resolve true lets proxy elements resolve when
	 * they are read.
	 */
	@SuppressWarnings("unchecked")
	public EList<Property> getEnvProperties() {
		return (EList<Property>) eDynamicGet(AgentPackage.DEPLOY_PROJECT__ENV_PROPERTIES, AgentPackage.Literals.DEPLOY_PROJECT__ENV_PROPERTIES, true, true);
	}
}
