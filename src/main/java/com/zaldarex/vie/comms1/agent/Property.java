/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Property</b></em>'.
 */
public interface Property extends EObject {

	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);

	PropertyType getType();

	void setType(PropertyType value);
}
