/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>DeployedProject</b></em>'.
 */
public interface DeployedProject extends EObject {

	/**
	 * AgentPackageImpl reads these features by position, name as feature 0 through
	 * deploymentJvmOptions as feature 8, matching this declaration order.
	 */
	String getName();

	void setName(String value);

	String getUuid();

	void setUuid(String value);

	String getDeployString();

	void setDeployString(String value);

	String getDomain();

	void setDomain(String value);

	String getEnvironment();

	void setEnvironment(String value);

	String getVersion();

	void setVersion(String value);

	int getStatus();

	void setStatus(int value);

	boolean isDedicatedDeployment();

	void setDedicatedDeployment(boolean value);

	/**
	 * List-valued and without a setter, so changes go through the returned list; AgentPackageImpl
	 * reads it as an EAttribute, not an EReference.
	 */
	EList<String> getDeploymentJvmOptions();
}
