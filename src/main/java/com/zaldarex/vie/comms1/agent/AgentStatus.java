/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>AgentStatus</b></em>'.
 */
public interface AgentStatus extends EObject {

	String getId();

	void setId(String value);

	String getHost();

	void setHost(String value);

	/**
	 * The port is a primitive int, so an unset value reads as a number, never null, unlike the
	 * String fields.
	 */
	int getHttpPort();

	void setHttpPort(int value);

	String getIdentifierName();

	void setIdentifierName(String value);

	String getVersion();

	void setVersion(String value);

	String getConfigurationLocation();

	void setConfigurationLocation(String value);

	/**
	 * Map and list features have getters only. EMF exposes multi-valued features this way, so they
	 * are changed by editing the returned collection.
	 */
	EMap<String, String> getConfigurationMetadata();

	EList<String> getAgentTags();

	EList<String> getCapabilities();

	State getAgentState();

	void setAgentState(State value);

	EList<RegistrationDomain> getDomains();

	EList<Instance> getInstances();

	EList<String> getInstanceNames();

	/**
	 * SystemStats is the only single-valued object feature here, so it alone among the object
	 * features has a setter.
	 */
	SystemStats getSystemStats();

	void setSystemStats(SystemStats value);
}
