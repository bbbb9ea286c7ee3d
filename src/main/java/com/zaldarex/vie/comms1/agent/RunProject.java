/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;


/**
 * A representation of the model object '<em><b>RunProject</b></em>'.
 */
public interface RunProject extends Command {

	String getDeployString();

	void setDeployString(String value);

	String getProjectURL();

	void setProjectURL(String value);

	String getSecurityToken();

	void setSecurityToken(String value);
}
