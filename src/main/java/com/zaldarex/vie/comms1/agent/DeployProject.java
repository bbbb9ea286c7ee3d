/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>DeployProject</b></em>'.
 */
public interface DeployProject extends Command {

	/**
	 * AgentPackageImpl finds each of these features by position, deployString as feature 0 of this
	 * class up to envProperties as feature 12, so this order and the order in agent.ecore have to
	 * stay in step.
	 */
	String getDeployString();

	void setDeployString(String value);

	String getDomain();

	void setDomain(String value);

	String getEnvironment();

	void setEnvironment(String value);

	String getSourceEnvironment();

	void setSourceEnvironment(String value);

	String getProjectURL();

	void setProjectURL(String value);

	boolean isDedicatedDeployment();

	void setDedicatedDeployment(boolean value);

	boolean isOverrideDbValues();

	void setOverrideDbValues(boolean value);

	String getDbDriver();

	void setDbDriver(String value);

	String getDbUrl();

	void setDbUrl(String value);

	String getDbUser();

	void setDbUser(String value);

	String getDbPass();

	void setDbPass(String value);

	/**
	 * Multi-valued, so there is no setter; callers add to and remove from the returned list, which
	 * EMF keeps live.
	 */
	EList<String> getDeploymentJvmOptions();

	/**
	 * Holds Property objects, each with a name, a value and a PropertyType.
	 */
	EList<Property> getEnvProperties();
}
