/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;


/**
 * A representation of the model object '<em><b>StopTask</b></em>'.
 */
public interface StopTask extends Command {

	String getEngineName();

	void setEngineName(String value);

	int getId();

	void setId(int value);
}
