/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>BehaviourParameter</b></em>'.
 */
public interface BehaviourParameter extends EObject {

	String getBehaviourName();

	void setBehaviourName(String value);

	String getParameterName();

	void setParameterName(String value);

	String getParameterValue();

	void setParameterValue(String value);
}
