/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import com.zaldarex.vie.comms.deployment1.Event;
import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>StartTask</b></em>'.
 */
public interface StartTask extends Command {

	/**
	 * AgentPackageImpl looks these up by position, uuid as feature 0 through events as feature 8;
	 * the three lists have no setters.
	 */
	String getUuid();

	void setUuid(String value);

	String getTaskInstanceId();

	void setTaskInstanceId(String value);

	String getEngineName();

	void setEngineName(String value);

	String getEnvironmentName();

	void setEnvironmentName(String value);

	String getGroup();

	void setGroup(String value);

	String getSecurityToken();

	void setSecurityToken(String value);

	EList<Property> getProperties();

	EList<BehaviourParameter> getBehaviourParameters();

	/**
	 * Typed by Event from the deployment1 package, which is why AgentPackageImpl.init initialises
	 * DeploymentPackage before loading this model.
	 */
	EList<Event> getEvents();
}
