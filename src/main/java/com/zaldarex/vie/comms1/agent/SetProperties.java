/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>SetProperties</b></em>'.
 */
public interface SetProperties extends Command {

	String getEngineName();

	void setEngineName(String value);

	int getTaskId();

	void setTaskId(int value);

	EList<Property> getProperties();
}
